// Stand-in for Meta Audience Network's RewardedVideoAd: the type only.
package com.facebook.ads;

public class RewardedVideoAd {
}
