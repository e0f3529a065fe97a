package com.torrelia.auth

/**
 * What the password reset form asks of its host screen.
 */
interface ResetPasswordListener {
    fun onPasswordBack()

    fun onResetPassword(email: String, code: String, newPassword: String)

    fun onSendResetCode(email: String, type: Int)
}
