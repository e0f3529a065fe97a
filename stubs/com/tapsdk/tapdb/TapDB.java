// Stand-in for the TapDB analytics SDK: records each call with its values.
package com.tapsdk.tapdb;

import org.json.JSONObject;

import standin.Calls;

/**
 * Nothing reaches the TapDB service here, and static properties are neither kept nor added to
 * later events as the real SDK does.
 */
public class TapDB {
    public static void trackEvent(String eventName, JSONObject properties) {
        Calls.record("TapDB.trackEvent", eventName, properties);
    }

    public static void registerStaticProperties(JSONObject properties) {
        Calls.record("TapDB.registerStaticProperties", properties);
    }

    public static void unregisterStaticProperty(String name) {
        Calls.record("TapDB.unregisterStaticProperty", name);
    }

    public static void clearStaticProperties() {
        Calls.record("TapDB.clearStaticProperties");
    }

    public static void deviceUpdate(JSONObject properties) {
        Calls.record("TapDB.deviceUpdate", properties);
    }

    public static void deviceInitialize(JSONObject properties) {
        Calls.record("TapDB.deviceInitialize", properties);
    }

    public static void deviceAdd(JSONObject properties) {
        Calls.record("TapDB.deviceAdd", properties);
    }

    public static void userUpdate(JSONObject properties) {
        Calls.record("TapDB.userUpdate", properties);
    }

    public static void userInitialize(JSONObject properties) {
        Calls.record("TapDB.userInitialize", properties);
    }

    public static void userAdd(JSONObject properties) {
        Calls.record("TapDB.userAdd", properties);
    }
}
