// Stand-in for the Adjust SDK: records each tracked event and ad revenue with its values.
package com.adjust.sdk;

import standin.Calls;

public class Adjust {
    public static void trackEvent(AdjustEvent e) {
        Calls.record("Adjust.trackEvent", e.token, e.orderId, e.revenue, e.currency, e.callbackParameters);
    }

    public static void trackAdRevenue(AdjustAdRevenue r) {
        Calls.record("Adjust.trackAdRevenue", r.source, r.revenue, r.currency, r.impressionsCount,
                r.network, r.unit, r.placement, r.callbackParameters);
    }
}
