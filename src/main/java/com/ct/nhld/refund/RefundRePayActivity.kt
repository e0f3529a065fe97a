/*
 * Holds a login open until a refunded order is paid again. The order arrives as a JSON string
 * extra, and startPay maps it into a QGOrderInfo for QuickGameManager.pay. A successful payment
 * sets paid, completes the login and closes the screen. A failed or cancelled payment only shows a
 * message, so the user can try again, and closing without payment makes onDestroy fail the login.
 */
package com.ct.nhld.refund

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.ct.nhld.QuickGameManager
import com.ct.nhld.R
import com.ct.nhld.base.BaseActivity
import com.ct.nhld.bean.QGOrderInfo
import com.ct.nhld.model.QGUserHolder
import com.torrelia.auth.BanTipsFragment
import com.torrelia.auth.DialogHelper2
import org.json.JSONObject

/**
 * Shown at login while the account holds a refunded order: the user pays it again or leaves. The
 * login completes once it is paid; leaving fails it.
 */
class RefundRePayActivity : BaseActivity() {
    /**
     * Set before finish on payment, so onDestroy does not also fail the login.
     */
    private var paid = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qg_activity_main)
        // Only on a first start; after recreation the fragment manager restores the fragment, and
        // adding it again would stack a second one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.qg_main_content, BanTipsFragment()).commit()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // isFinishing leaves out recreation, so only a real close fails the login.
        if (!paid && isFinishing) QuickGameManager.getInstance().loginFailed(QGUserHolder.FAILED, "refunded order unpaid")
    }

    /** Pays the refunded order through the normal payment. */
    fun startPay(type: Int) {
        Log.d("RefundRePayActivity", "startPay type $type")
        // Missing keys fall back to defaults: strings to empty, amount to NaN, skuType to "inapp",
        // and extrasParams to null.
        val order = JSONObject(intent.getStringExtra("order").orEmpty())
        val info = QGOrderInfo()
        info.productOrderId = order.optString("productOrderId")
        info.orderSubject = order.optString("subject")
        info.amount = order.optDouble("amount")
        info.suggestCurrency = order.optString("currency")
        info.goodsId = order.optString("goodsId")
        info.skuType = order.optString("skuType", "inapp")
        info.extrasParams = order.optString("extrasParams", null)
        QuickGameManager.getInstance().pay(this, info, null, object : QuickGameManager.QGPaymentCallback {
            override fun onPaySuccess(productOrderId: String?, orderId: String?, skuId: String?, extrasParams: String?) {
                paid = true
                QuickGameManager.getInstance().completeLogin()
                finish()
            }

            override fun onPayFailed(productOrderId: String?, orderId: String?, msg: String?) {
                DialogHelper2.show(this@RefundRePayActivity, msg)
            }

            override fun onPayCancel(productOrderId: String?, orderId: String?, extrasParams: String?) {
                DialogHelper2.show(this@RefundRePayActivity, R.string.sdk_pay_cancelled)
            }
        })
    }

    companion object {
        @JvmStatic
        fun start(activity: Activity, order: String) {
            activity.startActivity(Intent(activity, RefundRePayActivity::class.java).putExtra("order", order))
        }
    }
}
