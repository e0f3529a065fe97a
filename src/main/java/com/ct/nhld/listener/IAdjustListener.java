/*
 * A callback that receives an Adjust SDK attribution object, with the same shape as the SDK's
 * attribution-changed hook.
 */
package com.ct.nhld.listener;

import com.adjust.sdk.AdjustAttribution;

public interface IAdjustListener {
    void onAttributionChanged(AdjustAttribution adjustAttribution);
}
