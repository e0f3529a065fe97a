/*
 * Extends the Facebook Audience Network rewarded-video listener with a callback that receives the
 * loaded ad.
 */
package com.ct.nhld.listener;

import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

public interface FbRewardedVideoAdListener extends RewardedVideoAdListener {
    void onRewardedVideoAdLoaded(RewardedVideoAd rewardedVideoAd);
}
