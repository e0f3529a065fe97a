// Stand-in for the AppsFlyer SDK: records each call with its values. The AppsFlyer id is made once per
// install and kept in the app's preferences. With no attribution server, start() answers the
// conversion listener with organic install data (first launch or not, from the kept id).
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import standin.Calls;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private AppsFlyerConversionListener listener;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /** The listener given to init, as the AppsFlyer SDK would call it. */
    public AppsFlyerConversionListener getConversionListener() {
        return listener;
    }

    public void setDebugLog(boolean debug) {
        Calls.record("AppsFlyer.setDebugLog", debug);
    }

    public AppsFlyerLib init(AppsFlyerConversionListener listener, Context context) {
        this.listener = listener;
        Calls.record("AppsFlyer.init", context.getPackageName());
        return this;
    }

    public void start(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appsflyer_standin", Context.MODE_PRIVATE);
        boolean first = !prefs.contains("uid");
        getAppsFlyerUID(context);
        Calls.record("AppsFlyer.start", first);
        if (listener != null) {
            Map<String, Object> data = new HashMap<>();
            data.put("af_status", "Organic");
            data.put("is_first_launch", first);
            listener.onConversionDataSuccess(data);
        }
    }

    public void logEvent(Context context, String eventName, Map<String, Object> values) {
        Calls.record("AppsFlyer.logEvent", eventName, values);
    }

    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appsflyer_standin", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(UUID.randomUUID().getMostSignificantBits());
            prefs.edit().putString("uid", uid).apply();
        }
        return uid;
    }
}
