/*
 * Shows the guest bind tip with OK and Cancel and tells the listener which was tapped. When
 * cancelable is true, back can close the dialog without calling either listener method.
 */
package com.torrelia.auth

import android.app.Activity
import android.app.AlertDialog
import com.ct.nhld.R

/**
 * Asks a guest to bind an account before going on.
 */
class BindDialog(private val activity: Activity, private val cancelable: Boolean, private val listener: BindDialogListener) {

    interface BindDialogListener {
        fun onConfirmed()

        fun onCancelled()
    }

    fun show() {
        AlertDialog.Builder(activity)
            .setMessage(R.string.sdk_guest_bind_tip)
            .setCancelable(cancelable)
            .setPositiveButton(android.R.string.ok) { _, _ -> listener.onConfirmed() }
            .setNegativeButton(android.R.string.cancel) { _, _ -> listener.onCancelled() }
            .show()
    }
}
