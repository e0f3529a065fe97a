/*
 * Runs the SDK's email account flows on one screen and reports the outcome to QuickGameManager.
 * Login and register both go through AccountApi and end in succeed, which hands the server data to
 * loginSucceeded and closes. Their failures go to fail, which traces the event and shows the
 * message while the screen stays open. The register and reset forms are fragments that show stacks
 * over the login form, and this activity implements their listener methods, passing reset requests
 * on to resetPresenter. loggedIn must be set before finish, because onDestroy reports any other
 * close as a cancelled login.
 */
package com.ct.nhld.activity

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.ct.nhld.QuickGameManager
import com.ct.nhld.R
import com.ct.nhld.base.BaseActivity
import com.ct.nhld.listener.LoginEventTraceListener.LoginEvent
import com.ct.nhld.model.QGUserHolder
import com.torrelia.auth.AccountApi
import com.torrelia.auth.ApiError
import com.torrelia.auth.DialogHelper
import com.torrelia.auth.DialogHelper2
import com.torrelia.auth.LoginFormView
import com.torrelia.auth.PasswordResetPresenter
import com.torrelia.auth.RegisterFragment
import com.torrelia.auth.RegisterListener
import com.torrelia.auth.ResetPasswordFragment
import com.torrelia.auth.ResetPasswordListener
import com.torrelia.auth.SendCodeEvent
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * The SDK's login screen: email login, with register and password reset over it. Leaving it
 * without logging in is a cancelled login.
 */
class LoginActivity : BaseActivity(), RegisterListener, ResetPasswordListener, PasswordResetPresenter.View {
    private lateinit var form: LoginFormView
    private val resetPresenter = PasswordResetPresenter(this)
    /**
     * Set only in succeed; onDestroy reads it to tell a completed login from a cancelled one.
     */
    private var loggedIn = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qg_activity_login)
        form = LoginFormView(this, window.decorView)
        QuickGameManager.trace(LoginEvent.SHOW_LOGIN_VIEW, null)
        findViewById<View>(R.id.tv_login).setOnClickListener { login() }
        findViewById<View>(R.id.tv_register).setOnClickListener { show(RegisterFragment.newInstance()) }
        findViewById<View>(R.id.tv_forget).setOnClickListener { forgetPassword() }
        findViewById<View>(R.id.ib_exit).setOnClickListener { onBackPressed() }
    }

    override fun onDestroy() {
        super.onDestroy()
        form.dismissAccountPopup()
        // isFinishing keeps a recreation, such as a rotation, from being reported as a cancel, so
        // only a real close without login reaches loginFailed with CANCEL.
        if (!loggedIn && isFinishing) {
            QuickGameManager.trace(LoginEvent.CLICK_VIEW_BACK, null)
            QuickGameManager.getInstance().loginFailed(QGUserHolder.CANCEL, "cancel")
        }
    }

    private fun login() {
        val email = form.getEmail()
        val password = form.getPassword()
        // An empty email or password ends here with no request and no message.
        if (email.isEmpty() || password.isEmpty()) return
        QuickGameManager.trace(LoginEvent.EMAIL_LOGIN_START, email)
        DialogHelper.showLoading(this, null)
        AccountApi.login(email, password, AccountApi.callback({
            QuickGameManager.trace(LoginEvent.EMAIL_LOGIN_END_WITH_SUCCESS, email)
            succeed(it, email)
        }, { fail(LoginEvent.EMAIL_LOGIN_END_WITH_FAILED, it) }))
    }

    private fun succeed(data: JSONObject?, account: String) {
        DialogHelper.dismissLoading(this)
        loggedIn = true
        // A null server answer is passed on as an empty JSONObject, so loginSucceeded never gets
        // null.
        QuickGameManager.getInstance().loginSucceeded(this, data ?: JSONObject(), QuickGameManager.ACCOUNT_EMAIL, account)
        finish()
    }

    private fun fail(event: LoginEvent, error: ApiError) {
        DialogHelper.dismissLoading(this)
        QuickGameManager.trace(event, error.message)
        DialogHelper2.show(this, error.message)
    }

    /** Opens the reset form for the email typed in, and mails it a code. */
    private fun forgetPassword() {
        val email = form.getEmail()
        if (email.isEmpty()) return
        val fragment = ResetPasswordFragment()
        fragment.setAccount(email)
        show(fragment)
        // The reset code is requested at once for the same email, together with showing the form;
        // type 4 is passed as it stands.
        onSendResetCode(email, 4)
    }

    private fun show(fragment: Fragment) {
        // addToBackStack lets the back press, and the popBackStack calls in onPasswordBack and
        // onResetSuccess, return to the login form.
        supportFragmentManager.beginTransaction().replace(R.id.qg_main_content, fragment).addToBackStack(null).commit()
    }

    override fun onSendCode(account: String, type: Int) {
        AccountApi.sendVerificationCode(account, type, AccountApi.callback({
            // The result is posted on the default EventBus as a SendCodeEvent rather than
            // returned, so any subscriber can react; a failure also shows its message here.
            EventBus.getDefault().post(SendCodeEvent("send_code.success"))
        }, {
            EventBus.getDefault().post(SendCodeEvent("send_code.failed"))
            DialogHelper2.show(this, it.message)
        }))
    }

    override fun onRegister(account: String, password: String, code: String?, inviteCode: String) {
        QuickGameManager.trace(LoginEvent.REGISTER_START, account)
        DialogHelper.showLoading(this, null)
        AccountApi.register(account, password, code, inviteCode, AccountApi.callback({
            QuickGameManager.trace(LoginEvent.REGISTER_SUCCESS, account)
            succeed(it, account)
        }, { fail(LoginEvent.REGISTER_FAILED, it) }))
    }

    override fun onPasswordBack() {
        supportFragmentManager.popBackStack()
    }

    override fun onResetPassword(email: String, code: String, newPassword: String) {
        resetPresenter.resetPassword(email, code, newPassword)
    }

    override fun onSendResetCode(email: String, type: Int) {
        resetPresenter.sendVerificationCode(email, type)
    }

    override fun onResetSuccess() {
        DialogHelper2.showToast(this, getString(R.string.sdk_reset_success))
        supportFragmentManager.popBackStack()
    }

    override fun showFailure(error: ApiError) {
        DialogHelper2.show(this, error.message)
    }

    override fun onCodeSent() {
        DialogHelper2.showToast(this, getString(R.string.hw_msg_send_code_successful))
    }

    override fun showErrorMessage(message: String?) {
        DialogHelper2.show(this, message)
    }
}
