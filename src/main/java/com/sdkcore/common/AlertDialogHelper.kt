/*
 * Shows a dialog with a title, a message and one OK button; the listener, which may be null, runs
 * when OK is tapped.
 */
package com.sdkcore.common

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface

/**
 * A titled tip with one button.
 */
object AlertDialogHelper {
    fun showTipDialog(activity: Activity, title: String, message: String, listener: DialogInterface.OnClickListener?) {
        AlertDialog.Builder(activity).setTitle(title).setMessage(message)
            .setPositiveButton(android.R.string.ok, listener).show()
    }
}
