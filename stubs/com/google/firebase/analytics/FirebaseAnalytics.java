// Stand-in for Firebase Analytics: records each event with its values.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;
import java.util.TreeMap;

import standin.Calls;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    /**
     * Context ignored here; Firebase uses it to set up analytics.
     */
    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        Map<String, Object> m = new TreeMap<>();
        if (params != null) for (String k : params.keySet()) m.put(k, params.get(k));
        Calls.record("Firebase.logEvent", name, m);
    }
}
