package com.torrelia.auth

import android.util.Log

abstract class BasePresenterFragment : BaseFragment() {
    var presenter: Presenter? = null

    /**
     * requireActivity() throws IllegalStateException when the fragment is not attached to an
     * activity.
     */
    fun hideWaitingDialog() {
        DialogHelper.hide(requireActivity())
    }

    fun showWaitingDialog(message: String?) {
        Log.d(javaClass.simpleName, "showWaitingDialog")
        DialogHelper.show(requireActivity(), message)
    }
}
