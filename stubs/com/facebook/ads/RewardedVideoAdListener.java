// Stand-in for Meta Audience Network's RewardedVideoAdListener: the type only.
package com.facebook.ads;

public interface RewardedVideoAdListener {
}
