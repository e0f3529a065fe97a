package com.torrelia.auth

/**
 * What the register form asks of its host screen.
 */
interface RegisterListener {
    fun onSendCode(account: String, type: Int)

    fun onRegister(account: String, password: String, code: String?, inviteCode: String)
}
