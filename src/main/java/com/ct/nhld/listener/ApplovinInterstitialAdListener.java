/*
 * Extends AppLovin MAX's ad listener with a callback that receives the loaded interstitial.
 */
package com.ct.nhld.listener;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;

public interface ApplovinInterstitialAdListener extends MaxAdListener {
    void onInterstitialAdLoaded(MaxInterstitialAd maxInterstitialAd);
}
