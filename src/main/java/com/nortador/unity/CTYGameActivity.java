/*
 * Connects the Unity game to the QuickGameManager SDK and to the AppsFlyer, Facebook, Adjust,
 * Firebase and TapDB reporting calls. Unity calls the public request methods from its own thread.
 * Calls that drive SDK screens post a Message to mHandler, and handleMessage runs the matching sdk
 * call on the main thread. Reporting calls go straight to the SDK. Results come back through the
 * inner callback classes, and each one ends in callUnityFunc. callUnityFunc sends nothing until
 * setUnityGameObjectName has named a receiver. An init result that arrives before then is parked
 * in initState and mInitMsg and replayed once. The sdk field is set in onCreate, and init only
 * starts when doInit or WaitSplash is called.
 */
package com.nortador.unity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.SkuDetails;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.ct.nhld.AppsFlyerManager;
import com.ct.nhld.QuickGameManager;
import com.ct.nhld.SDKConfig;
import com.ct.nhld.bean.QGOrderInfo;
import com.ct.nhld.bean.QGRoleInfo;
import com.ct.nhld.bean.QGUserBindInfo;
import com.ct.nhld.bean.QGUserData;
import com.ct.nhld.firebase.HWFirebaseManager;
import com.ct.nhld.listener.CallBackListener;
import com.ct.nhld.listener.LoginEventTraceListener;
import com.ct.nhld.listener.QueryGoogleSkuListener;
import com.ct.nhld.model.QGUserHolder;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.zalvorix.gamesdk.ScreenShotTool;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主Activity
 */
public class CTYGameActivity extends UnityPlayerActivity implements Handler.Callback {
    /**
     * Shared by the activity and its inner callbacks; getMeta logs under the same literal tag.
     */
    private static final String TAG = "QGUnityProxyImp";

    // handler消息码
    private static final int MSG_LOGIN = 1; // 登录
    /**
     * Every MSG_ code is a case label in the single switch of handleMessage, so values must stay
     * distinct across all groups, including 7 and 8 for user removal and the 101, 201 and 301
     * ranges.
     */
    private static final int MSG_LOGOUT = 2; // 登出
    private static final int MSG_PAY = 3; // 支付
    private static final int MSG_ROLEINFO = 4; // 角色信息
    private static final int MSG_SHARE = 5; // 分享
    private static final int MSG_USERCENTER = 6; // 用户中心

    /**
     * Each of these picks a specific login channel; the matching request method posts it and
     * handleMessage calls freeLogin, googleLogin or facebookLogin.
     */
    private static final int MSG_FREE_LOGIN = 101;
    private static final int MSG_GOOGLE_LOGIN = 102;
    private static final int MSG_FACEBOOK_LOGIN = 103;

    // this is share 分享相关
    private static final int MSG_SHARE_URL = 201;
    private static final int MSG_SHARE_IMG = 202;
    private static final int MSG_SHOW_FLOAT = 203;
    private static final int MSG_CLOSE_FLOAT = 204;
    private static final int MSG_SHARE_TIKTOK = 205;
    private static final int MSG_SHARE_TIKTOK2 = 206;
    private static final int MSG_SHARE_TIKTOK3 = 207;
    private static final int MSG_SHARE_INS = 208;

    private static final int MSG_BIND_USER = 209;  //绑定用户信息
    /**
     * The UI variant maps to sdk.UserTrash and the no-UI variant to sdk.UserTrashNoUI; both are
     * posted with no payload.
     */
    private static final int MSG_USER_REMOVE = 7;   //注销，有界面
    private static final int MSG_USER_REMOVE_NOUI = 8; //注销，无界面

    /**
     * The MSG_GO_CHAT case in handleMessage only logs.
     */
    private static final int MSG_GO_CHAT = 301;
    private static final int MSG_GOOGLE_REVIEW = 302;

    /**
     * Values for initState: an init result is parked as SUCCESS or FAILED only while no Unity
     * receiver is named; DEFAULT means nothing is waiting to be replayed.
     */
    private static final int INIT_SUCCESS = 1;
    private static final int INIT_FAILED = -1;
    private static final int INIT_DEFAULT = 0;

    /**
     * Unity object that receives every callUnityFunc message; while null or empty, all callbacks
     * to Unity are dropped with a log line.
     */
    private String gameObjectName;
    /**
     * One instance serves both sdk.setPaymentCallback in onCreate and every sdk.pay call in
     * handleMessage, so all pay results go through the same object.
     */
    private SamplePaymentCallback paymentCallback;
    /**
     * Assigned in onCreate; the request methods dereference it, and only the float requests check
     * it for null.
     */
    private QuickGameManager sdk;
    /**
     * Set by WaitSplash; when non-empty, onInitFinished also sends DoSplash to this object with
     * "1" on success or "0" on failure.
     */
    private String splashGoName = null;

    /**
     * Written only by onInitFinished when no receiver is named yet, and reset to INIT_DEFAULT by
     * setUnityGameObjectName after the replay.
     */
    private int initState = INIT_DEFAULT;
    /**
     * Failure message kept for the delayed onInitFailed replay; it is only meaningful while
     * initState is INIT_FAILED.
     */
    private String mInitMsg = "";
    /**
     * Decided once in onCreate by a class lookup; requestCustomInit and requestGoChatActivity
     * return early when it is false.
     */
    private boolean haveCustomServiceSDK;
    /**
     * Holds the user from the last successful login, set inside onLoginFinished.
     */
    private QGUserData mUserData = null;

    /**
     * Built while the activity is instantiated on the main thread, so the Handler binds to the
     * main looper and handleMessage runs there whatever thread posts to it.
     */
    Handler mHandler = new Handler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // sdk init
        sdk = QuickGameManager.getInstance();
        sdk.onCreate(this);
        sdkConfig();

        // judge the sdk if exist
        try {
            // Class.forName throws when the custom-service plugin is not packaged; the catch then
            // records false, and the customer-service callback is registered only when the class
            // exists.
            Class.forName("com.qk.plugin.customservice.QKCustomService");
            haveCustomServiceSDK = true;   //sdk已存在
            sdk.setCustomerServiceCallback(new QuickGameManager.CustomerServiceCallback() {
                @Override
                public void onCustomerServiceClicked() {
                }
            });
        } catch (Exception e) {
            // Logged before the assignment, so it shows the field's earlier value.
            Log.d(TAG, "haveCustomService " + haveCustomServiceSDK);
            haveCustomServiceSDK = false;
        }

