package com.sdkcore.common

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/**
 * Tells of a success; the message is the tag it is shown with. Confirming calls the confirm listener.
 */
class SuccessDialog : DialogFragment() {
    private var onConfirm: (() -> Unit)? = null

    fun setOnConfirmListener(listener: () -> Unit) {
        onConfirm = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireActivity()).setMessage(tag)
            .setPositiveButton(android.R.string.ok) { _, _ -> onConfirm?.invoke() }
            .create()

    companion object {
        @JvmStatic
        fun newInstance() = SuccessDialog()
    }
}
