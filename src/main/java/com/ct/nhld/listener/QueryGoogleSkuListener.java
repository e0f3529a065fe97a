/*
 * A callback that delivers Play Billing SkuDetails objects, the older product-details type.
 */
package com.ct.nhld.listener;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface QueryGoogleSkuListener {
    void onResult(List<SkuDetails> skuList);
}
