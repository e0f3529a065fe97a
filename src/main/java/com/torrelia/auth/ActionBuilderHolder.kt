/*
 * Holds a set of optional callbacks built with a Kotlin receiver lambda: configure creates a fresh
 * ActionBuilder, runs the block on it and stores the result in builder. Reading builder before
 * configure has run throws, because it is lateinit.
 */
package com.torrelia.auth

import android.view.MotionEvent
import android.view.View

class ActionBuilderHolder {
    lateinit var builder: ActionBuilder

    /**
     * Each call replaces the whole builder, so callbacks set by an earlier configure call are
     * dropped.
     */
    fun configure(builder: ActionBuilder.() -> Unit) {
        this.builder = ActionBuilder().apply(builder)
    }

    /**
     * Callbacks filled in through [configure].
     */
    inner class ActionBuilder {
        /**
         * Setters are private, so callers assign callbacks only through the on… methods inside the
         * configure block.
         */
        var resultCallback: ((Boolean, String, View) -> Unit)? = null
            private set

        var dismissListener: ((View) -> Unit)? = null
            private set
        var backListener: (() -> Unit)? = null
            private set
        var touchListener: ((View, MotionEvent) -> Unit)? = null
            private set
        var clickListener: ((View) -> Unit)? = null
            private set
        var longClickListener: ((View,MotionEvent) -> Unit)? = null
            private set
        var cancelListener: ((View) -> Unit)? = null
            private set

        fun onResult(action: (Boolean, String, View) -> Unit) {
            resultCallback = action
        }

        fun onClick(action: (View) -> Unit) {
            clickListener = action
        }

        fun onLongClick(action: (View, MotionEvent) -> Unit) {
            longClickListener = action
        }

        fun onCancel(action: (View) -> Unit) {
            cancelListener = action
        }
    }
}
