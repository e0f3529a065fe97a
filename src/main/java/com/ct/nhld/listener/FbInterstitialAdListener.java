/*
 * Extends the Facebook Audience Network interstitial listener with a callback that receives the
 * loaded ad.
 */
package com.ct.nhld.listener;

import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public interface FbInterstitialAdListener extends InterstitialAdListener {
    void onInterstitialAdLoaded(InterstitialAd interstitialAd);
}
