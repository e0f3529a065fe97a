// Stand-in for AppLovin MAX's MaxInterstitialAd: the type only.
package com.applovin.mediation.ads;

public class MaxInterstitialAd {
}
