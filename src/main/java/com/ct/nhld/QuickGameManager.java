/*
 * Acts as the game's single facade onto the SDK: lifecycle hooks, init, login, payment, account
 * screens, shares and analytics reports. The game calls onCreate first, which stores the
 * application context used by the reports, then init. A successful init stores the server's init
 * data and sets the login-pending flag that every login entry point checks. Each login path ends
 * in loginSucceeded, and then completeLogin, or in loginFailed; both report through the
 * SDKCallback kept in CallbackRegistry. Payment creates an order on the server, runs Google Play
 * billing, then has the server verify the purchase before the game hears of success. Shared state
 * is the registry's callbacks, UserDataManager's user data and the one float button.
 */
package com.ct.nhld;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.appsflyer.AppsFlyerLib;
import com.ct.nhld.bean.QGOrderInfo;
import com.ct.nhld.bean.QGRoleInfo;
import com.ct.nhld.bean.QGUserBindInfo;
import com.ct.nhld.bean.QGUserData;
import com.ct.nhld.http.SDKHttpUtils;
import com.ct.nhld.http.bean.InitData;
import com.ct.nhld.listener.CallBackListener;
import com.ct.nhld.listener.LoginEventTraceListener;
import com.ct.nhld.listener.LoginEventTraceListener.LoginEvent;
import com.ct.nhld.listener.QueryGoogleSkuListener;
import com.ct.nhld.model.QGUserHolder;
import com.ct.nhld.refund.RefundRePayActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.game.sdk.user.BindEmailActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.gson.Gson;
import com.tapsdk.tapdb.TapDB;
import com.torrelia.auth.AccountApi;
import com.torrelia.auth.AccountStore;
import com.torrelia.auth.AdInitializer;
import com.torrelia.auth.ApiError;
import com.torrelia.auth.CallbackRegistry;
import com.torrelia.auth.DialogHelper;
import com.torrelia.auth.DialogHelper2;
import com.torrelia.auth.GlobalConfigHolder;
import com.torrelia.auth.HeartBeatHelper;
import com.torrelia.auth.LoginActions;
import com.torrelia.auth.LoginResultFlag;
import com.torrelia.auth.ResultCallback2;
import com.torrelia.auth.UserDataManager;

import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The SDK's entry for the game: init, login, payment, account screens, shares and reports.
 */
public class QuickGameManager implements LoginActions {
    private static final String TAG = "QuickGameManager";
    /**
     * Account type handed to UserDataManager.parseLoginData: guest login passes 1, Google 3,
     * Facebook 2; no login path here passes the email value 0.
     */
    public static final int ACCOUNT_EMAIL = 0;
    public static final int ACCOUNT_GUEST = 1;
    public static final int ACCOUNT_FACEBOOK = 2;
    public static final int ACCOUNT_GOOGLE = 3;
    /**
     * Open types are strings sent to the server as the provider id; signIn picks Google or
     * Facebook by them, and bind callbacks report them back.
     */
    public static final String OPEN_TYPE_FACEBOOK = "6";
    public static final String OPEN_TYPE_GOOGLE = "8";
    public static final String OPEN_TYPE_EMAIL = "13";
    /**
     * Package names used by sendFiles to aim a share intent at one app.
     */
    private static final String TIKTOK = "com.zhiliaoapp.musically";
    private static final String INSTAGRAM = "com.instagram.android";
    /**
     * The one shared instance returned by getInstance.
     */
    private static final QuickGameManager INSTANCE = new QuickGameManager();

    /**
     * Application context from onCreate, not the activity, so reports do not keep an activity
     * alive; it is null until onCreate runs, and the report methods and purchase reporting rely on
     * it.
     */
    private Context appContext;
    /**
     * The float button currently shown, or null once closeFloatView has run.
     */
    private TextView floatView;

    public interface SDKCallback {
        /**
         * Called with true and "success" once the init data is stored, or with false and the
         * server error's message.
         */
        void onInitFinished(boolean success, String msg);

        /**
         * On failure user is null and loginState holds CANCEL or FAILED with the message; on
         * success it holds SUCCESS.
         */
        void onLoginFinished(QGUserData user, QGUserHolder loginState);

        void onLogout();

        void onGooglePlaySub(String productId, String orderId, boolean isInApp, boolean isNewSubs);
    }

    public interface QGPaymentCallback {
        /**
         * orderId is the SDK order id from the server; extrasParams is the game order's own value
         * passed back.
         */
        void onPaySuccess(String productOrderId, String orderId, String skuId, String extrasParams);

        /**
         * orderId is null when the failure came before the server made an order, i.e. no user or
         * the create call failed.
         */
        void onPayFailed(String productOrderId, String orderId, String msg);

