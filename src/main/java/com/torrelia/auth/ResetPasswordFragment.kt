/*
 * Shows a password-reset form for an account given beforehand through setAccount, and passes the
 * entered code and new password to the host's ResetPasswordListener. A 60-second CountDownTimer
 * locks the resend button when the view is built and again on each resend. The timer is cancelled
 * on back, stop and destroy, and onStop also returns the button to its clickable resend state. The
 * account is written to the instance state so a recreated fragment still has it.
 */
package com.torrelia.auth

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ct.nhld.R
import java.lang.ref.WeakReference

class ResetPasswordFragment : BaseFragment() {
    private var resendCodeButton: TextView? = null
    private var listener: WeakReference<ResetPasswordListener>? = null
    private var form: RegisterFormHelper? = null
    /**
     * Empty until setAccount or the saved state fills it. It is sent as is and never checked here.
     */
    private var account: String = ""

    private var countDownTimer: CountDownTimer? = null

    fun setAccount(account: String) {
        this.account = account
    }
    /**
     * Tells the listener, stops the countdown and returns true to mark the back press handled.
     */
    override fun onBackPressed(): Boolean {
        listener?.get()?.onPasswordBack()
        countDownTimer?.cancel()
        return true
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ResetPasswordListener) {
            listener = WeakReference(context)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The account set before the fragment was shown is kept across its recreation.
        savedInstanceState?.getString("account")?.let { account = it }
        val root = inflater.inflate(R.layout.hw_fragment_resetpassword_reset, container, false)
        bindViews(root)
        return root
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("account", account)
    }

    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.cancel()
    }

    override fun onStart() {
        super.onStart()
        form?.refresh()
    }

    override fun onStop() {
        super.onStop()
        // 取消定时重置界面
        countDownTimer?.cancel()
        // Cancelling leaves the text and background frozen at the last tick, so these lines put
        // the button back to its ready state.
        resendCodeButton?.text = getString(R.string.hw_inputBox_resendCode)
        resendCodeButton?.isClickable = true
        resendCodeButton?.setBackgroundResource(R.drawable.hw_button_send_bg_selector)
    }

    private fun bindViews(view: View) {
        val backButton = view.findViewById<View>(R.id.ib_exit)
        val submitButton = view.findViewById<TextView>(R.id.tv_submit)
        resendCodeButton = view.findViewById(R.id.tv_code_resend)
        form = RegisterFormHelper(requireActivity(),view)
        backButton?.setOnClickListener { onBackClick(it) }
        submitButton?.setOnClickListener { onSubmitClick(it) }
        resendCodeButton?.setOnClickListener { onResendClick(it) }
        // The countdown starts as soon as the view is built, so the resend button is locked for
        // the first 60 seconds.
        startCountDown()
    }

    private fun onSubmitClick(view: View) {
        val code = form?.code.orEmpty()
        val password = form?.password.orEmpty()
        // A missing form yields "" for both fields, so it stops here like any empty field.
        if (password == "" || code == ""){
            return
        }
        // The account from setAccount goes first and the form's code second; only the form
        // values are checked for emptiness.
        listener?.get()?.onResetPassword(account, code, password)
    }

    private fun onBackClick(view: View) {
        onBackPressed()
    }

    private fun onResendClick(view: View) {
        // Sends the account with the fixed value 4, then locks the button again.
        listener?.get()?.onSendResetCode(account, 4)
        startCountDown()
    }
    private fun startCountDown() {
        // Only the background changes here; clickability is turned off in onTick.
        resendCodeButton?.setBackgroundResource(R.drawable.hw_button_send_bg_unclickable)
        countDownTimer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                resendCodeButton?.isClickable = false
                // Shows whole seconds left, rounded down: 59999 ms remaining shows "59s".
                resendCodeButton?.text = "${millisUntilFinished / 1000}s"
            }
            // Restores the same ready state that onStop sets after cancelling.
            override fun onFinish() {
                resendCodeButton?.text = getString(R.string.hw_inputBox_resendCode)
                resendCodeButton?.isClickable = true
                resendCodeButton?.setBackgroundResource(R.drawable.hw_button_send_bg_selector)
            }
        }.apply { start() }
    }

}
