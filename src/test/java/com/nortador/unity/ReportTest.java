/*
 * Drives the game activity's analytics bridge methods under Robolectric and checks, through the
 * newest entries of the shared Calls.LOG list, what each reporting library received. Each bridge
 * test starts from Host.initialised(), calls a request method with JSON text, then compares the
 * logged line, which shows how that text was turned into a typed map or bundle. The last two tests
 * call the SDKUtils JSON and manifest meta-data helpers directly, with malformed, empty and null
 * input. The log grows in call order, so last() and size-based indexes rely on nothing else being
 * logged between a request and its assertion.
 */
package com.nortador.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.ct.nhld.AppsFlyerManager;
import com.nortador.unity.CTYGameActivity.SDKUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.Calls;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    /**
     * Reads the newest log entry. It throws IndexOutOfBoundsException on an empty log, so it is
     * only called after a request that logs.
     */
    private static String last() {
        return Calls.LOG.get(Calls.LOG.size() - 1);
    }

    @Test
    public void facebookEventsCarryTheirValues() throws Exception {
        Host host = Host.initialised();
        // The JSON keeps its types in the logged map: 1 stays an integer, 2.5 a double and true a
        // boolean.
        host.activity.requestFacebookEvent("level_up", 2.0, "{\"a\":1,\"b\":2.5,\"c\":true}");
        assertEquals("Facebook.logEvent [level_up, 2.0, {a=1, b=2.5, c=true}]", last());
        host.activity.requestFacebookInitiatedCheckout("Gems", "g1", "iap", 3, true, "USD", 0.99);
        // Only a prefix is compared because the parameter map continues past fb_content. The price
        // 0.99 becomes the event's value.
        assertTrue(last(), last().startsWith("Facebook.logEvent [fb_mobile_initiated_checkout, 0.99, {fb_content=Gems"));
        // An empty parameter string yields an empty map instead of an error.
        host.activity.requestFacebookPurchase(0.99, "USD", "");
        assertEquals("Facebook.logPurchase [0.99, USD, {}]", last());
    }

    @Test
    public void appsFlyerEventsIdAndCallbacks() throws Exception {
        Host host = Host.initialised();
        // Debug logging is switched on during initialisation alone, so the whole log is searched
        // rather than its last entry.
        assertTrue(Calls.LOG.contains("AppsFlyer.setDebugLog [true]"));
        host.activity.requestAppsFlyerEvent("af_level", "{\"k\":\"v\"}");
        assertEquals("AppsFlyer.logEvent [af_level, {k=v}]", last());
        String id = host.activity.requestAppsFlyerId();
        assertFalse(id.isEmpty());
        // A second read returns the same id, so the id stays fixed after the first call.
        assertEquals(id, host.activity.requestAppsFlyerId());
        // One purchase logs two events, af_purchase and then af_purchase_more. That is why the
        // next assertions read both the last entry and the one before it.
        AppsFlyerManager.logPurchase(host.activity, Collections.singletonMap("af_revenue", 1));
        assertEquals("AppsFlyer.logEvent [af_purchase_more, {af_revenue=1}]", last());
        assertEquals("AppsFlyer.logEvent [af_purchase, {af_revenue=1}]", Calls.LOG.get(Calls.LOG.size() - 2));
        // The conversion listener registered during initialisation is fetched and fired directly.
        // Its failure text and its attribution map reach Unity, with the map re-encoded as JSON.
        AppsFlyerLib.getInstance().getConversionListener().onAttributionFailure("no network");
        AppsFlyerLib.getInstance().getConversionListener().onAppOpenAttribution(Collections.singletonMap("link", "x"));
        assertEquals("no network", Host.find("onAttributionFailure"));
        assertEquals("{\"link\":\"x\"}", Host.find("onAppOpenAttribution"));
        // No trigger is needed for this message: initialisation has already produced conversion
        // data mentioning Organic.
        assertTrue(Host.find("onConversionDataSuccess").contains("Organic"));
    }

    @Test
    public void adjustEventsAndAdRevenue() throws Exception {
        Host host = Host.initialised();
        host.activity.requestAdjustEvent("tok");
        // With only a token, the order id, revenue and currency log as null and the parameter map
        // is empty.
        assertEquals("Adjust.trackEvent [tok, null, null, null, {}]", last());
        host.activity.requestAdjustEvent("tok", "{\"p\":2}");
        assertEquals("Adjust.trackEvent [tok, null, null, null, {p=2}]", last());
        host.activity.requestAdjustEvent("tok", "o1", "1.5", "EUR");
        assertEquals("Adjust.trackEvent [tok, o1, 1.5, EUR, {}]", last());
        host.activity.requestAdjustEvent("tok", "o2", "2", "EUR", "{\"q\":\"x\"}");
        // The revenue text "2" is parsed to the double 2.0.
        assertEquals("Adjust.trackEvent [tok, o2, 2.0, EUR, {q=x}]", last());
        // The integer 3 passes through unchanged, and the empty JSON string again yields an empty
        // map.
        host.activity.requestAdjustAdRevenue("applovin", "0.01", "USD", 3, "net", "unit", "place", "");
        assertEquals("Adjust.trackAdRevenue [applovin, 0.01, USD, 3, net, unit, place, {}]", last());
    }

    @Test
    public void firebaseTapDbAndCountryInfo() throws Exception {
        Host host = Host.initialised();
        host.activity.requestFirebaseEvent("Event_CharacterCreated", "{\"CharacterId\":\"1\"}");
        assertEquals("Firebase.logEvent [Event_CharacterCreated, {CharacterId=1}]", last());
        // Malformed JSON reaches this tracker as null, while an empty string becomes an empty
        // object.
        host.activity.requestTapDBTrackEvent("e", "{bad");
        assertEquals("TapDB.trackEvent [e, null]", last());
        host.activity.requestTapDBTrackEvent("e", "");
        assertEquals("TapDB.trackEvent [e, {}]", last());
        // The log size is recorded here to prove that the next three calls, given bad or empty
        // JSON, log nothing.
        int before = Calls.LOG.size();
        host.activity.requestTapDBRegisterStaticProperties("{bad");
        host.activity.requestTapDBUserAdd("");
        host.activity.requestTDTrack("e", "{bad");
        assertEquals(before, Calls.LOG.size());
        host.activity.requestTapDBRegisterStaticProperties("{\"a\":1}");
        host.activity.requestTapDBUnregisterStaticProperty("a");
        host.activity.requestTapDBClearStaticProperties();
        host.activity.requestTapDBDeviceUpdate("{}");
        host.activity.requestTapDBDeviceInitialize("{}");
        host.activity.requestTapDBDeviceAdd("{}");
        host.activity.requestTapDBUserUpdate("{}");
        host.activity.requestTapDBUserInitialize("{}");
        host.activity.requestTapDBUserAdd("{\"n\":1}");
        // The nine calls above each log exactly one entry, so index 8 holds the user-add. Its JSON
        // is logged as raw text, unlike the maps logged elsewhere.
        List<String> tap = Calls.LOG.subList(before, Calls.LOG.size());
        assertEquals(9, tap.size());
        assertEquals("TapDB.userAdd [{\"n\":1}]", tap.get(8));
        assertEquals("US", new JSONObject(host.activity.requestCountryInfo()).getString("region"));
    }

    @Test
    public void jsonConversionsKeepTypesAndSurviveBadInput() {
        // The value 1 fits an int and is read with getInt. The value 12345678901 exceeds
        // Integer.MAX_VALUE (2147483647), so it is stored as a long. A nested object becomes its
        // JSON text, and JSON null becomes the string null.
        Bundle b = SDKUtils.jsonStr2Bundle("{\"i\":1,\"l\":12345678901,\"d\":2.5,\"s\":\"x\",\"o\":{\"k\":1},\"n\":null}");
        assertEquals(1, b.getInt("i"));
        assertEquals(12345678901L, b.getLong("l"));
        assertEquals(2.5, b.getDouble("d"), 0);
        assertEquals("{\"k\":1}", b.getString("o"));
        assertEquals("null", b.getString("n"));
        // Both malformed and empty input give an empty Bundle rather than throwing.
        assertTrue(SDKUtils.jsonStr2Bundle("{bad").isEmpty());
        assertTrue(SDKUtils.jsonStr2Bundle("").isEmpty());
        Map<String, Object> m = SDKUtils.jsonStr2Map("{\"o\":{\"k\":1}}");
        // Unlike the Bundle conversion, the object map keeps a nested object as a JSONObject.
        assertTrue(m.get("o") instanceof JSONObject);
        assertTrue(SDKUtils.jsonStr2Map(null).isEmpty());
        assertEquals("2.5", SDKUtils.jsonStr2StringMap("{\"d\":2.5}").get("d"));
        // A top-level array is not an object, so the string map comes back empty.
        assertTrue(SDKUtils.jsonStr2StringMap("[1]").isEmpty());
    }

    @Test
    public void metaDataReads() throws Exception {
        Host host = Host.started();
        // The entry is written straight into the package info held by the shadow package manager,
        // so later lookups see N without changing the manifest.
        Bundle meta = shadowOf(host.activity.getPackageManager())
                .getInternalMutablePackageInfo(host.activity.getPackageName()).applicationInfo.metaData;
        meta.putInt("N", 5);
        assertEquals("5", SDKUtils.getMetaData(host.activity, "N"));
        // Each helper has its own absent value: getMetaData gives an empty string, getIntMetaData
        // gives -1, and the activity's getMeta gives null.
        assertEquals("", SDKUtils.getMetaData(host.activity, "missing"));
        assertEquals(5, SDKUtils.getIntMetaData(host.activity, "N"));
        assertEquals(-1, SDKUtils.getIntMetaData(host.activity, "missing"));
        assertTrue(SDKUtils.getBooleanMetaData(host.activity, "AF_DEBUG"));
        // An int entry read as a boolean yields false, not an error.
        assertFalse(SDKUtils.getBooleanMetaData(host.activity, "N"));
        assertEquals("qk10086", host.activity.getMeta(host.activity, "QKproductCode"));
        assertEquals(null, host.activity.getMeta(host.activity, "missing"));
    }
}
