// Stand-in for the Play Billing library's ProductDetails: the type only.
package com.android.billingclient.api;

public class ProductDetails {
}
