package com.ct.nhld;

import android.content.Context;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.torrelia.auth.GlobalConfigHolder;

import java.util.Map;

/**
 * Starts AppsFlyer with the game's conversion listener and sends it the SDK's events.
 */
public class AppsFlyerManager {
    private static AppsFlyerConversionListener conversionListener;

    public static void setConversionListener(AppsFlyerConversionListener listener) {
        conversionListener = listener;
    }

    public static void init(Context context) {
        AppsFlyerLib.getInstance().init(conversionListener, context);
        AppsFlyerLib.getInstance().start(context);
    }

    public static void logEvent(Context context, String eventName, Map<String, Object> values) {
        AppsFlyerLib.getInstance().logEvent(context, eventName, values);
    }

    /** A purchase goes out as af_purchase and again under the AF_Purchase_MORE name, when set. */
    public static void logPurchase(Context context, Map<String, Object> values) {
        logEvent(context, "af_purchase", values);
        String more = GlobalConfigHolder.INSTANCE.getConfig().moreAppsFlyerPurchaseEvent;
        if (more != null && !more.isEmpty()) logEvent(context, more, values);
    }
}
