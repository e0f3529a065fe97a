/*
 * Static helpers for login-related navigation, kept in an object nested inside the interface. They
 * read shared state in UserDataManager and GlobalConfigHolder. startBindHelp launches the bind
 * help screen for a result. The two user center openers depend on loginPending. showAccountMenu
 * shows a popup whose item type picks the action.
 */
package com.torrelia.auth

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.View
import com.ct.nhld.ActivityStackManager
import com.ct.nhld.QuickGameManager
import com.ct.nhld.activity.ThirdBindHelpActivity
import com.ct.nhld.activity.WebActivity
import com.ct.nhld.user.activity.UserCenterActivity

interface LoginActions {
    object LoginActionHelper {
        @JvmStatic
        fun startBindHelp(
            manager: LoginActions,
            activity: Activity,
            isUnbind: Boolean,
            loginOpenType: String
        ) {
            // The flag is reset before every launch, for both bind and unbind.
            UserDataManager.bindPending = false
            val intent = Intent(activity, ThirdBindHelpActivity::class.java)
            // Only the "type" extra differs between the branches ("bind" or "unbind"); openType is
            // passed through unchanged either way.
            if (!isUnbind) {
                intent.putExtra("type", "bind")
                intent.putExtra("openType", loginOpenType)
            } else {
                intent.putExtra("type", "unbind")
                intent.putExtra("openType", loginOpenType)
            }
            // The caller's onActivityResult must match request code 507 to receive this screen's
            // result.
            activity.startActivityForResult(intent, 507)
        }

        @JvmStatic
        fun openUserCenterDirect(manager: LoginActions, activity: Activity?) {
            // Needs a non-null activity and loginPending true; otherwise only a warning is logged.
            // This variant starts the activity directly and records the page in
            // ActivityStackManager.
            if (activity != null && UserDataManager.loginPending) {
                UserCenterActivity.start(activity)
                ActivityStackManager.getInstance().openUserCenterPage(activity)
            } else {
                Log.w("GSILoginManager", "call userCenter fail: init not success")
            }
        }

        @JvmStatic
        fun openUserCenter(manager: LoginActions, activity: Activity?) {
            // Same guard as the direct variant, but navigation goes through an ActivityRouter
            // route; the activity is only null-checked.
            if (activity != null && UserDataManager.loginPending) {
                ActivityRouter.getInstance().navigate(UserCenterActivity.Route())
            } else {
                Log.w("GSILoginManager", "call userCenter fail: init not success")
            }
        }

        @JvmStatic
        fun showAccountMenu(manager: LoginActions, activity: Activity) {
            // When showMenu is false, nothing is shown.
            if (GlobalConfigHolder.config.showMenu) {
                PopupManager.show(object : PopupClickListener {
                    // 1: user center, 2: community page, 3: customer service, 4: bind or login
                    override fun onClick(itemView: View, popupType: Short) {
                        // The Short is compared as an Int; any type other than 1 to 4 does
                        // nothing. Every action uses ActivityStackManager's current activity, not
                        // the passed one.
                        if (popupType.toInt() == 1) {
                            QuickGameManager.getInstance()
                                .enterUserCenter(ActivityStackManager.getInstance().activity)
                        } else if (popupType.toInt() == 2) {
                            WebActivity.open(
                                ActivityStackManager.getInstance().activity,
                                "",
                                ActivityStackManager.facebookCommunityLink
                            )
                        } else if (popupType.toInt() == 3) {
                            CallbackRegistry.customerServiceCallback?.onCustomerServiceClicked()
                        } else if (popupType.toInt() == 4) {
                            // Only a guest user, with guestShowBind enabled, sees the bind dialog
                            // first. Confirming goes to login and cancelling does nothing.
                            // Everyone else goes straight to login.
                            if (UserDataManager.userData != null
                                && UserDataManager.userData!!.isGuest
                                && UserDataManager.initData.productConfig.guestShowBind
                            ) {
                                BindDialog(
                                    ActivityStackManager.getInstance().activity,
                                    true, object : BindDialog.BindDialogListener {
                                        override fun onConfirmed() {
                                            ActivityStackManager.getInstance()
                                                .startLogin(ActivityStackManager.getInstance().activity)
                                        }

                                        override fun onCancelled() {}
                                    }
                                ).show()
                            } else {
                                ActivityStackManager.getInstance()
                                    .startLogin(ActivityStackManager.getInstance().activity)
                            }
                        }
                    }
                })
            }
        }
    }
}
