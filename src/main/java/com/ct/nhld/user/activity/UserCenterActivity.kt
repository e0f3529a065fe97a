/*
 * Shows the logged-in account from UserDataManager and opens the screens that change it. The view
 * is filled from cached data at once and again after AccountApi.userCenter answers; a failed
 * request is ignored. When a screen returns RESULT_OK for request code 507 or 508, the view is
 * refreshed and the bind callback in CallbackRegistry gets the new bind info. A real close tells
 * the same callback that the user center was left.
 */
package com.ct.nhld.user.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.ct.nhld.QuickGameManager
import com.ct.nhld.R
import com.ct.nhld.base.BaseActivity
import com.game.sdk.user.BindEmailActivity
import com.torrelia.auth.AccountApi
import com.torrelia.auth.ActivityRouter
import com.torrelia.auth.CallbackRegistry
import com.torrelia.auth.LoginActions
import com.torrelia.auth.UserDataManager

/**
 * The logged-in user's account: uid, name, binds, and the screens that change them. Their results
 * (507, 508) come back here.
 */
class UserCenterActivity : BaseActivity() {

    class Route : ActivityRouter.Route(UserCenterActivity::class.java)

    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, UserCenterActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qg_activity_user_center)
        val manager = QuickGameManager.getInstance()
        findViewById<View>(R.id.ib_exit).setOnClickListener { finish() }
        findViewById<View>(R.id.tv_change_pwd).setOnClickListener { ChangePwdActivity.start(this) }
        findViewById<View>(R.id.tv_bind_email).setOnClickListener { BindEmailActivity.start(this) }
        findViewById<View>(R.id.tv_change_email).setOnClickListener { EmailBindChangeActivity.start(this) }
        findViewById<View>(R.id.tv_bind_facebook).setOnClickListener {
            // The current bind state is passed along with the provider, so the helper knows
            // whether the account is already bound.
            LoginActions.LoginActionHelper.startBindHelp(manager, this, UserDataManager.toUserBindInfo().isBindFacebook,
                QuickGameManager.OPEN_TYPE_FACEBOOK)
        }
        findViewById<View>(R.id.tv_bind_google).setOnClickListener {
            LoginActions.LoginActionHelper.startBindHelp(manager, this, UserDataManager.toUserBindInfo().isBindGoogle,
                QuickGameManager.OPEN_TYPE_GOOGLE)
        }
        // Fills the view from cached data first, so it is not empty while the request runs.
        refresh()
        // A failed request is ignored, and the cached values stay shown.
        AccountApi.userCenter(AccountApi.callback({
            UserDataManager.parseUserCenterData(it?.toString())
            refresh()
        }, {}))
    }

    private fun refresh() {
        val user = UserDataManager.userData
        val info = UserDataManager.toUserBindInfo()
        findViewById<TextView>(R.id.tv_uid).text = user?.displayUid.orEmpty()
        // Prefers the user center name, then the login user's name, then empty.
        findViewById<TextView>(R.id.tv_name).text = UserDataManager.userCenterData?.username ?: user?.username.orEmpty()
        // The email rows swap: the bind button shows when no email is bound, and the change row
        // with the current address shows when one is.
        findViewById<View>(R.id.tv_bind_email).visibility = if (info.isBindEmail) View.GONE else View.VISIBLE
        val changeEmail = findViewById<TextView>(R.id.tv_change_email)
        changeEmail.visibility = if (info.isBindEmail) View.VISIBLE else View.GONE
        changeEmail.text = getString(R.string.sdk_change_email, info.emailAccountName.orEmpty())
        findViewById<TextView>(R.id.tv_bind_facebook).setText(if (info.isBindFacebook) R.string.sdk_facebook_bound else R.string.sdk_facebook_unbound)
        findViewById<TextView>(R.id.tv_bind_google).setText(if (info.isBindGoogle) R.string.sdk_google_bound else R.string.sdk_google_unbound)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if ((requestCode == 507 || requestCode == 508) && resultCode == Activity.RESULT_OK) {
            refresh()
            // The provider argument is passed empty, and the result is passed as true.
            CallbackRegistry.qgUserBindCallback?.onBindInfoChanged("", true, UserDataManager.toUserBindInfo())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // isFinishing keeps a recreation from being reported as an exit.
        if (isFinishing) CallbackRegistry.qgUserBindCallback?.onexitUserCenter()
    }
}
