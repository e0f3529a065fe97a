/*
 * Runs the first step of changing the bound email: it shows the current email, asks the presenter
 * to send a code to it, and sends the entered code to be checked. The presenter's callbacks hide
 * the loading view, drive the resend countdown, show errors, or move the host activity to step 2.
 * The codeHelper field links setup in onViewCreated to those callbacks, which skip it while it is
 * null.
 */
package com.torrelia.auth

import android.text.TextUtils
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.ct.nhld.R
import com.ct.nhld.user.activity.EmailBindChangeActivity

class EmailBindChangeOneFragment : BaseMvpFragment<EmailBindChangePresenter.EmailBindChangeView, EmailBindChangePresenter>(), EmailBindChangePresenter.EmailBindChangeView {

    /**
     * Null until onViewCreated runs, so any callback that arrives earlier skips the countdown and
     * passes a null code.
     */
    private var codeHelper: RegisterFormHelper? = null

    override fun getLayoutId(): Int {
        return R.layout.qg_fragment_email_bind_change_one
    }

    /**
     * Back closes the whole host activity instead of going back a step.
     */
    override fun onBackPressed(): Boolean {
        activity?.finish()
        return true
    }

    override fun createPresenter(): EmailBindChangePresenter {
        return EmailBindChangePresenter(this)
    }

    override fun onViewCreated(view: View) {
        val oldEmail = UserDataManager.toUserBindInfo().emailAccountName
        val codeHelper = RegisterFormHelper(activity, view)
        // oldEmail!! throws here if the user has no bound email.
        codeHelper.setSendCodeListener(ClickAction {
            showLoading("")
            // 3: 邮箱验证码类型
            presenter.sendCode(oldEmail!!, 3)
        })
        codeHelper.setSubmitListener(ClickAction {
            val code = codeHelper.code
            // An empty code does nothing: no loading view and no request.
            if (TextUtils.isEmpty(code)) {
                return@ClickAction
            }
            showLoading("")
            presenter.verifyCode(oldEmail!!, code)
        })
        // The listeners use the local val, and this field exposes the same helper to the presenter
        // callbacks.
        this.codeHelper = codeHelper
        view.findViewById<ImageButton>(R.id.ib_exit)?.setOnClickListener {
            activity?.finish()
        }
        view.findViewById<TextView>(R.id.tv_old_phone)?.let {
            it.text = oldEmail
        }
    }

    override fun onLoaded() {

    }

    override fun onCodeSent(email: String, type: Int) {
        hideLoading()
        // The 60-second resend countdown starts only once the server confirms the code was sent.
        codeHelper?.startCountDown(60)
    }

    override fun onCodeFailed(email: String, type: Int, error: String) {
        hideLoading()
        codeHelper?.resetCountDown()
        DialogHelper2.show(activity, error)
    }

    /**
     * The cast throws if the host activity is not EmailBindChangeActivity, and step 2 gets the
     * bound email and the code the user entered.
     */
    override fun goNext() {
        hideLoading()
        (activity as EmailBindChangeActivity).switchStep(2, UserDataManager.toUserBindInfo().emailAccountName, codeHelper?.code)
    }

    override fun showError(error: String) {
        hideLoading()
        DialogHelper2.show(activity, error)
    }
}
