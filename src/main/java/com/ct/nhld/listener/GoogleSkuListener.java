/*
 * A callback that delivers a list of this project's GoogleSku beans in one call.
 */
package com.ct.nhld.listener;

import com.ct.nhld.bean.GoogleSku;

import java.util.List;

public interface GoogleSkuListener {
    void onResult(List<GoogleSku> googleList);
}
