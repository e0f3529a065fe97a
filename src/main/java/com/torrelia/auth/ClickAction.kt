package com.torrelia.auth

import android.view.View

/**
 * A click handler written as a lambda; it is a View.OnClickListener.
 */
fun interface ClickAction : View.OnClickListener
