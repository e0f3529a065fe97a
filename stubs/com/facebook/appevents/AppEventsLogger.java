// Stand-in for Facebook app events: records each event with its values.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Map;
import java.util.TreeMap;

import standin.Calls;

public class AppEventsLogger {
    /**
     * The context is ignored here; the Facebook SDK builds its logger from it.
     */
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        Calls.record("Facebook.logEvent", eventName, valueToSum, toMap(parameters));
    }

    public void logPurchase(BigDecimal amount, Currency currency, Bundle parameters) {
        Calls.record("Facebook.logPurchase", amount, currency, toMap(parameters));
    }

    private static Map<String, Object> toMap(Bundle b) {
        Map<String, Object> m = new TreeMap<>();
        if (b != null) for (String k : b.keySet()) m.put(k, b.get(k));
        return m;
    }
}
