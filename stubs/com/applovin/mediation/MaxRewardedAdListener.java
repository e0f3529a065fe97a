// Stand-in for AppLovin MAX's MaxRewardedAdListener: the type only.
package com.applovin.mediation;

public interface MaxRewardedAdListener {
}