        void onPayCancel(String productOrderId, String orderId, String extrasParams);
    }

    public interface CustomerServiceCallback {
        void onCustomerServiceClicked();
    }

    /** Told when a bind changes and when the user center closes. */
    public static class QGUserBindCallback {
        public void onBindInfoChanged(String openType, boolean success, QGUserBindInfo bindInfo) {
        }

        public void onexitUserCenter() {
        }
    }

    public static QuickGameManager getInstance() {
        return INSTANCE;
    }

    //region lifecycle
    public void onCreate(Activity activity) {
        // Must run before init and any report method, as those read appContext.
        appContext = activity.getApplicationContext();
        // Tracking the host lets bindUser later find the top activity without being given one.
        ActivityStackManager.getInstance().register(activity);
        com.ct.nhld.firebase.HWFirebaseManager.getInstance().init(activity);
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
        // The heartbeat runs only while the game is in the foreground; onPause pauses it.
        HeartBeatHelper.INSTANCE.resume();
    }

    public void onPause(Activity activity) {
        HeartBeatHelper.INSTANCE.pause();
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
        // The float button lives in this activity's content view, so it is removed before the
        // activity goes.
        closeFloatView(activity);
        ActivityStackManager.getInstance().remove(activity);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /** 507: a bind screen, 508: the change of the bound email, both opened by bindUser. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both codes are reported as the email open type; success means RESULT_OK, and the bind
        // info is read after the screen has finished.
        if (requestCode == 507 || requestCode == 508) {
            CallbackRegistry.INSTANCE.getQgUserBindCallback().onBindInfoChanged(OPEN_TYPE_EMAIL,
                    resultCode == Activity.RESULT_OK, UserDataManager.INSTANCE.toUserBindInfo());
        }
    }
    //endregion

    //region settings
    public void setSdkConfig(SDKConfig config) {
        // Read later through GlobalConfigHolder, for example by AppsFlyerManager.logPurchase for
        // its extra purchase event name.
        GlobalConfigHolder.INSTANCE.setConfig(config);
    }

    public void setCustomerServiceCallback(CustomerServiceCallback callback) {
        CallbackRegistry.INSTANCE.setCustomerServiceCallback(callback);
    }

    public void setPaymentCallback(QGPaymentCallback callback) {
        CallbackRegistry.INSTANCE.setPaymentCallback(callback);
    }

    public void setLoginEventTraceListener(LoginEventTraceListener listener) {
        // trace calls this listener with no null check, so it must be set before any login or init
        // failure is traced.
        CallbackRegistry.INSTANCE.setLoginEventTraceListener(listener);
    }

    public void setUserBindCallback(QGUserBindCallback callback) {
        // bindUser and onActivityResult call this callback with no null check, so it must be set
        // before either runs.
        CallbackRegistry.INSTANCE.setQgUserBindCallback(callback);
    }
    //endregion

    /** Asks the server for this product's init data; the callback hears whether it came. */
    public void init(Activity activity, String productCode, SDKCallback callback) {
        // Stored before the request so that later login results, not only this init result, reach
        // the same callback.
        CallbackRegistry.INSTANCE.setSdkCallback(callback);
        // The product code and context must be in place before the first SDKHttpUtils.post below.
        SDKHttpUtils.setup(activity, productCode);
        AdInitializer.INSTANCE.initialize(activity);
        AppsFlyerManager.init(activity);
        // A null body is sent; the server picks the data by the product code given to setup.
        SDKHttpUtils.post("/v1/sys/init", null, new ResultCallback2<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // The JSONObject is turned back into text so Gson can bind it to InitData.
                InitData init = new Gson().fromJson(String.valueOf(data), InitData.class);
                UserDataManager.INSTANCE.setInitData(init);
                // Channel and region are kept for getChannelId and getCountryInfo; the community
                // link goes to ActivityStackManager.
                UserDataManager.INSTANCE.setChannelId(init.channelId);
                UserDataManager.INSTANCE.setRegion(init.region);
                ActivityStackManager.facebookCommunityLink = init.communityLink;
                // This flag is what initDone tests; until a successful init, each login entry
                // point fails with "init not success".
                UserDataManager.INSTANCE.setLoginPending(true);
                callback.onInitFinished(true, "success");
            }

            @Override
            public void onFailed(ApiError error) {
                // The flag is left untouched, so logins stay blocked unless an earlier init had
                // succeeded.
                callback.onInitFinished(false, error.getMessage());
            }
        });
    }

    //region login
    public static void trace(LoginEvent event, String msg) {
        // Forwards the event unchanged; msg is null for plain progress events.
        CallbackRegistry.INSTANCE.getLoginEventTraceListener().onEvent(event, msg);
    }

    private boolean initDone() {
        // Only a successful init sets this flag in this class.
        if (UserDataManager.INSTANCE.getLoginPending()) return true;
        Log.w(TAG, "login fail: init not success");
        // The game hears the failure through onLoginFinished, exactly as for a server error.
        loginFailed(QGUserHolder.FAILED, "init not success");
        return false;
    }

    /** Opens the SDK's login screen. */
    public void login(Activity activity) {
        if (!initDone()) return;
        trace(LoginEvent.LOGIN_START, null);
        // The actual sign-in happens inside LoginActivity, opened over the given activity.
        ActivityStackManager.getInstance().startLogin(activity);
    }

    /** Logs in as this device's guest. */
    public void freeLogin(Activity activity, boolean showLoading) {
        if (!initDone()) return;
        trace(LoginEvent.GUEST_LOGIN_START, null);
        // The spinner is shown only on request, and both outcomes below dismiss it.
        if (showLoading) DialogHelper.INSTANCE.showLoading(activity, null);
        // ANDROID_ID identifies the guest; when it is null, an empty string is sent instead.
        String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        AccountApi.INSTANCE.guestLogin(deviceId == null ? "" : deviceId, new ResultCallback2<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                DialogHelper.INSTANCE.dismissLoading(activity);
                trace(LoginEvent.GUEST_LOGIN_END_WITH_SUCCESS, null);
                // No account name is passed, so nothing is added to AccountStore.
                loginSucceeded(activity, data, ACCOUNT_GUEST, null);
            }

            @Override
            public void onFailed(ApiError error) {
                DialogHelper.INSTANCE.dismissLoading(activity);
                trace(LoginEvent.GUEST_LOGIN_END_WITH_FAILED, error.getMessage());
                loginFailed(QGUserHolder.FAILED, error.getMessage());
            }
        });
    }

    public void googleLogin(Activity activity) {
        // The provider string becomes the prefix of the LoginEvent names, for example "GOOGLE"
        // gives GOOGLE_LOGIN_START.
        thirdPartyLogin(activity, OPEN_TYPE_GOOGLE, ACCOUNT_GOOGLE, "GOOGLE");
    }

    public void facebookLogin(Activity activity) {
        thirdPartyLogin(activity, OPEN_TYPE_FACEBOOK, ACCOUNT_FACEBOOK, "FACEBOOK");
    }

    /** Signs in with the provider, then has the server verify that account and log it in; traced as PROVIDER_LOGIN_*. */
    private void thirdPartyLogin(Activity activity, String openType, int accountType, String provider) {
        if (!initDone()) return;
        // Enum valueOf throws IllegalArgumentException when no constant has that name, so provider
        // must match the LoginEvent prefixes exactly.
        trace(LoginEvent.valueOf(provider + "_LOGIN_START"), null);
        signIn(activity, openType, new ThirdSignIn() {
            @Override
            public void onSignedIn(String openId, String token) {
                trace(LoginEvent.valueOf(provider + "_LOGIN_END_WITH_SUCCESS"), null);
                trace(LoginEvent.valueOf(provider + "_LOGIN_VERIFY_START"), null);
                // Both providers use the same endpoint; the openType argument tells the server
                // which provider produced openId and token.
                AccountApi.INSTANCE.thirdAccount("/v1/auth/third", openType, openId, token, new ResultCallback2<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        trace(LoginEvent.valueOf(provider + "_LOGIN_VERIFY_SUCCESS"), null);
                        loginSucceeded(activity, data, accountType, null);
                    }

                    @Override
                    public void onFailed(ApiError error) {
                        trace(LoginEvent.valueOf(provider + "_LOGIN_VERIFY_FAILED"), error.getMessage());
                        loginFailed(QGUserHolder.FAILED, error.getMessage());
                    }
                });
            }

            @Override
            public void onNotSignedIn(boolean cancelled, String msg) {
                // A cancel is traced without the message, while a failure keeps it; the same
                // choice sets the CANCEL or FAILED state below.
                trace(LoginEvent.valueOf(provider + (cancelled ? "_LOGIN_END_WITH_CANCEL" : "_LOGIN_END_WITH_FAILED")),
                        cancelled ? null : msg);
                loginFailed(cancelled ? QGUserHolder.CANCEL : QGUserHolder.FAILED, msg);
            }
        });
    }

    /** The outcome of a provider's sign-in. */
    public interface ThirdSignIn {
        void onSignedIn(String openId, String token);

        void onNotSignedIn(boolean cancelled, String msg);
    }

    /** Signs in with the provider of that open type (Google or Facebook). */
    public static void signIn(Activity activity, String openType, ThirdSignIn listener) {
        // A null account counts as a cancel, and an account without an id token counts as a
        // failure; only an account with both goes on as signed in.
        if (OPEN_TYPE_GOOGLE.equals(openType)) {
            GoogleSignIn.signIn(activity, account -> {
                if (account == null) listener.onNotSignedIn(true, "google sign-in cancelled");
                else if (account.getIdToken() == null) listener.onNotSignedIn(false, "google sign-in gave no id token");
                else listener.onSignedIn(account.getId(), account.getIdToken());
            });
        } else if (OPEN_TYPE_FACEBOOK.equals(openType)) {
            LoginManager.getInstance().logIn(activity, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult result) {
                    // The Facebook user id and token become the openId and token the server is
                    // asked to verify.
                    listener.onSignedIn(result.getUserId(), result.getToken());
                }

                @Override
                public void onCancel() {
                    listener.onNotSignedIn(true, "facebook login cancelled");
                }

                @Override
                public void onError(FacebookException error) {
                    listener.onNotSignedIn(false, error.getMessage());
                }
            });
        } else {
            // Any other open type, the email one included, fails at once with no UI shown.
            listener.onNotSignedIn(false, "no sign-in for open type " + openType);
        }
    }

    /** Keeps the user the server logged in, or opens the refund screen when it holds an unpaid refund. */
    public void loginSucceeded(Activity activity, JSONObject data, int accountType, String account) {
        // If the server data cannot be parsed into user data, the login counts as failed and
        // nothing is stored.
        if (!UserDataManager.INSTANCE.parseLoginData(String.valueOf(data), accountType)) {
            loginFailed(QGUserHolder.FAILED, "bad login data");
            return;
        }
        // Each call in this class passes null, so this only runs for callers outside it.
        if (account != null) AccountStore.getInstance().addAccount(account);
        JSONObject refund = data.optJSONObject("refundOrder");
        // With an open refund the refund screen opens and completeLogin is skipped, so the game
        // receives no login result from this call.
        if (refund != null) {
            RefundRePayActivity.start(activity, refund.toString());
            return;
        }
        completeLogin();
    }

    /** Tells the game of the user now kept, and starts the heartbeat. */
    public void completeLogin() {
        // loginFailed sets this flag to false, so it always matches the last outcome.
        LoginResultFlag.INSTANCE.setResultFlag(true);
        // Stopping before starting makes the heartbeat begin afresh for this user, even if one was
        // already running.
        HeartBeatHelper.INSTANCE.stop();
        HeartBeatHelper.INSTANCE.start();
        QGUserData user = UserDataManager.INSTANCE.toSdkUserData();
        // The user id is traced as the message of the success event.
        trace(LoginEvent.LOGIN_END_WITH_SUCCESS, user.getUid());
        CallbackRegistry.INSTANCE.getSdkCallback().onLoginFinished(user, new QGUserHolder(QGUserHolder.SUCCESS, "success"));
    }

    public void loginFailed(int state, String msg) {
        LoginResultFlag.INSTANCE.setResultFlag(false);
        // Only CANCEL maps to the cancel event; every other state is traced as a failure.
        trace(state == QGUserHolder.CANCEL ? LoginEvent.LOGIN_END_WITH_CANCEL : LoginEvent.LOGIN_END_WITH_FAILED, msg);
        CallbackRegistry.INSTANCE.getSdkCallback().onLoginFinished(null, new QGUserHolder(state, msg));
    }

    public void logout(Activity activity) {
        // Local user data is cleared, then the heartbeat stops, then the game is told; no server
        // call is made here.
        UserDataManager.INSTANCE.logout();
        HeartBeatHelper.INSTANCE.stop();
        CallbackRegistry.INSTANCE.getSdkCallback().onLogout();
    }

    /** Asks the user, then deletes the account. */
    public void UserTrash(Activity activity) {
        // Choosing OK runs UserTrashNoUI; cancel only closes the dialog.
        new AlertDialog.Builder(activity).setMessage(R.string.sdk_user_trash_confirm)
                .setPositiveButton(android.R.string.ok, (d, w) -> UserTrashNoUI(activity))
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    /** Deletes the account on the server, forgets it here and logs out. */
    public void UserTrashNoUI(Activity activity) {
        // The bound email is read before the request, since logout in the success branch clears
        // the user data.
        String email = UserDataManager.INSTANCE.toUserBindInfo().emailAccountName;
        AccountApi.INSTANCE.deleteUser(new ResultCallback2<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // The saved account is forgotten only when an email was bound.
                if (email != null) AccountStore.getInstance().removeAccount(email);
                logout(activity);
            }

            @Override
            public void onFailed(ApiError error) {
                // On failure the user stays logged in and only sees a toast.
                DialogHelper2.INSTANCE.showToast(activity, error.getMessage());
            }
        });
    }

    public QGUserData getUser() {
        return UserDataManager.INSTANCE.toSdkUserData();
    }

    public String getChannelId() {
        return UserDataManager.INSTANCE.getChannelId();
    }
    //endregion

    //region payment
    /** Makes an SDK order on the server for the game's order, buys its goods and has the server verify the purchase. */
    public void pay(Activity activity, QGOrderInfo order, QGRoleInfo role, QGPaymentCallback callback) {
        String gameOrderId = order.getProductOrderId();
        // With no logged-in user, the payment fails at once with a null SDK order id and no server
        // call.
        if (UserDataManager.INSTANCE.getUserData() == null) {
            callback.onPayFailed(gameOrderId, null, "not logged in");
            return;
        }
        // Game order fields go to the server's order call; role fields are added only when a role
        // is given.
        Map<String, Object> params = new HashMap<>();
        params.put("productOrderId", gameOrderId);
        params.put("subject", order.getOrderSubject());
        params.put("amount", order.getAmount());
        params.put("currency", order.getSuggestCurrency());
        params.put("goodsId", order.getGoodsId());
        params.put("skuType", order.getSkuType());
        params.put("extrasParams", order.getExtrasParams());
        params.put("callbackURL", order.getCallbackURL());
        if (role != null) {
            params.put("roleId", role.getRoleId());
            params.put("roleName", role.getRoleName());
            params.put("serverName", role.getServerName());
        }
        // Captured here so the billing lambda can hand it back on cancel.
        String extras = order.getExtrasParams();
        SDKHttpUtils.post("/v1/order/create", params, new ResultCallback2<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // optString yields an empty string when the server omits orderId.
                String orderId = data.optString("orderId");
                // The user id is passed into the billing flow along with the goods id.
                BillingClient.launchBillingFlow(activity, order.getGoodsId(), UserDataManager.INSTANCE.getUserData().uid,
                        (code, purchases) -> {
                            // Success needs both an OK code and at least one purchase; only the
                            // first purchase is verified.
                            if (code == BillingClient.OK && purchases != null && !purchases.isEmpty()) {
                                verifyPurchase(order, orderId, purchases.get(0), callback);
                            } else if (code == BillingClient.USER_CANCELED) {
                                callback.onPayCancel(gameOrderId, orderId, extras);
                            } else {
                                callback.onPayFailed(gameOrderId, orderId, "billing error " + code);
                            }
                        });
            }

            @Override
            public void onFailed(ApiError error) {
                // The order could not be created, so billing never starts.
                callback.onPayFailed(gameOrderId, null, error.getMessage());
            }
        });
    }

    /**
     * Sends the SDK order id and the purchase's original JSON to the server; only after it
     * verifies are the purchase listeners, AppsFlyer and the game told, in that order.
     */
    private void verifyPurchase(QGOrderInfo order, String orderId, Purchase purchase, QGPaymentCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        params.put("purchase", purchase.getOriginalJson());
        SDKHttpUtils.post("/v1/order/verify", params, new ResultCallback2<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // The registry's Google purchase callback hears first, with the product id, the
                // SDK order id and the purchase itself.
                CallbackRegistry.INSTANCE.getGooglePurchaseCallback()
                        .onPaySuccessWithPurchase(purchase.getProductId(), orderId, false, purchase);
                Map<String, Object> values = new HashMap<>();
                // Revenue is the game order's amount and currency; logPurchase sends af_purchase,
                // plus the configured extra event name when one is set.
                values.put("af_revenue", order.getAmount());
                values.put("af_currency", order.getSuggestCurrency());
                values.put("af_content_id", order.getGoodsId());
                AppsFlyerManager.logPurchase(appContext, values);
                callback.onPaySuccess(order.getProductOrderId(), orderId, order.getGoodsId(), order.getExtrasParams());
            }

            @Override
            public void onFailed(ApiError error) {
                // A verify failure reaches the game as a payment failure carrying the SDK order
                // id.
                callback.onPayFailed(order.getProductOrderId(), orderId, error.getMessage());
            }
        });
    }

    public void queryGoogleSku(List<String> skuIds, QueryGoogleSkuListener listener) {
        // Only the "inapp" type is queried; the result code is dropped and the list is handed on
        // as it came.
        BillingClient.querySkuDetailsAsync(skuIds, "inapp", (code, list) -> listener.onResult(list));
    }

    public void singleGameOrderFinish(String sdkOrderId) {
        // Fire-and-forget: the outcome is only logged, and the caller is never told.
        post("/v1/order/finish", Collections.singletonMap("orderId", sdkOrderId));
    }

    public void submitRoleInfo(QGRoleInfo role) {
        // The role is stored locally before the server hears of it, so local data is updated even
        // if the post fails.
        UserDataManager.INSTANCE.updateRoleInfo(role);
        Map<String, Object> params = new HashMap<>();
        params.put("roleId", role.getRoleId());
        params.put("roleName", role.getRoleName());
        params.put("roleLevel", role.getRoleLevel());
        params.put("serverId", role.getServerId());
        params.put("serverName", role.getServerName());
        params.put("vipLevel", role.getVipLevel());
        post("/v1/role/update", params);
    }

    /** A call whose outcome is only logged. */
    private static void post(String path, Map<String, ?> params) {
        SDKHttpUtils.post(path, params, new ResultCallback2<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                Log.d(TAG, path + " done");
            }

            @Override
            public void onFailed(ApiError error) {
                Log.w(TAG, path + " failed: " + error.getMessage());
            }
        });
    }
    //endregion

    //region user center, float button, binds
    public void enterUserCenter(Activity activity) {
        // This instance is passed as the LoginActions implementation the helper works through.
        LoginActionHelper.openUserCenterDirect(this, activity);
    }

    /** Adds the float button over the game, in place of any shown before; tapping it opens the account menu. */
    public void showFloatView(Activity activity) {
        // Closing first keeps at most one float button on screen.
        closeFloatView(activity);
        floatView = new TextView(activity);
        floatView.setText(R.string.sdk_float_button);
        floatView.setBackgroundResource(R.drawable.sdk_float_bg);
        floatView.setGravity(Gravity.CENTER);
        floatView.setTextColor(Color.BLACK);
        // A tap opens the account menu for the activity the button was shown on, not the current
        // top one.
        floatView.setOnClickListener(v -> LoginActionHelper.showAccountMenu(this, activity));
        // Sized to its text, at the left edge and centred vertically over the activity's content.
        activity.addContentView(floatView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
    }

    public void closeFloatView(Activity activity) {
        // The parent check covers a button that is already detached; the field is cleared either
        // way.
        if (floatView != null && floatView.getParent() != null) {
            ((ViewGroup) floatView.getParent()).removeView(floatView);
        }
        floatView = null;
    }

    /** Binds the provider named by its open type to the logged-in user; the bind callback hears the outcome. */
    public void bindUser(String openType) {
        // bindUser takes no activity, so it uses the newest tracked one, which is null if nothing
        // is registered.
        Activity activity = ActivityStackManager.getInstance().getActivity();
        QGUserBindCallback callback = CallbackRegistry.INSTANCE.getQgUserBindCallback();
        // With no activity or no logged-in user, the callback at once gets failure and the
        // unchanged bind info.
        if (activity == null || UserDataManager.INSTANCE.getUserData() == null) {
            callback.onBindInfoChanged(openType, false, UserDataManager.INSTANCE.toUserBindInfo());
        } else if (OPEN_TYPE_EMAIL.equals(openType)) {
            // Email binding opens its own screen; this method reports nothing for it.
            BindEmailActivity.start(activity);
        } else {
            // Other open types first sign in with the provider; an unknown open type fails inside
            // signIn, and that failure reaches the callback.
            signIn(activity, openType, new ThirdSignIn() {
                @Override
                public void onSignedIn(String openId, String token) {
                    bindThird(openType, openId, token, callback);
                }

                @Override
                public void onNotSignedIn(boolean cancelled, String msg) {
                    callback.onBindInfoChanged(openType, false, UserDataManager.INSTANCE.toUserBindInfo());
                }
            });
        }
    }

    private void bindThird(String openType, String openId, String token, QGUserBindCallback callback) {
        AccountApi.INSTANCE.thirdAccount("/v1/user/bind", openType, openId, token, new ResultCallback2<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // The stored bind info is updated before the callback reads it, so the callback
                // sees the new bind.
                UserDataManager.INSTANCE.parseBindData(String.valueOf(data));
                callback.onBindInfoChanged(openType, true, UserDataManager.INSTANCE.toUserBindInfo());
            }

            @Override
            public void onFailed(ApiError error) {
                Log.w(TAG, "bind " + openType + " failed: " + error.getMessage());
                callback.onBindInfoChanged(openType, false, UserDataManager.INSTANCE.toUserBindInfo());
            }
        });
    }
    //endregion

    //region shares and review
    /** Shares the game's store page. */
    public void callFacebookSharePost(Activity activity, String serverId, String roleId) {
        // Server and role ids are only logged; the post shares the store link alone.
        Log.d(TAG, "share for server " + serverId + " role " + roleId);
        // The shared URL is this app's web store page, built from the package name; the outcome
        // only reaches the log.
        facebookSharePost(activity, storeLink(activity), new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d(TAG, "shared " + result.getPostId());
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "share cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                Log.w(TAG, "share failed " + error.getMessage());
            }
        });
    }

    public void facebookSharePost(Activity activity, String url, FacebookCallback<Sharer.Result> callback) {
        ShareDialog.show(activity, url, callback);
    }

    public void facebookShareBitmap(Activity activity, Bitmap bitmap, FacebookCallback<Sharer.Result> callback) {
        ShareDialog.show(activity, bitmap, callback);
    }

    public void shareToTikTok(Activity activity, String path) throws Exception {
        // Every share method funnels into sendFiles, which throws when a file is missing or the
        // target app is not installed.
        sendFiles(activity, TIKTOK, "image/*", Collections.singletonList(path));
    }

    public void shareToTikTok(Activity activity, ArrayList<String> paths) throws Exception {
        sendFiles(activity, TIKTOK, "image/*", paths);
    }

    public void shareVideoToTiktok(Activity activity, String path) throws Exception {
        sendFiles(activity, TIKTOK, "video/*", Collections.singletonList(path));
    }

    public void shareToInstagram(Activity activity, String path) throws Exception {
        sendFiles(activity, INSTAGRAM, "image/*", Collections.singletonList(path));
    }

    public void shareImageBySystem(Activity activity, String path) {
        shareBySystem(activity, "image/*", path);
    }

    public void shareVideoBySystem(Activity activity, String path) {
        shareBySystem(activity, "video/*", path);
    }

    /**
     * The system route catches everything and only logs it, so callers never see a failure.
     */
    private void shareBySystem(Activity activity, String mime, String path) {
        try {
            sendFiles(activity, null, mime, Collections.singletonList(path));
        } catch (Exception e) {
            Log.e(TAG, "share " + mime + " " + e.getMessage());
        }
    }

    /** Sends files to the app of that package, or to the system chooser when the package is null. */
    private void sendFiles(Activity activity, String pkg, String mime, List<String> paths) throws Exception {
        // Each path is checked before any intent is built, so one missing file throws
        // FileNotFoundException and nothing is shared.
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            File file = new File(path);
            if (!file.exists()) throw new FileNotFoundException(path);
            // FileProvider throws IllegalArgumentException for a file outside the paths that
            // provider, with this authority, exposes.
            uris.add(FileProvider.getUriForFile(activity, activity.getPackageName() + ".sdk.fileprovider", file));
        }
        // One file uses ACTION_SEND with a single Uri; two or more, or none, use
        // ACTION_SEND_MULTIPLE with the list, for example three paths give a three-item list.
        Intent intent = new Intent(uris.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
        if (uris.size() == 1) intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        else intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.setType(mime);
        // Without the read grant, the receiving app could not open the content Uris.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (pkg == null) {
            // With no package, the chooser lets the user pick any app that handles the type.
            activity.startActivity(Intent.createChooser(intent, null));
            return;
        }
        intent.setPackage(pkg);
        // If the target package cannot handle the intent, an exception is thrown rather than
        // starting anything.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            throw new ActivityNotFoundException(pkg + " is not installed");
        }
        activity.startActivity(intent);
    }

    private static String storeLink(Context context) {
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    /** Opens this app's store page, in the store app when there is one. */
    public void openReview(Activity activity, CallBackListener listener) {
        // The market scheme opens the store app; when nothing handles it, the web store link is
        // used instead.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink(activity)));
        }
        try {
            // If no app can open even the web link, it is logged and not thrown.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "openReview " + e.getMessage());
        }
        // The listener is called whatever happened, right after the start attempt.
        listener.onFinish();
    }
    //endregion

    //region reports
    public void logEvent(String eventName, double valueToSum, Bundle params) {
        // A new Facebook logger is built on each call from appContext, so onCreate must have run
        // first.
        AppEventsLogger.newLogger(appContext).logEvent(eventName, valueToSum, params);
    }

    public void logInitiateCheckoutEvent(String contentName, String contentId, String contentType, int numItems,
                                         boolean paymentInfoAvailable, String currency, double valueToSum) {
        Bundle params = new Bundle();
        params.putString("fb_content", contentName);
        params.putString("fb_content_id", contentId);
        params.putString("fb_content_type", contentType);
        params.putInt("fb_num_items", numItems);
        // The boolean is sent as 1 or 0.
        params.putInt("fb_payment_info_available", paymentInfoAvailable ? 1 : 0);
        params.putString("fb_currency", currency);
        AppEventsLogger.newLogger(appContext).logEvent("fb_mobile_initiated_checkout", valueToSum, params);
    }

    public void logFbPurchase(double amount, String currency, Bundle params) {
        // Currency.getInstance throws IllegalArgumentException for a code it does not know;
        // BigDecimal.valueOf keeps the decimal form, so 0.99 stays 0.99.
        AppEventsLogger.newLogger(appContext).logPurchase(BigDecimal.valueOf(amount), Currency.getInstance(currency), params);
    }

    public void appsFlyerEvent(String eventName, Map<String, Object> values) {
        AppsFlyerManager.logEvent(appContext, eventName, values);
    }

    public String getAppsFlyerId(Context context) {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(context);
    }

    public void trackAdjustEvent(String token) {
        // The shorter overloads funnel into the five-argument form, with null meaning "not set".
        trackAdjustEvent(token, null, null, null, null);
    }

    public void trackAdjustEvent(String token, Map<String, String> callbackParams) {
        trackAdjustEvent(token, null, null, null, callbackParams);
    }

    public void trackAdjustEvent(String token, String orderId, double amount, String currency) {
        // The double is boxed to a Double here, so this overload always sets revenue.
        trackAdjustEvent(token, orderId, amount, currency, null);
    }

    public void trackAdjustEvent(String token, String orderId, Double amount, String currency, Map<String, String> callbackParams) {
        AdjustEvent event = new AdjustEvent(token);
        // Revenue, and with it the currency, is set only when an amount is given.
        if (amount != null) event.setRevenue(amount, currency);
        if (orderId != null) event.setOrderId(orderId);
        if (callbackParams != null) {
            for (Map.Entry<String, String> e : callbackParams.entrySet()) event.addCallbackParameter(e.getKey(), e.getValue());
        }
        Adjust.trackEvent(event);
    }

    public void trackAdjustAdRevenue(String source, double revenue, String currency, int impressionsCount, String network,
                                     String unit, String placement, Map<String, String> callbackParams) {
        AdjustAdRevenue adRevenue = new AdjustAdRevenue(source);
        adRevenue.setRevenue(revenue, currency);
        adRevenue.setAdImpressionsCount(impressionsCount);
        adRevenue.setAdRevenueNetwork(network);
        adRevenue.setAdRevenueUnit(unit);
        adRevenue.setAdRevenuePlacement(placement);
        // callbackParams is iterated with no null check, so callers must pass a map, even an empty
        // one.
        for (Map.Entry<String, String> e : callbackParams.entrySet()) adRevenue.addCallbackParameter(e.getKey(), e.getValue());
        Adjust.trackAdRevenue(adRevenue);
    }

    public void tapDBTrackEvent(String eventName, JSONObject properties) {
        // The TapDB methods below pass their arguments straight to the TapDB static calls.
        TapDB.trackEvent(eventName, properties);
    }

    public void tapDBRegisterStaticProperties(JSONObject properties) {
        TapDB.registerStaticProperties(properties);
    }

    public void tapDBUnregisterStaticProperty(String name) {
        TapDB.unregisterStaticProperty(name);
    }

    public void tapDBClearStaticProperties() {
        TapDB.clearStaticProperties();
    }

    public void tapDBDeviceUpdate(JSONObject properties) {
        TapDB.deviceUpdate(properties);
    }

    public void tapDBDeviceInitialize(JSONObject properties) {
        TapDB.deviceInitialize(properties);
    }

    public void tapDBDeviceAdd(JSONObject properties) {
        TapDB.deviceAdd(properties);
    }

    public void tapDBUserUpdate(JSONObject properties) {
        TapDB.userUpdate(properties);
    }

    public void tapDBUserInitialize(JSONObject properties) {
        TapDB.userInitialize(properties);
    }

    public void tapDBUserAdd(JSONObject properties) {
        TapDB.userAdd(properties);
    }

    /** The region the server gave at init, and the device's country and language. */
    public Map<String, String> getCountryInfo() {
        Map<String, String> info = new HashMap<>();
        // The region is whatever the last successful init stored.
        info.put("region", UserDataManager.INSTANCE.getRegion());
        // Locale country and language come from the device's default locale; country is an empty
        // string when the locale has none.
        info.put("country", Locale.getDefault().getCountry());
        info.put("language", Locale.getDefault().getLanguage());
        return info;
    }
    //endregion
}
