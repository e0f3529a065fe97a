// Stand-in for Google Play Billing: no store is reached. It knows no products and every purchase ends
// unpaid (user cancelled), unless a test's own call sets a product list, a purchase or an error code.
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int ERROR = 6;

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
    }

    public interface SkuDetailsResponseListener {
        void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
    }

    private static final List<SkuDetails> products = new ArrayList<>();
    private static Purchase nextPurchase;
    private static int nextResponse = USER_CANCELED;

    /** For tests only: the products the store knows. */
    public static void setProducts(List<SkuDetails> list) {
        products.clear();
        products.addAll(list);
    }

    /** For tests only: the outcome of the next purchase flow (OK with a purchase, or an error code). */
    public static void setNextPurchase(int responseCode, Purchase purchase) {
        nextResponse = responseCode;
        nextPurchase = purchase;
    }

    public static void querySkuDetailsAsync(List<String> skuIds, String skuType, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails d : products) {
            if (skuIds.contains(d.getSku())) found.add(d);
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onSkuDetailsResponse(OK, found));
    }

    public static void launchBillingFlow(Activity activity, String skuId, String accountId,
                                         PurchasesUpdatedListener listener) {
        int code = nextResponse;
        Purchase purchase = nextPurchase;
        nextResponse = USER_CANCELED;
        nextPurchase = null;
        List<Purchase> purchases = purchase == null ? null : Collections.singletonList(purchase);
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchasesUpdated(code, purchases));
    }
}
