/*
 * Second step of an email bind change: the user enters a new email and the code sent to it, then
 * submits them together with the old email and code passed in as fragment arguments. Clicks show a
 * loading indicator and call the presenter, which answers through the ViewCallback methods; each
 * of those hides the loading again. A successful change finishes the host activity with
 * finishWithOK.
 */
package com.torrelia.auth

import android.view.View
import android.widget.ImageButton
import com.ct.nhld.R
import com.ct.nhld.base.BaseActivity

class EmailBindChangeTwoFragment : BaseMvpFragment<EmailBindChangePresenter.ViewCallback, EmailBindChangePresenter>(), EmailBindChangePresenter.ViewCallback {

    private var registerFormHelper: RegisterFormHelper? = null

    override fun getLayoutId(): Int = R.layout.qg_fragment_email_bind_change_two

    override fun onViewCreated(view: View) {
        // These are read once here and captured by the submit handler, so the arguments bundle
        // must carry them under "email" and "code" before the view is created.
        val oldEmail = arguments?.getString("email")
        val oldCode = arguments?.getString("code")

        val helper = RegisterFormHelper(activity, view)
        helper.setSendCodeListener(ClickAction {
            val email = helper.email
            // An empty email returns silently, with no loading shown and no request made.
            if (email.isNullOrEmpty()) return@ClickAction
            showLoading("")
            presenter.sendCode(email, 2)
        })
        helper.setSubmitListener(ClickAction {
            val email = helper.email
            if (email.isNullOrEmpty()) return@ClickAction
            val code = helper.code
            if (code.isNullOrEmpty()) return@ClickAction
            showLoading("")
            // When the old email or old code is missing, no request is sent: the loading just
            // shown is hidden again and an error toast appears.
            if (!oldEmail.isNullOrEmpty() && !oldCode.isNullOrEmpty()) {
                presenter.submitEmailChange(oldEmail, oldCode, email, code)
            } else {
                hideLoading()
                DialogHelper2.showToast(requireActivity(), "params error")
            }
        })
        registerFormHelper = helper

        view.findViewById<ImageButton?>(R.id.ib_exit)?.setOnClickListener {
            requireActivity().finish()
        }
    }

    override fun showError(msg: String) {
        hideLoading()
        DialogHelper2.showToast(activity, msg)
    }

    override fun onCodeSent(email: String, type: Int) {
        hideLoading()
        // The countdown starts only after the presenter reports the send; onCodeFailed resets it
        // instead.
        registerFormHelper?.startCountDown(60)
    }

    override fun onCodeFailed(email: String, type: Int, error: String) {
        hideLoading()
        registerFormHelper?.resetCountDown()
        DialogHelper2.showToast(activity, error)
    }

    override fun onBindSuccess() {
        hideLoading()
        // This cast requires the host to be a BaseActivity; any other host throws
        // ClassCastException.
        activity?.let { (it as BaseActivity).finishWithOK() }
    }

    override fun onBindCancel() {
    }

    override fun createPresenter() = EmailBindChangePresenter(this)
}
