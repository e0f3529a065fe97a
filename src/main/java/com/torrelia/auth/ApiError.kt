package com.torrelia.auth

/**
 * A failed server call: the server's code and message, or -1 when the server was not reached.
 */
class ApiError(val code: Int, val message: String?)
