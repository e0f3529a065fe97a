/*
 * Binds an email and password to the account. RegisterFormHelper wraps the whole window and
 * supplies the field values and the send-code countdown, while BindEmailPresenter makes the
 * requests and answers through the BindEmailView callbacks. When the product config disables email
 * verification, the code row is hidden. Every request raises a loading indicator, and each
 * callback dismisses it first. A successful bind marks the email as bound in UserDataManager and
 * finishes with finishWithOK. The exit button calls finishWithFail.
 */
package com.game.sdk.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.ct.nhld.R
import com.ct.nhld.mvp.MvpBaseActivity
import com.sdkcore.common.AlertDialogHelper
import com.torrelia.auth.ApiError
import com.torrelia.auth.CallbackRegistry
import com.torrelia.auth.RegisterFormHelper
import com.torrelia.auth.UserDataManager
import com.sdkcore.common.BindEmailPresenter
import com.torrelia.auth.DialogHelper2
import com.sdkcore.common.SingleClickListener
import com.sdkcore.common.SuccessDialog

/**
 * 绑定邮箱页面
 */
class BindEmailActivity : MvpBaseActivity<BindEmailPresenter>(), BindEmailPresenter.BindEmailView {

    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            // Request code 507 identifies this screen in the caller's onActivityResult.
            activity.startActivityForResult(Intent(activity, BindEmailActivity::class.java), 507)
        }
    }

    override fun createPresenter(): BindEmailPresenter = BindEmailPresenter(this)

    private var viewHolder: RegisterFormHelper? = null

    private fun initViews() {
        viewHolder = RegisterFormHelper(this, window.decorView)
        val codeLayout = findViewById<View>(R.id.ll_code)
        // 关闭邮箱验证时隐藏验证码输入
        if (UserDataManager.initData.productConfig.closeBdMailVerify) {
            codeLayout.visibility = View.GONE
            // With the code row gone, focus moves from the email field straight to the password
            // field.
            findViewById<View>(R.id.et_email).nextFocusForwardId = R.id.et_password
        }
        viewHolder?.setSubmitListener(SingleClickListener(View.OnClickListener { submitBind() }))
        viewHolder?.setSendCodeListener(SingleClickListener(View.OnClickListener { requestVerifyCode() }))
        findViewById<View>(R.id.ib_exit).setOnClickListener { finishWithFail() }
    }

    /**
     * 邮箱、密码不为空，且验证码行显示时验证码也不为空时提交绑定
     */
    private fun submitBind() {
        // Each empty field returns silently with no message. TextUtils.isEmpty is true for null,
        // so the !! values that reach the presenter are non-null and non-empty. The code is
        // required, and sent, only while its row shows (closeBdMailVerify hides it); else it stays null.
        val email = viewHolder?.email
        if (TextUtils.isEmpty(email)) {
            return
        }
        val password = viewHolder?.password
        if (TextUtils.isEmpty(password)) {
            return
        }
        var code: String? = null
        if (findViewById<View>(R.id.ll_code).visibility == View.VISIBLE) {
            code = viewHolder?.code
            if (TextUtils.isEmpty(code)) {
                return
            }
        }
        showLoading(getString(R.string.qg_msg_committing))
        presenter.bindEmail(email!!, password!!, code)
    }

    /**
     * 获得绑定的邮箱的验证码
     */
    private fun requestVerifyCode() {
        val email = viewHolder?.email
        // A code needs only the email, and an empty email returns with no message.
        if (TextUtils.isEmpty(email)) {
            return
        }
        showLoading("")
        presenter.getVerifyCode(email!!, 2)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hw_activity_bind_email)
        initViews()
    }

    override fun onRequestFail(error: String) {
        dismissLoading()
        try {
            DialogHelper2.show(this, error)
            // The countdown is reset on every request failure, and any exception while showing the
            // dialog or resetting is printed rather than thrown.
            viewHolder?.resetCountDown()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onBindSuccess() {
        dismissLoading()
        DialogHelper2.show(this, getString(R.string.sdk_bind_success))
        try {
            // finally makes finishWithOK run even if marking the email as bound throws.
            UserDataManager.setEmailBound(true)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            finishWithOK()
        }
    }

    override fun onSendCodeSuccess() {
        dismissLoading()
        // The 60-second countdown starts only after the presenter reports that the code was sent.
        viewHolder?.startCountDown(60)
        SuccessDialog.newInstance().show(supportFragmentManager, getString(R.string.hw_msg_send_code_successful))
    }

    override fun onBindFail(error: ApiError) {
        dismissLoading()
        try {
            // If a bindFailedListener is registered, it hears every bind failure with its code and
            // message before any dialog is shown.
            if (CallbackRegistry.bindFailedListener != null) {
                CallbackRegistry.bindFailedListener!!.onFailed(error.code, error.message)
            }
            // 邮箱已被绑定
            if (error.code == 40045) {
                // This code gets a titled tip dialog, while every other code shows the server
                // message through DialogHelper2.
                AlertDialogHelper.showTipDialog(
                    this,
                    getString(R.string.hw_dialog_warm),
                    getString(R.string.hw_accountCenter_email_band),
                    null
                )
            } else {
                DialogHelper2.show(this, error.message)
            }
        } catch (e: Exception) {
            // Exceptions from the listener or the dialogs are printed, not rethrown.
            e.printStackTrace()
        }
    }
}
