/*
 * Opens the user's mail app with a prefilled message through an ACTION_SENDTO mailto intent. The
 * single-address overload wraps its recipient in an array and passes no cc.
 */
package com.torrelia.auth

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils

object EmailSender {

    fun sendEmail(activity: Activity, email: String, title: String, content: String) {
        sendEmail(activity, arrayOf<String>(email), null, title, content)
    }

    fun sendEmail(
        activity: Activity,
        email: Array<String>,
        cc: Array<String>?,
        title: String,
        content: String
    ) {
        try {
            val data = Intent(Intent.ACTION_SENDTO)
            data.setData(Uri.parse("mailto:"))
            data.putExtra(Intent.EXTRA_EMAIL, email)
            // Cc, subject and body are added only when they are not empty, which leaves those
            // fields blank in the mail app otherwise.
            if (cc != null && cc.isNotEmpty()) {
                data.putExtra(Intent.EXTRA_CC, cc)
            }
            if (!TextUtils.isEmpty(title)) {
                data.putExtra(Intent.EXTRA_SUBJECT, title)
            }
            if (!TextUtils.isEmpty(content)) {
                data.putExtra(Intent.EXTRA_TEXT, content)
            }
            activity.startActivity(data)
        } catch (ex: Exception) {
            DialogHelper2.showToast(activity, ex.message)
        }
    }
}
