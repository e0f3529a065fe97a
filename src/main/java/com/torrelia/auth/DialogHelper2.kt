/*
 * Shows a message with an OK button, or a short toast, on the given activity. A null activity does
 * nothing, and a finishing one gets no dialog. The string-id form resolves the text first.
 */
package com.torrelia.auth

import android.app.Activity
import android.app.AlertDialog
import android.widget.Toast
import androidx.annotation.StringRes

/**
 * Message dialogs and toasts.
 */
object DialogHelper2 {
    fun show(activity: Activity?, message: String?) {
        if (activity == null || activity.isFinishing) return
        AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show()
    }

    fun show(activity: Activity?, @StringRes message: Int) {
        show(activity, activity?.getString(message))
    }

    fun showToast(activity: Activity?, message: String?) {
        if (activity != null) Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }
}
