// Stand-in for Meta Audience Network's InterstitialAdListener: the type only.
package com.facebook.ads;

public interface InterstitialAdListener {
}
