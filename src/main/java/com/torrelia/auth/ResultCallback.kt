/*
 * Callback contract with an error path carrying a message and a completion path.
 */
package com.torrelia.auth

interface ResultCallback {

    fun onError(message: String)

    fun onComplete()
}
