package com.torrelia.auth

import android.app.Activity
import android.widget.TextView
import com.ct.nhld.activity.WebActivity

/**
 * Makes the agreement text open the user agreement that AccountApi.prefetch loaded.
 */
object AgreementLinkHelper {
    fun bind(activity: Activity, view: TextView?) {
        view?.setOnClickListener {
            val agreement = UserDataManager.agreement
            if (agreement?.url != null) WebActivity.open(activity, agreement.title ?: "", agreement.url)
        }
    }
}
