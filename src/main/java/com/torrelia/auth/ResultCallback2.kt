/*
 * A generic callback that reports either a possibly null result or an ApiError.
 */
package com.torrelia.auth

interface ResultCallback2<T> {
    fun onSuccess(t: T?)

    fun onFailed(apiError: ApiError)
}
