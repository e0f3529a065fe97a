/*
 * Covers in-app payment from the game activity: creating the order on the server, the Google Play
 * billing result, and how each outcome reaches Unity. It also covers product queries and the
 * refund screen that holds back login until an old order is repaid. BillingClient and the purchase
 * callback are static, so reset restores a cancelled purchase, an empty product list and no
 * callback after each test. pay fills every argument except the order id, extras and sku type;
 * buyNext queues a successful purchase for a given product.
 */
package com.nortador.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.ct.nhld.R;
import com.ct.nhld.refund.RefundRePayActivity;
import com.torrelia.auth.CallbackRegistry;
import com.torrelia.auth.UserDataManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    @After
    public void reset() {
        // A user-cancelled result is the default, which is why a pay with nothing queued ends in
        // onPayCancel.
        BillingClient.setNextPurchase(BillingClient.USER_CANCELED, null);
        BillingClient.setProducts(Collections.emptyList());
        CallbackRegistry.INSTANCE.setGooglePurchaseCallback(null);
    }

    private static void pay(Host host, String order, String extras, String skuType) {
        // The amount "0.99" and the product "gems_100" are fixed, and the order is tied to role r1
        // named Hero on server S1.
        host.activity.requestPay("Gems", order, extras, "0.99", "gems_100", skuType, "USD", "", "r1", "5", "Hero", "S1", "0");
    }

    private static void buyNext(String goodsId) throws Exception {
        // A productId other than gems_100, such as other_goods, makes the purchase disagree with
        // the order, and the pay then fails.
        BillingClient.setNextPurchase(BillingClient.OK,
                new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"" + goodsId + "\",\"purchaseToken\":\"t\"}", "sig"));
    }

    @Test
    public void unpaidPurchaseIsACancelWithEveryField() throws Exception {
        Host host = Host.initialised();
        host.guest();
        pay(host, "G-1", "", "");
        JSONObject cancel = new JSONObject(host.awaitMessage("onPayCancel"));
        assertEquals("G-1", cancel.getString("orderId"));
        // Empty extras reach Unity as the text "null" and are left out of the server order, while
        // an empty sku type is recorded as inapp.
        assertEquals("null", cancel.getString("extraParam"));
        JSONObject order = host.server.orders.get(cancel.getString("orderNo"));
        assertEquals("inapp", order.getString("skuType"));
        assertFalse("empty extras are left unset", order.has("extrasParams"));
        assertEquals("Hero", order.getString("roleName"));
    }

    @Test
    public void purchaseIsVerifiedAndReachesUnity() throws Exception {
        Host host = Host.initialised();
        host.guest();
        host.activity.requestUpdateRole("S1", "1", "Hero", "r1", "0", "5");
        // Waits until the role update is on the server, so the order below records role r1.
        Host.await(() -> !host.server.roles.isEmpty());
        List<String> heard = new ArrayList<>();
        CallbackRegistry.INSTANCE.setGooglePurchaseCallback((sku, orderId, history, purchase) -> heard.add(sku));
        buyNext("gems_100");
        pay(host, "G-2", "x=1", "subs");
        JSONObject paid = new JSONObject(host.awaitMessage("onPaySuccess"));
        assertEquals("G-2", paid.getString("orderId"));
        assertEquals("x=1", paid.getString("extraParam"));
        JSONObject order = host.server.orders.get(paid.getString("orderNo"));
        assertEquals("paid", order.getString("status"));
        assertEquals("subs", order.getString("skuType"));
        assertEquals("r1", order.getJSONObject("role").getString("roleId"));
        // The registered purchase callback hears the bought product exactly once.
        assertEquals("[gems_100]", heard.toString());
        host.activity.requestSingleGameOrderFinish(paid.getString("orderNo"));
        // Finishing the order turns the status of the order fetched above to finished.
        Host.await(() -> "finished".equals(order.optString("status")));
    }

    @Test
    public void billingErrorAndMismatchedPurchaseFail() throws Exception {
        Host host = Host.initialised();
        host.guest();
        BillingClient.setNextPurchase(BillingClient.ERROR, null);
        pay(host, "G-3", "", "");
        JSONObject failed = new JSONObject(host.awaitMessage("onPayFailed"));
        assertEquals("G-3", failed.getString("orderId"));
        // A billing error still reports an order number, since the server order is made before
        // billing runs.
        assertTrue(failed.has("orderNo"));
        com.unity3d.player.UnityPlayer.MESSAGES.clear();
        buyNext("other_goods");
        pay(host, "G-4", "", "");
        host.awaitMessage("onPayFailed");
        assertNull(Host.find("onPaySuccess"));
    }

    @Test
    public void payNeedsALoginAndANumericAmount() throws Exception {
        Host host = Host.initialised();
        pay(host, "G-5", "", "");
        JSONObject failed = new JSONObject(host.awaitMessage("onPayFailed"));
        assertEquals("G-5", failed.getString("orderId"));
        // Without a login no server order is made, so the failure has no orderNo. A non-numeric
        // amount throws straight out of requestPay.
        assertFalse(failed.has("orderNo"));
        assertThrows(NumberFormatException.class, () -> host.activity.requestPay("Gems", "G-6", "", "abc", "g", "", "USD", "", "", "", "", "", ""));
    }

    @Test
    public void skuQueryAnswersTheKnownProductsJson() throws Exception {
        Host host = Host.initialised();
        host.activity.requestQueryGoogleSku("");
        // An empty list, or products the billing client does not know, answer an empty string.
        // Once a and c are known, asking for a and b returns an array holding only a's JSON text.
        assertEquals("", host.awaitMessage("onQueryGoogleSkuResult"));
        com.unity3d.player.UnityPlayer.MESSAGES.clear();
        host.activity.requestQueryGoogleSku("a,b");
        assertEquals("", host.awaitMessage("onQueryGoogleSkuResult"));
        com.unity3d.player.UnityPlayer.MESSAGES.clear();
        String a = "{\"productId\":\"a\",\"price\":\"$1\"}";
        BillingClient.setProducts(Arrays.asList(new SkuDetails(a), new SkuDetails("{\"productId\":\"c\"}")));
        host.activity.requestQueryGoogleSku("a,b");
        assertEquals(new org.json.JSONArray().put(a).toString(), host.awaitMessage("onQueryGoogleSkuResult"));
    }

    @Test
    public void refundedAccountMustRepayBeforeTheLoginCompletes() throws Exception {
        Host host = Host.initialised();
        host.guest();
        pay(host, "G-7", "", "");
        String orderId = new JSONObject(host.awaitMessage("onPayCancel")).getString("orderNo");
        String uid = host.activity.getUserId_2();
        // Marks the logged-in guest's server record with the cancelled order as its refund, so the
        // next login must repay it.
        for (standin.SdkServer.User u : host.server.users.values()) if (u.uid.equals(uid)) u.refundOrderId = orderId;
        com.unity3d.player.UnityPlayer.MESSAGES.clear();
        host.activity.requestFreeLogin();
        RefundRePayActivity refund = Host.next(RefundRePayActivity.class);
        assertNull(Host.find("onLoginSuccess"));
        refund.onBackPressed();
        // Back is swallowed, so the screen stays until the order is repaid or the user exits.
        assertFalse("back is intercepted", refund.isFinishing());
        buyNext("gems_100");
        Host.click(refund, R.id.btn_start_pay);
        JSONObject user = new JSONObject(host.awaitMessage("onLoginSuccess"));
        assertTrue(refund.isFinishing());
        assertEquals(user.getString("userId"), host.activity.getUserId_2());
        // Paying on the refund screen completes the held-back login and marks the old order
        // repaid.
        assertEquals("repaid", host.server.orders.get(orderId).getString("status"));
    }

    @Test
    public void leavingTheRefundScreenLogsOut() throws Exception {
        Host host = Host.initialised();
        // Seeds a logged-in user straight into the data manager, without the server, so the refund
        // screen has a user to log out.
        UserDataManager.INSTANCE.parseLoginData("{\"userData\":{\"uid\":\"1\"}}", 0);
        ActivityController<RefundRePayActivity> c = Robolectric.buildActivity(RefundRePayActivity.class,
                new android.content.Intent().putExtra("order", "{}")).setup();
        c.recreate();
        Host.settle();
        // Recreation must not count as leaving the screen.
        assertNull("a recreated screen is not left", Host.find("onLoginFailed"));
        Host.click(c.get(), R.id.btn_exit);
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
        assertNull(UserDataManager.INSTANCE.getUserData());
        // Exit finishes the screen; once it is destroyed, the user data is cleared and Unity gets
        // a login failure naming the unpaid refund.
        assertEquals("refunded order unpaid", new JSONObject(host.awaitMessage("onLoginFailed")).getString("msg"));
    }
}
