/*
 * Shared store for SDK callbacks and listeners, which other code sets and reads. A property with a
 * custom getter never returns null to its reader even though its backing field is nullable, and
 * assigning null restores the default. Each default is built anew on every read, so two reads give
 * different instances and the default keeps no state.
 */
package com.torrelia.auth

import com.ct.nhld.QuickGameManager
import com.ct.nhld.bean.QGUserData
import com.ct.nhld.firebase.HWFirebaseCallback
import com.ct.nhld.listener.BindFailedListener
import com.ct.nhld.listener.CheckThirdLoginListener
import com.ct.nhld.listener.GooglePreRegisterListener
import com.ct.nhld.listener.GooglePurchaseCallback
import com.ct.nhld.listener.LoginEventTraceListener
import com.ct.nhld.listener.NetworkConnectListener
import com.ct.nhld.listener.SwitchAccountEventTraceListener
import com.ct.nhld.listener.SwitchAccountListener
import com.ct.nhld.model.QGUserHolder
import com.google.firebase.messaging.RemoteMessage

// Holds the SDK callbacks; most getters fall back to a no-op implementation when nothing is set.
object CallbackRegistry {
    /**
     * The default ignores init, login, logout and subscription events, so notifying before any
     * callback is registered does nothing.
     */
    var sdkCallback: QuickGameManager.SDKCallback? = null
        get() = field ?: object : QuickGameManager.SDKCallback {
            override fun onInitFinished(success: Boolean, msg: String) {}

            override fun onLoginFinished(user: QGUserData?, loginState: QGUserHolder?) {}

            override fun onLogout() {}

            override fun onGooglePlaySub(
                productId: String?,
                orderId: String?,
                isInApp: Boolean,
                isNewSubs: Boolean
            ) {
            }
        }
    /**
     * Falls back to a newly constructed QGUserBindCallback instead of an anonymous object, so its
     * behavior is that class's own.
     */
    var qgUserBindCallback: QuickGameManager.QGUserBindCallback? = null
        get() = field ?: QuickGameManager.QGUserBindCallback()
    /**
     * Without a registered callback, payment success, failure and cancel results are dropped
     * silently.
     */
    var paymentCallback: QuickGameManager.QGPaymentCallback? = null
        get() = field ?: object : QuickGameManager.QGPaymentCallback {
            override fun onPaySuccess(
                productOrderId: String?,
                orderId: String?,
                skuId: String?,
                extrasParams: String?
            ) {
            }

            override fun onPayFailed(productOrderId: String?, orderId: String?, msg: String?) {}

            override fun onPayCancel(productOrderId: String?, orderId: String?, extrasParams: String?) {}
        }
    /**
     * Both trace listeners default to lambdas that ignore their two arguments.
     */
    var loginEventTraceListener: LoginEventTraceListener? = null
        get() = field ?: LoginEventTraceListener { _, _ -> }

    var switchAccountEventTraceListener: SwitchAccountEventTraceListener? = null
        get() = field ?: SwitchAccountEventTraceListener { _, _ -> }

    /**
     * The default ignores switch success, cancellation and failure.
     */
    var switchAccountListener: SwitchAccountListener? = null
        get() = field ?: object : SwitchAccountListener {
            override fun onSwitchSuccess(userData: QGUserData) {}

            override fun onSwitchCancelled() {}

            override fun onSwitchFailure(errorCode: Int, errorMessage: String) {}
        }
    var bindFailedListener: BindFailedListener? = null
        get() = field ?: BindFailedListener { _, _ -> }
    /**
     * There is no default here or for googlePreRegisterListener: these read as null until set, so
     * readers must handle null.
     */
    var networkConnectListener: NetworkConnectListener? = null
    var checkThirdLoginListener: CheckThirdLoginListener? = null
    /**
     * The default ignores pushed messages and token results.
     */
    var hwFirebaseCallback: HWFirebaseCallback? = null
        get() = field ?: object : HWFirebaseCallback {
            override fun onMessageReceived(message: RemoteMessage?) {}

            override fun onNewToken(token: String?) {}

            override fun onGetToken(success: Boolean, token: String?) {}
        }
    var googlePreRegisterListener: GooglePreRegisterListener? = null
    /**
     * The customer service and purchase callbacks default to lambdas that do nothing.
     */
    var customerServiceCallback: QuickGameManager.CustomerServiceCallback? = null
        get() = field ?: QuickGameManager.CustomerServiceCallback { }
    var googlePurchaseCallback: GooglePurchaseCallback? = null
        get() = field ?: GooglePurchaseCallback { _, _, _, _ -> }
}