        // Registered here, before any payment can start, so pay results that reach the SDK-level
        // listener land in the same object passed to sdk.pay.
        paymentCallback = new SamplePaymentCallback();
        //set sdk payment listener
        sdk.setPaymentCallback(paymentCallback);
    }

    //setSplashName:初始化有启动图等待
    public void WaitSplash(String goName) {
        // Stored before doInit so that onInitFinished can find the splash object when it reports
        // the result.
        this.splashGoName = goName;
        doInit();
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart");
        // SDK lifecycle hooks are forwarded ahead of the Unity player's own handling in each
        // callback.
        sdk.onStart(this);
        super.onResume();
        this.onWindowFocusChanged(true);
        super.onStart();
        // Screenshot listening is active between onStart and onStop; stopListen in onStop is its
        // counterpart, with the listener keyed to this activity.
        ScreenShotTool.Ins(this).startListen("[SDKBehaviour]", "OnMsg");
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        sdk.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        // The SDK sees the pause before the Unity player does.
        sdk.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");
        // The listener is stopped after super.onStop, so it stays active through the Unity stop
        // handling.
        sdk.onStop(this);
        super.onStop();
        ScreenShotTool.Ins(this).stopListen();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        sdk.onDestroy(this);
        super.onDestroy();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult");
        // Permission results go to the SDK first, then to the Unity activity, so both get to see
        // every request's outcome.
        sdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult");
        // Results of activities started through this activity are forwarded to the SDK before the
        // Unity activity sees them.
        sdk.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void sdkConfig() {
        // Reads a boolean manifest meta-data; a missing key or a non-boolean value yields false,
        // leaving AppsFlyer debug logging off.
        if (SDKUtils.getBooleanMetaData(this, "AF_DEBUG")) {
            AppsFlyerLib.getInstance().setDebugLog(true); // 开启af log
        }

        Log.d(TAG, "doInit");
        // Only a non-empty AF_Purchase_MORE meta-data value builds an SDKConfig; otherwise
        // setSdkConfig is never called and the SDK keeps its own configuration.
        if (!TextUtils.isEmpty(SDKUtils.getMetaData(this, SDKUtils.AF_PURCHASE_MORE))) {
            // 自定义af收入事件项
            SDKConfig config = new SDKConfig.Builder().setMoreAppsFlyerPurchaseEvent(SDKUtils.getMetaData(this, SDKUtils.AF_PURCHASE_MORE)).build();
            sdk.setSdkConfig(config);
        }

        // Each login trace event reaches Unity as {"name","msg"}. The "" + concatenation turns a
        // null msg into the text "null", so both keys are always present when put succeeds.
        sdk.setLoginEventTraceListener(new LoginEventTraceListener() {
            @Override
            public void onEvent(LoginEvent loginEvent, String msg) {
                Log.d(TAG, "LoginEventTrace=" + loginEvent.name());
                JSONObject rst = new JSONObject();
                try {
                    rst.put("name", "" + loginEvent.name());
                    rst.put("msg", "" + msg);
                } catch (Exception e) {

                }

                // Goes through callUnityFunc, so trace events raised before the receiver is named
                // are lost, not queued like the init result.
                callUnityFunc("callLoginTraceEventToGame", rst.toString());
            }
        });

    }


    public void doInit() {
        // Can be called directly or through WaitSplash; each call creates a fresh SDK callback and
        // calls sdk.init again.
        SampleSDKCallback sdkCallback = new SampleSDKCallback();
        String productCode = "";
        try {
            // substring(2) drops the first two characters of the meta value, e.g. "ab1234" becomes
            // "1234". When getMeta falls back to "1", substring(2) throws, and the catch leaves
            // productCode as "".
            String productCodeMeta = getMeta(this, "QKproductCode");
            Log.d(TAG, "QKproductCode=" + productCodeMeta);
            productCode = productCodeMeta.substring(2);
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.e(TAG, "get ProductCode exception: " + exception.getMessage());
        }

        Log.d(TAG, "productCode=" + productCode);
        // Registered before sdk.init is called. Each conversion or attribution map is serialized
        // with JSONObject and passed to Unity; failure callbacks pass the raw error text instead.
        AppsFlyerManager.setConversionListener(new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                String data = new JSONObject(conversionData).toString();
                CTYGameActivity.this.callUnityFunc("onConversionDataSuccess", data);
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                CTYGameActivity.this.callUnityFunc("onConversionDataFail", errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                String data = new JSONObject(attributionData).toString();
                CTYGameActivity.this.callUnityFunc("onAppOpenAttribution", data);
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                CTYGameActivity.this.callUnityFunc("onAttributionFailure", errorMessage);
            }
        });
        // Init Sdk
        sdk.init(this, productCode, sdkCallback);
    }


    // Login
    public void requestLogin() {
        Log.d(TAG, "requestLogin");
        // The login, logout and removal requests only post a code. The real sdk call runs later in
        // handleMessage on the main thread, so Unity may call these from any thread.
        mHandler.sendEmptyMessage(MSG_LOGIN);
    }

    public void requestFreeLogin() {
        Log.d(TAG, "requestFreeLogin");
        mHandler.sendEmptyMessage(MSG_FREE_LOGIN);
    }

    public void requestGoogleLogin() {
        Log.d(TAG, "requestGoogleLogin");
        mHandler.sendEmptyMessage(MSG_GOOGLE_LOGIN);
    }

    public void requestFacebookLogin() {
        Log.d(TAG, "requestFacebookLogin");
        mHandler.sendEmptyMessage(MSG_FACEBOOK_LOGIN);
    }

    // Logout
    public void requestLogout() {
        Log.d(TAG, "requestLogout");
        mHandler.sendEmptyMessage(MSG_LOGOUT);
    }

    public void requestUserTrash() {
        Log.d(TAG, "requestUserTrash");
        mHandler.sendEmptyMessage(MSG_USER_REMOVE);
    }
    public void requestUserTrashNoUI() {
        Log.d(TAG, "requestUserTrashNoUI");
        mHandler.sendEmptyMessage(MSG_USER_REMOVE_NOUI);
    }

    /**
     * 分享功能
     * {"serverId":"","roleId":""}
     */
    public void requestShare(String serverId, String roleId) {
        Log.d(TAG, "requestShare 1");
        // serverId and roleId travel in a String map and are read back by key in the MSG_SHARE
        // case.
        Message msg = mHandler.obtainMessage(MSG_SHARE);
        Map<String, String> params = new HashMap<>();
        params.put("serverId", serverId);
        params.put("roleId", roleId);
        msg.obj = params;
        msg.sendToTarget();
    }

    /**
     * 分享url
     */
    public void requestShareUrl(String url, String callbackObj) {
        Log.d(TAG, "requestShareUrl");
        // Only the URL is posted; the share outcome comes back through a new FacebookShareCallback
        // as onShareSuccess, onShareCancel or onShareFailed.
        Message msg = mHandler.obtainMessage(MSG_SHARE_URL);
        msg.obj = url;
        msg.sendToTarget();
    }

    /**
     * 分享图片
     */
    public void requestShareImg(String fileUrl, String callbackObj) {
        Log.d(TAG, "requestShareImg " + fileUrl);

        // The image is decoded on the calling thread before anything is posted. The string is
        // first read as a content URI. Only an IOException triggers the plain file path fallback;
        // any other exception escapes to the caller.
        Uri uriImg = Uri.parse(fileUrl);
        Bitmap img = null;
        try {
            // ImageDecoder exists from API 28 (P); older devices use the MediaStore helper.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ImageDecoder.Source source = ImageDecoder.createSource(getContentResolver(), uriImg);
                img = ImageDecoder.decodeBitmap(source);
            } else {
                img = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uriImg);
            }
        } catch (IOException e) {
            //再尝试以文件路径读取
            if (!new File(fileUrl).exists()) {
                Log.w(TAG, "requestShareImg IOException " + e.getMessage());
                return;
            }
            // decodeFile returns null for undecodable data, which the null check below catches.
            img = BitmapFactory.decodeFile(fileUrl);
        }

        // A null bitmap means nothing is posted and no onShare message is sent to Unity.
        if (img == null) {
            Log.w(TAG, "requestShareImg error: file not exist");
            return;
        }

        Message msg = mHandler.obtainMessage(MSG_SHARE_IMG);
        // The decoded Bitmap itself rides in msg.obj and is handed to facebookShareBitmap on the
        // main thread.
        msg.obj = img;
        msg.sendToTarget();
    }

    /**
     * 打开个人中心
     */
    public void requestUserCenter() {
        Log.d(TAG, "requestUserCenter");
        mHandler.sendEmptyMessage(MSG_USERCENTER);
    }

    /**
     * 显示特色功能按钮
     */
    public void requestShowFloat() {
        Log.d(TAG, "requestShowFloat");
        // Guards against calls made before onCreate has assigned sdk; in that case nothing is
        // posted.
        if (sdk == null) return;
        mHandler.sendEmptyMessage(MSG_SHOW_FLOAT);
    }

    /**
     * Function:关闭特色功能按钮
     */
    public void requestCloseFloat() {
        Log.d(TAG, "requestCloseFloat");
        if (sdk == null) return;
        mHandler.sendEmptyMessage(MSG_CLOSE_FLOAT);
    }

    /**
     * 获取用户id
     *
     * @return userId
     */
    public String getUserId_2() {
        Log.d(TAG, "getUserId");

        // Returns "" when no user is logged in; otherwise getUser is fetched a second time for the
        // uid.
        if (QuickGameManager.getInstance().getUser() == null)
            return "";

        return QuickGameManager.getInstance().getUser().getUid();
    }

    /**
     * 内购
     *
     * @param OrderSubject 订单名
     * @param ProductOrderId 游戏订单号
     * @param ExtrasParams 透传参数
     * @param Amount 金额
     * @param GoodsId 商品id
     * @param SkuType 商品类型
     * @param Currency 币种
     * @param CallBackUrl 回调地址
     * @param RoleId 角色id
     * @param RoleLevel 角色等级
     * @param RoleName 角色名
     * @param ServerName 服务区名
     * @param VipLevel 游戏vip
     */
    public void requestPay(String OrderSubject, String ProductOrderId, String ExtrasParams,
                           String Amount, String GoodsId, String SkuType,
                           String Currency, String CallBackUrl, String RoleId,
                           String RoleLevel, String RoleName, String ServerName, String VipLevel) {
        Log.d(TAG, "requestPay");

        // The order is built on the caller's thread. Double.parseDouble throws
        // NumberFormatException for input such as "" or "9,99" before any message is posted, so no
        // pay callback follows; "9.99" becomes 9.99.
        QGOrderInfo orderInfo = new QGOrderInfo();
        orderInfo.setOrderSubject(OrderSubject);
        orderInfo.setProductOrderId(ProductOrderId);
        orderInfo.setAmount(Double.parseDouble(Amount));
        orderInfo.setSuggestCurrency(Currency);
        orderInfo.setGoodsId(GoodsId);

        // Extras and callback URL are set only when non-empty, so empty strings from Unity leave
        // the order's own defaults in place.
        if(!TextUtils.isEmpty(ExtrasParams)) orderInfo.setExtrasParams(ExtrasParams);

        if (!TextUtils.isEmpty(CallBackUrl)) orderInfo.setCallbackURL(CallBackUrl);

        // 未指定商品类型时默认为inapp
        if(TextUtils.isEmpty(SkuType)){
            orderInfo.setSkuType("inapp");
        }else{
            orderInfo.setSkuType(SkuType);
        }

        QGRoleInfo roleInfo = new QGRoleInfo();
        roleInfo.setRoleId(RoleId);
        roleInfo.setRoleLevel(RoleLevel);
        roleInfo.setRoleName(RoleName);
        roleInfo.setServerName(ServerName);
        roleInfo.setVipLevel(VipLevel);

        // Both objects share one map, keyed "orderInfo" and "roleInfo", which the MSG_PAY case
        // unpacks with unchecked casts.
        Message msg = mHandler.obtainMessage(MSG_PAY);
        Map<String, Object> params = new HashMap<>();
        params.put("orderInfo", orderInfo);
        params.put("roleInfo", roleInfo);
        msg.obj = params;
        msg.sendToTarget();
    }

    /**
     * 角色上报
     *
     * @param ServerName 服务区域
     * @param ServerID 服务区Id
     * @param RoleName 角色名
     * @param RoleId 角色ID
     * @param VIPLevel 角色Vip等级
     * @param RoleLevel 角色等级
     */
    public void requestUpdateRole(String ServerName, String ServerID, String RoleName, String RoleId,
                                  String VIPLevel, String RoleLevel) {
        Log.d(TAG, "requestUpdateRole");
        QGRoleInfo roleInfo = new QGRoleInfo();
        roleInfo.setRoleId(RoleId);
        roleInfo.setRoleLevel(RoleLevel);
        roleInfo.setRoleName(RoleName);
        roleInfo.setServerName(ServerName);
        roleInfo.setVipLevel(VIPLevel);
        // Unlike the pay path, role reports also carry ServerID.
        roleInfo.setServerId(ServerID);


        Message msg = mHandler.obtainMessage(MSG_ROLEINFO);
        msg.arg1 = 0; //0是正常上报
        msg.obj = roleInfo;
        msg.sendToTarget();
    }


    /**
     * facebook上报 普通事件
     * eventParams:json
     */
    public void requestFacebookEvent(String eventName, double valueToSum, String eventParams) {
        Log.d(TAG, "facebook report:" + eventName + "," + valueToSum + "," + eventParams);
        // Called on the caller's thread, not through the handler. Empty params give an empty
        // Bundle; JSON that fails to parse also gives an empty Bundle, since jsonStr2Bundle
        // swallows the error.
        sdk.logEvent(eventName, valueToSum, SDKUtils.jsonStr2Bundle(eventParams));
    }


    /**
     * 给facebook上报 发起结账
     *
     * @param contentName 商品名
     * @param contentId 单品Id
     * @param contentType 商品类型
     * @param numItems numItems
     * @param paymentInfoAvailable paymentInfoAvailable
     * @param currency 货币代码,如：USD
     * @param valueToSum 总价
     */
    public void requestFacebookInitiatedCheckout(String contentName, String contentId,
                                                 String contentType, int numItems,
                                                 boolean paymentInfoAvailable, String currency,
                                                 double valueToSum) {
        Log.d(TAG, "facebook requestFacebookInitiatedCheckout report  :" + contentId +
                "," + currency + "," + valueToSum);
        // Forwarded as-is with no parsing, so the typed arguments from Unity reach the SDK
        // unchanged.
        sdk.logInitiateCheckoutEvent(contentName, contentId, contentType, numItems,
                paymentInfoAvailable, currency, valueToSum);
    }

    /**
     * 给facebook上报 支付
     */
    public void requestFacebookPurchase(double purchaseAmount, String currency, String eventParams) {
        Log.d(TAG, "facebook purchase report:" + purchaseAmount + "," + currency + "," + eventParams);
        // Purchase params go through jsonStr2Bundle, so the type rules of that helper decide how
        // each value is reported.
        sdk.logFbPurchase(purchaseAmount, currency, SDKUtils.jsonStr2Bundle(eventParams));
    }

    /**
     * 给AppsFlyer上报
     */
    public void requestAppsFlyerEvent(String eventName, String eventParams) {
        Log.d(TAG, "af report:" + eventName + "," + eventParams);
        // jsonStr2Map keeps each JSON value's own type, unlike the Adjust calls that stringify
        // every value.
        sdk.appsFlyerEvent(eventName, SDKUtils.jsonStr2Map(eventParams));
    }

    /**
     * 给Adjust上报普通事件
     */
    public void requestAdjustEvent(String eventToken) {
        Log.d(TAG, "adj report:" + eventToken);
        sdk.trackAdjustEvent(eventToken);
    }

    /**
     * 给Adjust上报普通事件，带额外参数
     */
    public void requestAdjustEvent(String eventToken,String callbackParams) {
        Log.d(TAG, "adj report:" + eventToken);
        // Callback params are flattened so every value is a string, e.g. {"lvl":3} becomes "3".
        sdk.trackAdjustEvent(eventToken,SDKUtils.jsonStr2StringMap(callbackParams));
    }

    public void requestShareToTikTok(String image){
        Log.d(TAG, "requestShareToTikTok:" + image);
        Message msg = mHandler.obtainMessage(MSG_SHARE_TIKTOK);
        // A single image path is posted; the MSG_SHARE_TIKTOK case catches and logs any SDK
        // exception.
        msg.obj = image;
        msg.sendToTarget();
    }

    public void requestShareToTikTok2(String images){
        Log.d(TAG, "requestShareToTikTok2:" + images);
        Message msg = mHandler.obtainMessage(MSG_SHARE_TIKTOK2);
        // The whole comma-separated string is posted and only split in the handler, e.g.
        // "a.png,b.png" becomes two paths.
        msg.obj = images;
        msg.sendToTarget();
    }

    public void requestShareToTikTokVideo(String path){
        Log.d(TAG, "requestShareToTikTokVideo:" + path);
        Message msg = mHandler.obtainMessage(MSG_SHARE_TIKTOK3);
        msg.obj = path;
        msg.sendToTarget();
    }

    public void requestShareToIns(String image){
        Log.d(TAG, "requestShareToIns:" + image);
        Message msg = mHandler.obtainMessage(MSG_SHARE_INS);
        msg.obj = image;
        msg.sendToTarget();
    }

    public void doBindUObj(String s) {
    }

    public void requestBindUser(String bindType){
        Log.d(TAG, "requestBindUser:" + bindType);
        Message msg = mHandler.obtainMessage(MSG_BIND_USER);
        // The handler installs a new BindUnbindUserCallback before each bindUser, so the latest
        // request's callback is the one registered.
        msg.obj = bindType;
        msg.sendToTarget();
    }
     /**
     * 给Adjust上报支付事件
     */
    public void requestAdjustEvent(String eventToken, String orderId, String amount, String currency) {
        Log.d(TAG, "adj report pay event:" + eventToken);
        // amount is parsed on the caller's thread; a non-numeric string throws here and nothing
        // reaches Adjust.
        sdk.trackAdjustEvent(eventToken, orderId, Double.parseDouble(amount), currency);
    }

    /**
     * 给Adjust上报支付事件,带额外参数
     */
    public void requestAdjustEvent(String eventToken, String orderId, String amount, String currency,String callbackParams) {
        Log.d(TAG, "adj report pay event:" + eventToken);
        sdk.trackAdjustEvent(eventToken, orderId, Double.parseDouble(amount), currency,SDKUtils.jsonStr2StringMap(callbackParams));
    }


    public void requestAdjustAdRevenue(String source,String revenue,String currency,int impressionsCount,String revenueNetwork,String revenueUnit,String adRevenuePlacement,String callbackParams){
        Log.d(TAG, "adj report AdRevenue:" + source);
        Log.d(TAG, "adj report impressionsCount:" + impressionsCount);
        Log.d(TAG, "adj report adRevenuePlacement:" + adRevenuePlacement);
        Log.d(TAG, "adj report callbackParams:" + callbackParams);
        // revenue is parsed like amount above, and callbackParams are flattened to strings by
        // jsonStr2StringMap.
        sdk.trackAdjustAdRevenue(source, Double.parseDouble(revenue), currency,impressionsCount ,revenueNetwork,revenueUnit,adRevenuePlacement,SDKUtils.jsonStr2StringMap(callbackParams));
    }

    /**
     * 给firebase上报事件
     *
     * @param eventName 事件名称，如：Event_CharacterCreated
     * @param eventParams 事件参数json,如：
    {
        "CharacterId": "10013534",
            "CharacterNickName": "01",
            "CharacterRole": "1",
            "GameServerId": "1",
            "IsFirstTime": "1"
    }
     */
    public void requestFirebaseEvent(String eventName, String eventParams) {
        Log.d(TAG, "firebase report:" + eventName + "," + eventParams);
        // Goes to the Firebase manager singleton directly instead of through the sdk field, with
        // params converted by jsonStr2Bundle.
        HWFirebaseManager.getInstance().logCustomEvent(eventName, SDKUtils.jsonStr2Bundle(eventParams));
    }

    /**
     * 根据googleSkuId列表查询GoogleSkuDetails
     */
    public void requestQueryGoogleSku(String skuIdsStr) {
        Log.d(TAG, "requestQueryGoogleSkuDetail " + skuIdsStr);
        // An empty id string gets an immediate "" reply, the same reply an empty or null SDK
        // result gets, so Unity cannot tell the two apart.
        if (TextUtils.isEmpty(skuIdsStr)) {
            callUnityFunc("onQueryGoogleSkuResult", "");
            return;
        }

        // Ids are split on commas without trimming, e.g. "sku_a, sku_b" yields "sku_a" and "
        // sku_b".
        List<String> idStrList = Arrays.asList(skuIdsStr.split(","));

        sdk.queryGoogleSku(idStrList, new QueryGoogleSkuListener() {
            @Override
            public void onResult(List<SkuDetails> skuDetailsList) {
                if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                    callUnityFunc("onQueryGoogleSkuResult", "");
                    return;
                }

                JSONArray result = new JSONArray();

                for (SkuDetails skuDetails : skuDetailsList) {
                    // getOriginalJson returns a String, so the array holds escaped JSON strings
                    // rather than nested objects, and Unity must parse each element again.
                    result.put(skuDetails.getOriginalJson());
                }

                callUnityFunc("onQueryGoogleSkuResult", result.toString());
            }
        });
    }

    /**
     * @return appsflyer id
     */
    public String requestAppsFlyerId() {
        // Returned synchronously to the Unity caller rather than through callUnityFunc.
        return sdk.getAppsFlyerId(this);
    }

    /**
     *
     * @return 国家信息json
     */
    public String requestCountryInfo() {
        return new JSONObject(sdk.getCountryInfo()).toString();
    }

    /**
     TapDB 事件
     @param  eventName 事件名称
     @param  properties 事件的附加信息
     */
    public void requestTapDBTrackEvent(String eventName, String properties) {
        Log.d(TAG, "requestTapDBTrackEvent " + eventName + " / " + properties);

        try {
            JSONObject target = new JSONObject();
            // Empty properties send an empty object. Malformed JSON throws into the catch, which
            // still tracks the event but with null properties.
            if (!TextUtils.isEmpty(properties)) {
                target = new JSONObject(properties);
            }
            sdk.tapDBTrackEvent(eventName, target);
        } catch (Exception e) {
            sdk.tapDBTrackEvent(eventName, null);
        }
    }

    /**
     * 注册一组上传到 SDK 的设备属性
     @param  properties 属性信息
     */
    public void requestTapDBRegisterStaticProperties(String properties) {
        try {
            // Null or malformed properties throw inside the try, are logged as a warning, and
            // nothing reaches TapDB; the other TapDB property methods below follow the same rule.
            sdk.tapDBRegisterStaticProperties(new JSONObject(properties));
        } catch (Exception e) {
            Log.w(TAG, "requestTapDBRegisterStaticProperties " + e.getMessage());
        }
    }
    /**
     * 取消注册一组上传到 SDK 的设备属性
     @param  propertyName 属性名称
     */
    public void requestTapDBUnregisterStaticProperty(String propertyName) {
        sdk.tapDBUnregisterStaticProperty(propertyName);
    }
    /**
     * 清除上传到 SDK 的设备属性
     */
    public void requestTapDBClearStaticProperties() {
        sdk.tapDBClearStaticProperties();
    }

    public void requestTapDBDeviceUpdate(String properties) {
        try {
            sdk.tapDBDeviceUpdate(new JSONObject(properties));
        } catch (Exception e) {
            Log.w(TAG, "tapDBDeviceUpdate " + e.getMessage());
        }
    }

    public void requestTapDBDeviceInitialize(String properties) {
        try {
            sdk.tapDBDeviceInitialize(new JSONObject(properties));
        } catch (Exception e) {
            Log.w(TAG, "tapDBDeviceInitialize " + e.getMessage());
        }
    }
    public void requestTapDBDeviceAdd(String properties) {
        try {
            sdk.tapDBDeviceAdd(new JSONObject(properties));
        } catch (Exception e) {
            Log.w(TAG, "tapDBDeviceAdd " + e.getMessage());
        }
    }

    public void requestTapDBUserUpdate(String properties) {
        try {
            sdk.tapDBUserUpdate(new JSONObject(properties));
        } catch (Exception e) {
            Log.w(TAG, "tapDBUserUpdate " + e.getMessage());
        }
    }

    /**
     * 上报 单机游戏的订单关闭
     * @param  sdkOrderId sdk 内部订单号
     */
    public void requestSingleGameOrderFinish(String sdkOrderId) {
        Log.d(TAG, "singleGameOrderFinish:" + sdkOrderId);

        // The call is moved to the UI thread; runOnUiThread runs it at once when the caller is
        // already on that thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.singleGameOrderFinish(sdkOrderId);
            }
        });
    }

    /**
     * 更新或者初始化用户属性
     @param  properties 属性信息
     */
    public void requestTapDBUserInitialize(String properties) {
        try {
            sdk.tapDBUserInitialize(new JSONObject(properties));
        } catch (Exception e) {
            Log.w(TAG, "tapDBUserInitialize " + e.getMessage());
        }
    }

    public void hideAutoLoginWaiting() {
    }

    public void hideUserCenterLogout() {
    }

    public void requestAdjustId() {
    }

    /////////////////////////////////////custom service ////////////////////////////
    public void requestCustomInit(String openURL, String uid, String username, String roleid, String rolename, String servername, String viplevel, String channel, String playerNickName, String noticeString) {
        // Returns early when the plugin class was not found in onCreate; when it is present, only
        // a log line follows.
        if (!haveCustomServiceSDK) {
            Log.d(TAG, "not found custom service sdk");
            return;
        }
        Log.d(TAG, "requestCustomInit");
    }

    public void requestGoChatActivity() {
        if (!haveCustomServiceSDK) {
            Log.d(TAG, "not found custom service sdk");
            return;
        }

        Log.d(TAG, "requestGoChatActivity");
        // Posted to the handler, whose MSG_GO_CHAT case only logs.
        mHandler.obtainMessage(MSG_GO_CHAT).sendToTarget();


    }

    //google 商店评分
    public void requestOpenReview() {
        Log.d(TAG, "requestOpenReview");
        // The review flow runs on the main thread, and Unity hears back as oNOpenReviewFinish with
        // an empty argument when it finishes.
        mHandler.obtainMessage(MSG_GOOGLE_REVIEW).sendToTarget();
    }

    // 仅校验json格式
    public void requestTDSetSuperProperties(String json) {
        // The TD methods only try to parse the JSON and log a parse failure; nothing is forwarded
        // anywhere.
        try {
            new JSONObject(json);
        } catch (Exception e) {
            Log.w(TAG, "requestTDSetSuperProperties " + e.getMessage());
        }
    }

    // 仅校验json格式
    public void requestTDTrack(String eventName, String json) {
        try {
            new JSONObject(json);
        } catch (Exception e) {
            Log.w(TAG, "requestTDTrack " + e.getMessage());
        }
    }

    // 仅校验json格式
    public void requestTDUserSet(String json) {
        try {
            new JSONObject(json);
        } catch (Exception e) {
            Log.w(TAG, "requestTDUserSet " + e.getMessage());
        }
    }

    public void requestTDLogin(String identification) {

    }

    public void requestTDEnableAutoTrack(int i) {

    }

    public void requestTapDBUserAdd(String properties) {
        try {
            sdk.tapDBUserAdd(new JSONObject(properties));
        } catch (Exception e) {
            Log.w(TAG, "tapDBUserAdd " + e.getMessage());
        }
    }

    public void requestShareImage(String imageUrl) {
        Log.d(TAG, "requestShareImage " + imageUrl);
        // System sharing is run on the UI thread with this activity as the context; no result is
        // sent back to Unity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.shareImageBySystem(CTYGameActivity.this, imageUrl);
            }
        });
    }

    public void requestShareVideo(String path) {
        Log.d(TAG, "requestShareVideo " + path);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.shareVideoBySystem(CTYGameActivity.this, path);
            }
        });
    }

    /////////////////////////////////////////////////////////////////////////////////////// call back

    /**
     * 设置当前接收回调的unity对象名称,并补发设置前已完成的初始化结果
     *
     * @param gameObjectName Unity对象名称
     */
    public void setUnityGameObjectName(String gameObjectName) {
        // Assigned before the switch because callUnityFunc drops messages while the name is empty.
        // Example: init fails with "timeout" before this call, so this call sends onInitFailed
        // {"msg":"timeout"}.
        this.gameObjectName = gameObjectName;
        Log.d(TAG, "gameObjectName=" + this.gameObjectName);

        switch (initState) {
            case INIT_FAILED:
                Log.d(TAG, "onInitFailed");
                JSONObject msg = new JSONObject();
                try {
                    msg.put("msg", mInitMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                callUnityFunc("onInitFailed", msg.toString());
                break;
            case INIT_SUCCESS:
                Log.d(TAG, "onInitSuccess");
                callUnityFunc("onInitSuccess", new JSONObject().toString());
                break;
            default:
                break;
        }

        // Reset after the replay so that a later rename does not deliver the same init result
        // again.
        initState = INIT_DEFAULT;
    }

    /**
     * 调用Unity公共类,接收回调信息
     *
     * @param methodName unity方法名称
     * @param args 参数类型
     */
    public void callUnityFunc(String methodName, String args) {
        // Every callback path ends here, so an unset receiver silently drops the message after a
        // log line.
        if (TextUtils.isEmpty(gameObjectName)) {
            Log.d(TAG, "gameObject is null, please set gameObject first");
            return;
        }
        Log.d(TAG, "callUnityFunc " + methodName);
        // 登录结果含用户token,不写入日志
        if (!TextUtils.isEmpty(args) && !"onLoginSuccess".equals(methodName)) {
            Log.d(TAG, "callUnityFunc param " + args);
        }
        // args may be empty; only gameObjectName is checked, so calls such as the share callbacks
        // still send "".
        UnityPlayer.UnitySendMessage(gameObjectName, methodName, args);
    }

    /**
     * activity sdk 操作调用
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Runs on the main looper. Each case unpacks msg.obj in the shape its request method built
        // it, so the casts here must match those methods.
        Map<String, Object> params;
        Map<String, String> paramsStr;
        switch (msg.what) {
            case MSG_LOGIN:
                Log.d(TAG, "login");
                // Results of every login variant arrive in SampleSDKCallback.onLoginFinished.
                sdk.login(this);
                break;
            case MSG_LOGOUT:
                Log.d(TAG, "logout");
                sdk.logout(this);
                break;
            case MSG_PAY:
                Log.d(TAG, "pay");
                // Unchecked cast matching the map built in requestPay; both entries are always put
                // there.
                params = (Map<String, Object>) msg.obj;
                QGOrderInfo orderInfo = (QGOrderInfo) params.get("orderInfo");
                QGRoleInfo roleInfo = (QGRoleInfo) params.get("roleInfo");
                sdk.pay(this, orderInfo, roleInfo, paymentCallback);

                break;
            case MSG_ROLEINFO:
                Log.d(TAG, "update role info");
                sdk.submitRoleInfo((QGRoleInfo) msg.obj);
                break;

            case MSG_FREE_LOGIN:
                Log.d(TAG, "freeLogin");
                sdk.freeLogin(this, true);
                break;
            case MSG_GOOGLE_LOGIN:
                Log.d(TAG, "googleLogin");
                sdk.googleLogin(this);
                break;
            case MSG_FACEBOOK_LOGIN:
                Log.d(TAG, "facebookLogin");
                sdk.facebookLogin(this);
                break;

            case MSG_USERCENTER:
                sdk.enterUserCenter(this);
                break;

            case MSG_SHARE:
                paramsStr = (Map<String, String>) msg.obj;
                sdk.callFacebookSharePost(this, paramsStr.get("serverId"), paramsStr.get("roleId"));
                break;
            case MSG_SHARE_URL:
                sdk.facebookSharePost(this, (String) msg.obj, new FacebookShareCallback());
                break;
            case MSG_SHARE_IMG:
                sdk.facebookShareBitmap(this, (Bitmap) msg.obj, new FacebookShareCallback());
                break;

            case MSG_SHOW_FLOAT:
                //显示特色功能按钮
                Log.d(TAG, "show float");
                sdk.showFloatView(this);
                break;
            case MSG_CLOSE_FLOAT:
                //关闭特色功能按钮
                Log.d(TAG, "close float");
                sdk.closeFloatView(this);
                break;
            case MSG_GO_CHAT:
                Log.d(TAG, "MSG_GO_CHAT");
                break;
            case MSG_GOOGLE_REVIEW:
                // The listener fires callUnityFunc when the review flow ends, whatever its
                // outcome.
                sdk.openReview(this, new CallBackListener() {
                    @Override
                    public void onFinish() {
                        callUnityFunc("oNOpenReviewFinish","");
                    }
                });

                break;
            case MSG_USER_REMOVE:
                Log.d(TAG, "UserTrash");
                sdk.UserTrash(this);
                break;
            case MSG_USER_REMOVE_NOUI:
                Log.d(TAG, "UserTrash");
                sdk.UserTrashNoUI(this);
                break;

            // Each third-party share case catches its own exceptions so a failing share only logs;
            // no failure message is sent to Unity.
            case MSG_SHARE_TIKTOK:
                try {
                    sdk.shareToTikTok(this, (String) msg.obj);
                } catch (Exception e) {
                    Log.e(TAG, "shareToTikTok " + e.getMessage());
                }
                break;
            case MSG_SHARE_TIKTOK2:
                try {
                    // Arrays.asList gives a fixed-size view, so it is copied into an ArrayList
                    // before being passed to shareToTikTok.
                    List<String> sharePaths = Arrays.asList(((String) msg.obj).split(","));
                    sdk.shareToTikTok(this, new ArrayList<>(sharePaths));
                } catch (Exception e) {
                    Log.e(TAG, "shareToTikTok " + e.getMessage());
                }
                break;

             case MSG_SHARE_INS:
                try {
                    sdk.shareToInstagram(this, (String) msg.obj);
                } catch (Exception e) {
                    Log.e(TAG, "shareToInstagram " + e.getMessage());
                }
                break;
            case MSG_SHARE_TIKTOK3:
                try {
                    sdk.shareVideoToTiktok(this, (String) msg.obj);
                } catch (Exception e) {
                    Log.e(TAG, "shareToTikTok " + e.getMessage());
                }
                break;
            case MSG_BIND_USER:
                try {
                    // A new bind callback replaces any earlier one right before the bind starts.
                    sdk.setUserBindCallback(new BindUnbindUserCallback());
                    sdk.bindUser((String) msg.obj);
                } catch (Exception e) {
                    Log.e(TAG, "bindUser " + e.getMessage());
                }
                break;
        }
        // Returning false lets Handler fall through to its own handleMessage, which in a plain
        // Handler does nothing.
        return false;
    }

    /**
     * Returns "1" when the manifest has no meta-data or the lookup throws. Otherwise it returns
     * Bundle.getString, which is null for a missing key or a non-string value such as an integer.
     * SDKUtils.getMetaData instead stringifies any type and returns "".
     */
    public String getMeta(Context appCon, String metaKey) {
        String value = "1";

        try {
            ApplicationInfo appInfo = appCon.getPackageManager().getApplicationInfo(appCon.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                value = appInfo.metaData.getString(metaKey);
                if (!TextUtils.isEmpty(value)) {
                    Log.d("QGUnityProxyImp", "" + value);
                }
            } else {
                Log.d("QGUnityProxyImp", "codeErro");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    ///////////////////////////////////////////////////////////////////////////////////////callback

    private class SampleSDKCallback implements QuickGameManager.SDKCallback {

        @Override
        public void onLoginFinished(QGUserData user, QGUserHolder loginState) {
            Log.d(TAG, "onLoginFinished");
            // Only SUCCESS stores mUserData and builds the user JSON. CANCEL and every other state
            // code both send onLoginFailed with loginState.toString(), differing only in the log
            // line.
            if (loginState.getStateCode() == QGUserHolder.SUCCESS) {
                Log.d(TAG, "LOGIN_SUCCESS>uid:" + user.getUid());

                JSONObject loginSuccess = new JSONObject();
                try {
                    mUserData = user;
                    loginSuccess.put("userName", user.getUserName());
                    loginSuccess.put("userId", user.getUid());
                    // The token is part of this payload; callUnityFunc skips logging args for
                    // onLoginSuccess for that reason.
                    loginSuccess.put("userToken", user.getToken());
                    loginSuccess.put("openType", user.getOpenType());
                    loginSuccess.put("isGuest", user.isGuest());
                    loginSuccess.put("msg", "success");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callUnityFunc("onLoginSuccess", loginSuccess.toString());
            } else if (loginState.getStateCode() == QGUserHolder.CANCEL) {
                Log.d(TAG, "onLoginCancel");
                callUnityFunc("onLoginFailed", loginState.toString());
            } else {
                Log.d(TAG, "onLoginFailed");
                callUnityFunc("onLoginFailed", loginState.toString());
            }
        }

        @Override
        public void onLogout() {
            Log.d(TAG, "onLogoutSuccess");
            callUnityFunc("onLogoutSuccess", "success");
        }

        @Override
        public void onGooglePlaySub(String productId, String orderId, boolean isInApp, boolean isNewSubs) {
            Log.d(TAG, "google 订阅 回调");
            JSONObject subs = new JSONObject();

            // Only productId and orderId reach Unity as onSubsSkuCallback.
            try {
                subs.put("productId", productId);
                subs.put("orderId", orderId);
                callUnityFunc("onSubsSkuCallback", subs.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onInitFinished(boolean status, String msg) {
            // On either outcome the result is sent at once if Unity has named a receiver,
            // otherwise parked for setUnityGameObjectName. The splash notification is sent
            // independently of that choice.
            if (status) {
                Log.d(TAG, "channelId:" + sdk.getChannelId() + "INIT_SUCCESS->");
                if (!TextUtils.isEmpty(gameObjectName)) {
                    callUnityFunc("onInitSuccess", new JSONObject().toString());
                } else {
                    // Parked here; setUnityGameObjectName replays it as onInitSuccess with an
                    // empty JSON object.
                    initState = INIT_SUCCESS;
                }

                if(!TextUtils.isEmpty(splashGoName)){
                    UnityPlayer.UnitySendMessage(splashGoName,"DoSplash","1");
                }
            } else {
                Log.d(TAG, "INIT_FAILED->" + msg);
                if (!TextUtils.isEmpty(gameObjectName)) {
                    JSONObject message = new JSONObject();
                    try {
                        message.put("msg", msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    callUnityFunc("onInitFailed", message.toString());
                } else {
                    // Message and state are parked together so the replay can rebuild the same
                    // {"msg": ...} payload.
                    mInitMsg = msg;
                    initState = INIT_FAILED;
                }

                if(!TextUtils.isEmpty(splashGoName)){
                    UnityPlayer.UnitySendMessage(splashGoName,"DoSplash","0");
                }
            }
        }
    }

    //支付回调接口
    class SamplePaymentCallback implements QuickGameManager.QGPaymentCallback {

        @Override
        public void onPaySuccess(String productOrderId, String orderId, String skuId, String extrasParams) {
            Log.d(TAG, "onPaySuccess");

            JSONObject msg = new JSONObject();
            try {
                msg.put("orderId", productOrderId);
                msg.put("orderNo", orderId);
                msg.put("extraParam", extrasParams);
            } catch (Exception e) {

            }
            callUnityFunc("onPaySuccess", msg.toString());
        }

        @Override
        public void onPayFailed(String productOrderId, String orderId, String extrasParams) {
            Log.d(TAG, "onPayFailed");
            JSONObject msg = new JSONObject();
            try {
                // The "" + prefix turns a null productOrderId into the text "null", so the key
                // stays; orderNo and extraParam are still dropped when null.
                msg.put("orderId", "" + productOrderId);
                msg.put("orderNo", orderId);
                msg.put("extraParam", extrasParams);
            } catch (Exception e) {
            }
            callUnityFunc("onPayFailed", msg.toString());
        }

        @Override
        public void onPayCancel(String productOrderId, String orderId, String extrasParams) {
            Log.d(TAG, "onPayCancel");
            JSONObject msg = new JSONObject();
            try {
                // Every value is prefixed with "", so cancel payloads always carry all three keys,
                // using "null" for missing values.
                msg.put("orderId", "" + productOrderId);
                msg.put("extraParam", "" + extrasParams);
                msg.put("orderNo", "" + orderId);
            } catch (Exception e) {
            }
            callUnityFunc("onPayCancel", msg.toString());
        }
    }

    private class FacebookShareCallback implements FacebookCallback<Sharer.Result> {

        @Override
        public void onSuccess(Sharer.Result sharerResult) {
            // The share results carry no details; Unity only learns which of the three outcomes
            // occurred.
            callUnityFunc("onShareSuccess", "");
        }

        @Override
        public void onCancel() {
            callUnityFunc("onShareCancel", "");
        }

        @Override
        public void onError(FacebookException error) {
            callUnityFunc("onShareFailed", "");
        }
    }

    private class BindUnbindUserCallback extends QuickGameManager.QGUserBindCallback {

        @Override
        public void onBindInfoChanged(String openType, boolean success, QGUserBindInfo bindInfo) {
            // On success and on failure alike the result goes to Unity, under the names
            // onBindSuccess and onBindFailed.
            if (success) {
                // The bind info's text goes to Unity in both cases.
                callUnityFunc("onBindSuccess", bindInfo.toString());
            } else {
                callUnityFunc("onBindFailed", bindInfo.toString());
            }
        }

        @Override
        public void onexitUserCenter() {

        }
    }

    /**
     * sdk通用组件
     */
    public static class SDKUtils {
        /**
         * Static helpers for reading manifest meta-data and converting JSON strings into the
         * Bundle and Map shapes the SDK calls take.
         */
        private static String TAG = "SdkUtils";
        public static final String AF_PURCHASE_MORE = "AF_Purchase_MORE";

        /**
         * 获取Mete中字符型信息
         */
        public static String getMetaData(Context context, String dataName) {
            // Any value type is stringified with + "", e.g. an integer 5 becomes "5" and a boolean
            // becomes "true". A missing key, missing meta-data or an exception all return "".
            try {
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (ai.metaData != null) {
                    if (ai.metaData.containsKey(dataName)) {
                        String srcInfo = ai.metaData.get(dataName) + "";
                        Log.d("SDKUtils", "meta " + dataName + ":" + srcInfo);
                        return srcInfo;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "getMetaData Exception " + e.getMessage());
            }
            return "";
        }

        /**
         * 获取mete中int类型数据
         */
        public static int getIntMetaData(Context context, String dataName) {
            // Returns -1 when the key is absent. A present key holding a non-int value makes
            // Bundle.getInt return its default of 0.
            try {
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (ai.metaData != null) {
                    if (ai.metaData.containsKey(dataName)) {
                        final int value = ai.metaData.getInt(dataName);
                        Log.d("SDKUtils", "metaData is:" + value);
                        return value;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "getIntMetaData Exception " + e.getMessage());
            }
            return -1;
        }

        /**
         * 获取mete中boolean类型数据
         */
        public static boolean getBooleanMetaData(Context context, String dataName) {
            // Absent keys return false. A present key holding a non-boolean value makes
            // Bundle.getBoolean return its default, also false.
            try {
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (ai.metaData != null) {
                    if (ai.metaData.containsKey(dataName)) {
                        boolean value = ai.metaData.getBoolean(dataName);
                        Log.d("SDKUtils", "metaData " + dataName + " is:" + value);
                        return value;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "getBooleanMetaData Exception " + e.getMessage());
            }
            return false;
        }

        /**
         * 将json格式字符串 换成 bundle
         * @param data json格式字符串
         * @return 转换后的bundle对象
         */
        static Bundle jsonStr2Bundle(String data) {
            // Android's JSON parser yields Integer, Long or Double for numbers, so those keep
            // numeric types. Booleans, nested objects, arrays and JSON null fall to the last
            // branch as text. Example: {"a":1,"b":true} gives int a=1 and string b="true".
            Bundle bundle = new Bundle();
            if (TextUtils.isEmpty(data)) {
                return bundle;
            }
            try {
                JSONObject main = new JSONObject(data);
                for (Iterator<String> iter = main.keys(); iter.hasNext(); ) {
                    String key = iter.next();
                    Object value = main.get(key);
                    if (value instanceof String) {
                        bundle.putString(key, (String) value);
                    } else if (value instanceof Long) {
                        bundle.putLong(key, (Long) value);
                    } else if (value instanceof Integer) {
                        bundle.putInt(key, (Integer) value);
                    } else if (value instanceof Double) {
                        bundle.putDouble(key, (Double) value);
                    } else if (value instanceof Float) {
                        bundle.putFloat(key, (Float) value);
                    } else {
                        bundle.putString(key, value.toString());
                    }
                }
            } catch (Exception e) {
            }

            return bundle;
        }

        /**
         * 将json格式字符串 换成 map
         * @param data json格式字符串
         * @return 转换后的map对象
         */
        static Map<String, Object> jsonStr2Map(String data) {
            // Values keep their parsed types, so nested objects stay JSONObject or JSONArray and
            // JSON null stays JSONObject.NULL; malformed input gives an empty map.
            Map<String, Object> dataMap = new HashMap<>();

            if (TextUtils.isEmpty(data)) {
                return dataMap;
            }

            try {
                JSONObject main = new JSONObject(data);
                for (Iterator<String> iter = main.keys(); iter.hasNext(); ) {
                    String key = iter.next();
                    Object value = main.get(key);
                    dataMap.put(key, value);
                }
            } catch (Exception e) {
            }

            return dataMap;
        }

        /**
         * 将json格式字符串 换成 string map
         * @param data json格式字符串
         * @return 转换后的map对象
         */
        static Map<String, String> jsonStr2StringMap(String data) {
            // Every value is flattened with toString, e.g. 2.5 becomes "2.5" and null becomes
            // "null"; malformed input gives an empty map.
            Map<String, String> dataMap = new HashMap<>();

            if (TextUtils.isEmpty(data)) {
                return dataMap;
            }

            try {
                JSONObject main = new JSONObject(data);
                for (Iterator<String> iter = main.keys(); iter.hasNext(); ) {
                    String key = iter.next();
                    String value = main.get(key).toString();
                    dataMap.put(key, value);
                }
            } catch (Exception e) {
            }

            return dataMap;
        }
    }

}
