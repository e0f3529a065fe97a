// Stand-in for Meta Audience Network: records its initialisation; no ads are served.
package com.facebook.ads;

import android.content.Context;

import standin.Calls;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
        Calls.record("AudienceNetwork.initialize", context.getPackageName());
    }
}
