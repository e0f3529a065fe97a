/*
 * A callback that carries a Play Billing Purchase with its sku name, order id and history flag.
 */
package com.ct.nhld.listener;

import com.android.billingclient.api.Purchase;

public interface GooglePurchaseCallback {
    void onPaySuccessWithPurchase(String skuName, String orderId, boolean isHistory, Purchase purchase);
}
