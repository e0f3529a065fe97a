/*
 * A callback that receives its result as an org.json JSONArray and has no separate error method.
 */
package com.ct.nhld.listener;

import org.json.JSONArray;

public interface FacebookFriendsListener {
    void onResult(JSONArray jsonArray);
}
