package com.sdkcore.common

import com.torrelia.auth.AccountApi
import com.torrelia.auth.BasePresenter

/**
 * Asks the server to change the password; the server checks the old one.
 */
class ChangePwdPresenter(view: ChangePwdView) : BasePresenter<ChangePwdPresenter.ChangePwdView>(view) {

    interface ChangePwdView {
        fun showError(msg: String)

        fun showSuccess()
    }

    fun changePassword(oldPassword: String, newPassword: String) {
        AccountApi.changePassword(oldPassword, newPassword, AccountApi.callback({ getView()?.showSuccess() },
            { getView()?.showError(it.message.orEmpty()) }))
    }
}
