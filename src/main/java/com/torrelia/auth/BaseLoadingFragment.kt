/*
 * Subclasses supply the layout id, initViews and initData. The lifecycle fixes their order:
 * onCreateView inflates and calls initViews, then onViewCreated calls initData, so views are bound
 * before data loading starts.
 */
package com.torrelia.auth

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Base fragment that inflates its layout and can show or hide a loading dialog.
 */
abstract class BaseLoadingFragment : BaseFragment() {

    fun showLoading(message: String? = null) {
        // Skips the call when a loading dialog is already showing, so repeated calls do not stack
        // dialogs.
        if (DialogHelper.isLoading(requireActivity())) return
        try {
            DialogHelper.showLoading(requireActivity(), message)
        } catch (e: Throwable) {
            Log.e("BaseFragmentV2", "showLoading ${e.message}")
        }
    }

    fun dismissLoading() {
        // Any Throwable is only logged, so dismissing can never crash the caller, for example when
        // requireActivity throws after detach.
        try {
            DialogHelper.dismissLoading(requireActivity())
        } catch (e: Throwable) {
            Log.e("BaseFragmentV2", "dismissLoading ${e.message}")
        }
    }

    abstract fun getLayoutId(): Int

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(getLayoutId(), container, false)
        initViews(view)
        return view
    }

    abstract fun initViews(view: View)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
    }

    abstract fun initData()
}
