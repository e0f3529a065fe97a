/*
 * Logs AppsFlyer's complete-registration event with the open type as the method, plus uid and user
 * name; the event is dropped when no activity is on top.
 */
package com.torrelia.auth

import com.ct.nhld.ActivityStackManager
import com.ct.nhld.AppsFlyerManager

/**
 * Reports account events to AppsFlyer.
 */
object EventReporter {
    fun reportRegister(uid: String?, userName: String?, openType: String) {
        val context = ActivityStackManager.getInstance().activity ?: return
        AppsFlyerManager.logEvent(context, "af_complete_registration",
            mapOf("af_registration_method" to openType, "uid" to uid, "userName" to userName))
    }
}
