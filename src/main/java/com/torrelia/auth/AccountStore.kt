/*
 * Keeps the emails logged in with as one newline-joined string in the sdk_accounts preferences,
 * newest first. The kind of the last login is kept beside it as an int. Preferences are reached
 * through the activity on top; with no activity, reads give an empty list and writes do nothing.
 */
package com.torrelia.auth

import android.content.Context
import com.ct.nhld.ActivityStackManager

/**
 * The accounts logged in with on this device, newest first, and the kind of the last login.
 */
class AccountStore private constructor() {

    class AccountInfo(private val accounts: List<String>) {
        fun getAccounts(): List<String> = accounts
    }

    private fun prefs() = ActivityStackManager.getInstance().activity?.applicationContext
        ?.getSharedPreferences("sdk_accounts", Context.MODE_PRIVATE)

    /**
     * Empty pieces are dropped, so a missing or empty string loads as an empty list.
     */
    private fun load(): MutableList<String> =
        prefs()?.getString("accounts", "")?.split('\n')?.filter { it.isNotEmpty() }?.toMutableList() ?: mutableListOf()

    private fun save(accounts: List<String>) {
        prefs()?.edit()?.putString("accounts", accounts.joinToString("\n"))?.apply()
    }

    fun getAccountInfo(): AccountInfo = AccountInfo(load())

    fun addAccount(account: String) {
        // Re-adding an account moves it to the front instead of repeating it: [b, a] plus a gives
        // [a, b].
        save(listOf(account) + load().filter { it != account })
    }

    fun removeAccount(account: String) {
        save(load().filter { it != account })
    }

    fun setAccountType(accountType: Int) {
        prefs()?.edit()?.putInt("accountType", accountType)?.apply()
    }

    companion object {
        private val instance = AccountStore()

        @JvmStatic
        fun getInstance() = instance
    }
}
