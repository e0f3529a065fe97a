// Stand-in for the Adjust SDK's ad revenue: keeps the values it is given, for Adjust.trackAdRevenue.
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustAdRevenue {
    final String source;
    Double revenue;
    String currency;
    Integer impressionsCount;
    String network;
    String unit;
    String placement;
    final Map<String, String> callbackParameters = new LinkedHashMap<>();

    public AdjustAdRevenue(String source) {
        this.source = source;
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    public void setAdImpressionsCount(int count) {
        impressionsCount = count;
    }

    public void setAdRevenueNetwork(String network) {
        this.network = network;
    }

    public void setAdRevenueUnit(String unit) {
        this.unit = unit;
    }

    public void setAdRevenuePlacement(String placement) {
        this.placement = placement;
    }

    /**
     * Keeps any key and value, null or empty too; the Adjust SDK drops invalid ones.
     */
    public void addCallbackParameter(String key, String value) {
        callbackParameters.put(key, value);
    }
}
