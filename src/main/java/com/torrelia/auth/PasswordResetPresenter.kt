/*
 * Drives password reset: sendVerificationCode asks AccountApi to send a code, then resetPassword
 * submits the email, code and new password. Both report back through the View, and each call is
 * skipped when getView() returns null. The JSON results are ignored.
 */
package com.torrelia.auth

import org.json.JSONObject

class PasswordResetPresenter(view: View) : BasePresenter<PasswordResetPresenter.View>(view) {

    interface View {
        fun onResetSuccess()
        fun showFailure(error: ApiError)
        fun onCodeSent()
        fun showErrorMessage(message: String?)
    }

    fun sendVerificationCode(email: String, type: Int) {
        AccountApi.sendVerificationCode(email, type, object : ResultCallback2<JSONObject> {
            override fun onSuccess(result: JSONObject?) {
                getView()?.onCodeSent()
            }

            // Code-send failures pass only the message string, while reset failures pass the whole
            // ApiError.
            override fun onFailed(error: ApiError) {
                getView()?.showErrorMessage(error.message)
            }
        })
    }

    fun resetPassword(email: String, code: String, newPassword: String) {
        AccountApi.resetPassword(email, code, newPassword, object : ResultCallback2<JSONObject> {
            override fun onSuccess(result: JSONObject?) {
                getView()?.onResetSuccess()
            }

            override fun onFailed(error: ApiError) {
                getView()?.showFailure(error)
            }
        })
    }
}
