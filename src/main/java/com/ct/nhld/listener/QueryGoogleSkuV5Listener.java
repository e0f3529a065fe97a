/*
 * A callback that delivers Play Billing ProductDetails, the newer counterpart of SkuDetails
 * results.
 */
package com.ct.nhld.listener;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

public interface QueryGoogleSkuV5Listener {
    void onResult(List<ProductDetails> productDetails);
}
