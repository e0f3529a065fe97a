/*
 * Binds or unbinds one third-party sign-in provider for the logged-in account. A bind first signs
 * in with the provider through QuickGameManager.signIn and sends the returned openId and token to
 * the bind path, while an unbind sends empty ones to the unbind path. On server success the new
 * bind data is stored through UserDataManager and the screen closes with RESULT_OK. Any failure
 * only shows a message and leaves the screen open for another try; the exit button closes with
 * RESULT_CANCELED.
 */
package com.ct.nhld.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.ct.nhld.QuickGameManager
import com.ct.nhld.R
import com.ct.nhld.base.BaseActivity
import com.torrelia.auth.AccountApi
import com.torrelia.auth.DialogHelper2
import com.torrelia.auth.UserDataManager

/**
 * Binds (after the provider's sign-in) or unbinds the provider of the "openType" extra, as the
 * "type" extra says; closes with RESULT_OK once the server has done it.
 */
class ThirdBindHelpActivity : BaseActivity() {
    /**
     * Empty when the extra is missing; it is read lazily, once the intent is available.
     */
    private val openType by lazy { intent.getStringExtra("openType").orEmpty() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qg_activity_third_bind_help)
        val unbind = intent.getStringExtra("type") == "unbind"
        findViewById<TextView>(R.id.tv_tips).setText(if (unbind) R.string.sdk_unbind_tip else R.string.sdk_bind_tip)
        findViewById<View>(R.id.ib_exit).setOnClickListener { finishWithFail() }
        findViewById<View>(R.id.tv_submit).setOnClickListener { if (unbind) send("/v1/user/unbind", "", "") else signIn() }
    }

    private fun signIn() {
        QuickGameManager.signIn(this, openType, object : QuickGameManager.ThirdSignIn {
            override fun onSignedIn(openId: String, token: String) = send("/v1/user/bind", openId, token)

            override fun onNotSignedIn(cancelled: Boolean, msg: String?) = refused(msg)
        })
    }

    private fun send(path: String, openId: String, token: String) {
        AccountApi.thirdAccount(path, openType, openId, token, AccountApi.callback({
            UserDataManager.parseBindData(it?.toString())
            finishWithOK()
        }, { refused(it.message) }))
    }

    private fun refused(message: String?) {
        DialogHelper2.show(this, message)
    }
}
