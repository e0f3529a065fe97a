// Stand-in for Meta Audience Network's InterstitialAd: the type only.
package com.facebook.ads;

public class InterstitialAd {
}
