/*
 * Stores the agreement tick as a boolean in the sdk_privacy preferences; it reads false until set,
 * and writes are applied asynchronously.
 */
package com.torrelia.auth

import android.content.Context

/**
 * Keeps whether the user has ticked the agreement box.
 */
object PrivacyStorage {
    private const val PREFS = "sdk_privacy"

    fun getAgreementChecked(context: Context): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("agreement", false)

    fun setAgreementChecked(context: Context, checked: Boolean) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("agreement", checked).apply()
    }
}
