/*
 * Initializes Audience Network with the application context, but only when its rewarded video
 * class can be loaded at runtime; otherwise it logs and returns.
 */
package com.torrelia.auth

import android.app.Activity
import android.util.Log

import com.facebook.ads.AudienceNetworkAds

object AdInitializer {
    fun initialize(activity: Activity) {
        try {
            Class.forName("com.facebook.ads.RewardedVideoAd")
        } catch (e: ClassNotFoundException) {
            Log.d("GSMetaAdImpl", "no meta ad")
            return
        }
        AudienceNetworkAds.initialize(activity.applicationContext)
    }
}
