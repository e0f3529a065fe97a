/*
 * Fragment base with an optional presenter that shows or hides a loading dialog on its host
 * activity, so it must be attached when either is called.
 */
package com.torrelia.auth

import android.util.Log

abstract class BasePresenterFragment : BaseFragment() {
    var presenter: BasePresenter<*>? = null

    fun hideWaitingDialog() {
        DialogHelper.dismissLoading(requireActivity())
    }

    fun showWaitingDialog(message: String?) {
        Log.d(javaClass.simpleName, "showWaitingDialog")
        DialogHelper.showLoading(requireActivity(), message)
    }
}
