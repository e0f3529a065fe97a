package com.torrelia.auth

/**
 * Rules of the account forms.
 */
class InputValidator {
    companion object {
        private val EMAIL = Regex("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}")
        private val PASSWORD = Regex("\\S{6,20}")

        fun isValidEmail(email: String?): Boolean = email != null && EMAIL.matches(email)

        /** 6 to 20 characters, no spaces. */
        fun isValidPassword(password: String?): Boolean = password != null && PASSWORD.matches(password)
    }
}
