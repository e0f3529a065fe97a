/*
 * Extends AppLovin MAX's rewarded listener with a callback that receives the loaded rewarded ad.
 */
package com.ct.nhld.listener;

import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

public interface ApplovinRewardedAdListener extends MaxRewardedAdListener {
    void onRewardedAdLoaded(MaxRewardedAd maxRewardedAd);
}
