package com.torrelia.auth

import android.text.InputFilter

/**
 * Input filters of the account forms.
 */
object InputFilters {
    /** Drops Chinese (CJK) characters from what is typed or pasted. */
    fun create(): InputFilter = InputFilter { source, start, end, _, _, _ ->
        val kept = source.subSequence(start, end).filterNot { Character.UnicodeScript.of(it.code) == Character.UnicodeScript.HAN }
        if (kept.length == end - start) null else kept
    }
}
