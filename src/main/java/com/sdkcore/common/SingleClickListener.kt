package com.sdkcore.common

import android.os.SystemClock
import android.view.View

/**
 * Passes a click on, but drops a second one within 800 ms.
 */
class SingleClickListener(private val listener: View.OnClickListener) : View.OnClickListener {
    private var last = 0L

    override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        if (last != 0L && now - last < 800) return
        last = now
        listener.onClick(v)
    }
}
