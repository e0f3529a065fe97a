package com.torrelia.auth

import android.app.Activity
import android.os.CountDownTimer
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.ct.nhld.R

/**
 * The account forms' email, password and code inputs, their send-code and submit buttons, and the
 * send-code countdown. A value that fails its rule reads as "" and marks its input.
 */
class RegisterFormHelper(private val activity: Activity?, view: View) {
    private val emailInput: EditText? = view.findViewById(R.id.et_email)
    private val passwordInput: EditText? = view.findViewById(R.id.et_password)
    private val codeInput: EditText? = view.findViewById(R.id.et_code)
    private val sendCodeButton: TextView? = view.findViewById(R.id.tv_send_code)
    private val submitButton: View? = view.findViewById(R.id.tv_submit)
    private var timer: CountDownTimer? = null

    val email: String
        get() = checked(emailInput, InputValidator.isValidEmail(emailInput?.text?.toString()), R.string.hw_error_email_invalid)

    val password: String
        get() = checked(passwordInput, InputValidator.isValidPassword(passwordInput?.text?.toString()), R.string.hw_error_password_invalid)

    val code: String
        get() = checked(codeInput, !codeInput?.text.isNullOrBlank(), R.string.sdk_error_code_empty)

    private fun checked(input: EditText?, valid: Boolean, error: Int): String {
        if (valid) return input?.text.toString().trim()
        input?.error = activity?.getString(error)
        return ""
    }

    fun setSendCodeListener(listener: View.OnClickListener) {
        sendCodeButton?.setOnClickListener(listener)
    }

    fun setSubmitListener(listener: View.OnClickListener) {
        submitButton?.setOnClickListener(listener)
    }

    /** Locks the send-code button for the given seconds, showing those left. */
    fun startCountDown(seconds: Int) {
        timer?.cancel()
        sendCodeButton?.isEnabled = false
        timer = object : CountDownTimer(seconds * 1000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                sendCodeButton?.text = "${millisUntilFinished / 1000}s"
            }

            override fun onFinish() = resetCountDown()
        }.start()
    }

    /** Unlocks the send-code button at once; once a countdown has run (a code was sent) it reads "Resend". */
    fun resetCountDown() {
        if (timer != null) sendCodeButton?.setText(R.string.hw_inputBox_resendCode)
        timer?.cancel()
        timer = null
        sendCodeButton?.isEnabled = true
    }

    /** Clears the password and code and unlocks sending. */
    fun refresh() {
        passwordInput?.setText("")
        codeInput?.setText("")
        resetCountDown()
    }
}
