/*
 * Builds the account menu as a vertical list of text rows, one per string in sdk_account_menu,
 * inside a focusable popup at the top-start corner of the activity on top. Tapping a row closes
 * the popup and reports the row's place counted from 1, so the third title gives popupType 3. With
 * no activity on top nothing is shown.
 */
package com.torrelia.auth

import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.ct.nhld.ActivityStackManager
import com.ct.nhld.R

/**
 * The account menu over the activity on top: user center, community, customer service, bind or login.
 */
object PopupManager {
    fun show(listener: PopupClickListener) {
        val activity = ActivityStackManager.getInstance().activity ?: return
        val list = LinearLayout(activity)
        list.orientation = LinearLayout.VERTICAL
        list.setBackgroundResource(R.drawable.qg_account_pop_bg)
        val popup = PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        activity.resources.getStringArray(R.array.sdk_account_menu).forEachIndexed { i, title ->
            val item = TextView(activity)
            item.text = title
            item.setPadding(32, 24, 32, 24)
            item.setOnClickListener {
                popup.dismiss()
                listener.onClick(it, (i + 1).toShort())
            }
            list.addView(item)
        }
        popup.showAtLocation(activity.window.decorView, Gravity.START or Gravity.TOP, 0, 0)
    }
}
