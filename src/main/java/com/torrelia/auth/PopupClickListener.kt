package com.torrelia.auth

import android.view.View

/**
 * A tap on the account menu: popupType is the item, from 1.
 */
interface PopupClickListener {
    fun onClick(itemView: View, popupType: Short)
}
