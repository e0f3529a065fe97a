/*
 * Starts the route's target activity from the activity on top, and does nothing when no activity
 * is on top. Route is open, so routes may subclass it.
 */
package com.torrelia.auth

import android.app.Activity
import android.content.Intent
import com.ct.nhld.ActivityStackManager

/**
 * Opens a screen over the activity on top.
 */
class ActivityRouter private constructor() {

    open class Route(val target: Class<out Activity>)

    fun navigate(route: Route) {
        val activity = ActivityStackManager.getInstance().activity ?: return
        activity.startActivity(Intent(activity, route.target))
    }

    companion object {
        private val instance = ActivityRouter()

        @JvmStatic
        fun getInstance() = instance
    }
}
