package com.torrelia.auth

import java.lang.ref.WeakReference

/**
 * Holds its view weakly: a result that arrives after the view is gone is dropped.
 */
open class BasePresenter<V>(view: V) {
    private val viewRef = WeakReference(view)

    fun getView(): V? = viewRef.get()
}
