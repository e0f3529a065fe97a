/*
 * Runs the change of the bound email through AccountApi: sendCode for either email, verifyCode
 * with type 3 for the bound email, then changeEmail with both emails and both codes. Every result
 * goes to the view only while it is still held. Step results also need the matching subinterface:
 * goNext reaches only an EmailBindChangeView and onBindSuccess only a ViewCallback, so any other
 * view gets no word of success.
 */
package com.torrelia.auth

/**
 * Changing the bound email: step 1 checks a code sent to the bound email, step 2 binds a new email
 * with its own code.
 */
class EmailBindChangePresenter(view: CodeView) : BasePresenter<EmailBindChangePresenter.CodeView>(view) {

    interface CodeView {
        fun onCodeSent(email: String, type: Int)

        fun onCodeFailed(email: String, type: Int, error: String)

        fun showError(msg: String)
    }

    interface EmailBindChangeView : CodeView {
        fun onLoaded()

        fun goNext()
    }

    interface ViewCallback : CodeView {
        fun onBindSuccess()

        fun onBindCancel()
    }

    fun sendCode(email: String, type: Int) {
        AccountApi.sendVerificationCode(email, type, AccountApi.callback({ getView()?.onCodeSent(email, type) },
            { getView()?.onCodeFailed(email, type, it.message.orEmpty()) }))
    }

    fun verifyCode(email: String, code: String) {
        AccountApi.verifyCode(email, code, 3, AccountApi.callback({ (getView() as? EmailBindChangeView)?.goNext() },
            { getView()?.showError(it.message.orEmpty()) }))
    }

    fun submitEmailChange(oldEmail: String, oldCode: String, email: String, code: String) {
        AccountApi.changeEmail(oldEmail, oldCode, email, code, AccountApi.callback({
            // The new binding is stored before the view is told.
            UserDataManager.parseBindData(it?.toString())
            (getView() as? ViewCallback)?.onBindSuccess()
        }, { getView()?.showError(it.message.orEmpty()) }))
    }
}
