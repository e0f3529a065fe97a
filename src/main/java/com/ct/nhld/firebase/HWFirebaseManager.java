/*
 * Forwards custom events to Firebase Analytics through one shared instance; init must run before
 * logCustomEvent, which uses the context it stores.
 */
package com.ct.nhld.firebase;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Hands the game's events to Firebase Analytics.
 */
public class HWFirebaseManager {
    private static final HWFirebaseManager INSTANCE = new HWFirebaseManager();
    private Context context;

    public static HWFirebaseManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Keeps the application context, so no activity passed in is held after it closes.
        this.context = context.getApplicationContext();
    }

    public void logCustomEvent(String eventName, Bundle params) {
        FirebaseAnalytics.getInstance(context).logEvent(eventName, params);
    }
}
