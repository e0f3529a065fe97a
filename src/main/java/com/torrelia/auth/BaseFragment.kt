package com.torrelia.auth

import androidx.fragment.app.Fragment

/**
 * Base of the SDK's fragments; the host asks the fragment on top before it handles a back press.
 */
abstract class BaseFragment : Fragment() {
    /** True when the fragment has handled the back press. */
    open fun onBackPressed(): Boolean = false

    /** True when back presses are to be ignored while this fragment shows. */
    open fun shouldInterceptBack(): Boolean = false
}
