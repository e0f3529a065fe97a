/*
 * Sends verification codes and binds an email and password to the logged-in account through
 * AccountApi. Each outcome goes to the view only while the view is still held. A send failure
 * reaches the view as the error message, or "" when there is none. A bind failure passes the whole
 * ApiError.
 */
package com.sdkcore.common

import com.torrelia.auth.AccountApi
import com.torrelia.auth.ApiError
import com.torrelia.auth.BasePresenter
import com.torrelia.auth.UserDataManager

/**
 * Binds an email and password to the logged-in account.
 */
class BindEmailPresenter(view: BindEmailView) : BasePresenter<BindEmailPresenter.BindEmailView>(view) {

    interface BindEmailView {
        fun onRequestFail(error: String)

        fun onBindSuccess()

        fun onSendCodeSuccess()

        fun onBindFail(error: ApiError)
    }

    fun getVerifyCode(email: String, type: Int) {
        AccountApi.sendVerificationCode(email, type, AccountApi.callback({ getView()?.onSendCodeSuccess() },
            { getView()?.onRequestFail(it.message.orEmpty()) }))
    }

    fun bindEmail(email: String, password: String, code: String?) {
        AccountApi.bindEmail(email, password, code, AccountApi.callback({
            // The server's response goes to UserDataManager.parseBindData before the view hears of
            // success; a null response is passed on as null.
            UserDataManager.parseBindData(it?.toString())
            getView()?.onBindSuccess()
        }, { getView()?.onBindFail(it) }))
    }
}
