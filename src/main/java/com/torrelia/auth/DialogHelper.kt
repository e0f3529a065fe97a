/*
 * Keeps one showing loading dialog per activity in a weak map, so a finished activity's entry can
 * be collected. showLoading skips while a dialog shows or the activity is finishing;
 * dismissLoading removes the entry before closing it.
 */
package com.torrelia.auth

import android.app.Activity
import android.app.ProgressDialog
import java.util.WeakHashMap

/**
 * One loading dialog per activity.
 */
@Suppress("DEPRECATION")
object DialogHelper {
    private val dialogs = WeakHashMap<Activity, ProgressDialog>()

    fun isLoading(activity: Activity): Boolean = dialogs[activity]?.isShowing == true

    fun showLoading(activity: Activity, message: String?) {
        if (activity.isFinishing || isLoading(activity)) return
        val dialog = ProgressDialog(activity)
        dialog.setMessage(message)
        dialog.setCancelable(false)
        dialog.show()
        dialogs[activity] = dialog
    }

    fun dismissLoading(activity: Activity) {
        dialogs.remove(activity)?.dismiss()
    }
}
