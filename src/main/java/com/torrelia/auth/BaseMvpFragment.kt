/*
 * Subclasses supply the layout and the presenter. The presenter is made in onCreateView before the
 * layout is inflated, so it is set by the time the one-argument onViewCreated runs. The loading
 * calls go through DialogHelper for the host activity and do nothing while the fragment is
 * detached.
 */
package com.torrelia.auth

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * A fragment with a layout, a presenter and a loading dialog.
 */
abstract class BaseMvpFragment<V, P : BasePresenter<*>> : BaseFragment() {
    lateinit var presenter: P

    abstract fun getLayoutId(): Int

    abstract fun createPresenter(): P

    abstract fun onViewCreated(view: View)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        presenter = createPresenter()
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewCreated(view)
    }

    fun showLoading(message: String?) {
        activity?.let { DialogHelper.showLoading(it, message) }
    }

    fun hideLoading() {
        activity?.let { DialogHelper.dismissLoading(it) }
    }
}
