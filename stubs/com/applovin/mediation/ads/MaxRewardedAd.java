// Stand-in for AppLovin MAX's MaxRewardedAd: the type only.
package com.applovin.mediation.ads;

public class MaxRewardedAd {
}
