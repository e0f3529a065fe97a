/*
 * Runs the two-step flow for changing a bound email inside the container qg_main_content. The flow
 * opens on the step that verifies the old email, and switchStep swaps in either step. When it
 * moves to the second step, it passes the email and code to it as fragment arguments. Both
 * fragments are created lazily and then reused.
 */
package com.ct.nhld.user.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.ct.nhld.R
import com.ct.nhld.base.BaseActivity
import com.torrelia.auth.EmailBindChangeOneFragment
import com.torrelia.auth.EmailBindChangeTwoFragment

/**
 * 换绑邮箱页面
 */
class EmailBindChangeActivity : BaseActivity() {

    companion object {
        fun start(activity: Activity) {
            activity.startActivityForResult(Intent(activity, EmailBindChangeActivity::class.java), 508)
        }
    }

    private var currentFragment: Fragment? = null
    private val verifyOldEmailFragment by lazy { EmailBindChangeOneFragment() }
    private val bindNewEmailFragment by lazy { EmailBindChangeTwoFragment() }

    /**
     * 按步骤切换页面，第二步携带邮箱和验证码
     */
    fun switchStep(step: Int, email: String?, code: String?) {
        // Any step other than 1 or 2 is ignored, and the current fragment stays.
        when (step) {
            1 -> showFragment(verifyOldEmailFragment)
            2 -> {
                val bundle = Bundle()
                bundle.putString("email", email)
                bundle.putString("code", code)
                bindNewEmailFragment.arguments = bundle
                showFragment(bindNewEmailFragment)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qg_activity_main)
        showFragment(verifyOldEmailFragment)
    }

    private fun showFragment(fragment: Fragment) {
        Log.d("QGEmailChangeBindAct", fragment.javaClass.simpleName)
        currentFragment = fragment
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.qg_main_content, fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        // Each switch is pushed on the back stack, so Back returns to the previous step.
        transaction.addToBackStack(null)
        try {
            // An exception here is only logged, and the previous fragment stays shown.
            transaction.commitAllowingStateLoss()
        } catch (e: Exception) {
            Log.e("QGEmailChangeBindAct", "commit fragment ex " + e.message)
        }
    }

}
