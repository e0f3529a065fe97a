/*
 * Lets a user replace their password. Two masked fields, each with an eye icon that shows or hides
 * its text, feed a submit handler that checks both values locally before handing them to
 * ChangePwdPresenter. The presenter answers through the ChangePwdView callbacks showError or
 * showSuccess, and each of these first dismisses the loading indicator raised at submit. onCreate
 * calls initViews right after setContentView, so every view field is null until then. On success a
 * confirmation dialog appears, and its confirm button closes the screen and drops it from
 * ActivityStackManager.
 */
package com.ct.nhld.user.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.ct.nhld.ActivityStackManager
import com.ct.nhld.R
import com.ct.nhld.mvp.MvpBaseActivity
import com.sdkcore.common.ChangePwdPresenter
import com.torrelia.auth.DialogHelper2
import com.torrelia.auth.InputFilters
import com.torrelia.auth.InputValidator
import com.sdkcore.common.SuccessDialog

/**
 * 修改密码界面
 */
class ChangePwdActivity : MvpBaseActivity<ChangePwdPresenter>(), ChangePwdPresenter.ChangePwdView {

    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, ChangePwdActivity::class.java))
        }
    }

    /**
     * Passes this activity as the view, so presenter results come back to showError and
     * showSuccess.
     */
    override fun createPresenter(): ChangePwdPresenter = ChangePwdPresenter(this)

    /**
     * These fields are nullable because only initViews assigns them, and every use goes through ?.
     * so a missing view makes the call do nothing.
     */
    private var btSubmit: TextView? = null
    private var etPw: EditText? = null
    private var etOldPw: EditText? = null
    private var ivSeeNew: ImageView? = null
    private var ivSeeOld: ImageView? = null

    fun initViews() {

        etPw = findViewById(R.id.et_new_pw)
        etOldPw = findViewById(R.id.et_old_pw)
        btSubmit = findViewById(R.id.bt_submit)
        ivSeeNew = findViewById(R.id.iv_password_eye_new)
        ivSeeOld = findViewById(R.id.iv_password_eye_old)

        ivSeeNew?.setOnClickListener(this::toggleNewPwdVisibility)
        ivSeeOld?.setOnClickListener(this::toggleOldPwdVisibility)


        //提交修改密码
        btSubmit?.isClickable = false
        btSubmit?.setOnClickListener(this::submitChange)

        // Both fields share the filter from InputFilters.create() and a 20-character cap, so text
        // typed or pasted past 20 characters is cut off before validation ever sees it.
        etPw?.filters = arrayOf(InputFilters.create(), InputFilter.LengthFilter(20))
        etOldPw?.filters = arrayOf(InputFilters.create(), InputFilter.LengthFilter(20))


        //返回
        findViewById<View>(R.id.ib_exit)?.setOnClickListener(this::onBackClick)

    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun submitChange(view: View) {
        val newPassword = etPw?.text.toString()
        val oldPassword = etOldPw?.text.toString()

        //密码合法性验证
        if (!InputValidator.isValidPassword(oldPassword) || !InputValidator.isValidPassword(newPassword)) {
            // One shared message covers either field failing, so the user is not told which one
            // was rejected.
            DialogHelper2.show(this, R.string.hw_error_password_invalid)
            return
        }

        //新旧密码不能一样
        if (newPassword == oldPassword) {
            DialogHelper2.show(this, R.string.hw_changePassword_can_not_equal)
            return
        }

        // The indicator stays up until the presenter calls showError or showSuccess, both of which
        // dismiss it.
        showLoading("")
        presenter.changePassword(oldPassword, newPassword)

    }

    private fun toggleNewPwdVisibility(view: View) {
        // The state is read from the field itself: anything other than the show-text
        // transformation counts as hidden, so the first tap reveals the text.
        if (etPw?.transformationMethod != HideReturnsTransformationMethod.getInstance()) {
            etPw?.transformationMethod = HideReturnsTransformationMethod.getInstance()
            // After the swap, the cursor is put back after the last character.
            etPw?.setSelection((etPw?.text?.length ?: 0))
            ivSeeNew?.setImageResource(R.drawable.hw_eye_open)
        } else {
            etPw?.transformationMethod = PasswordTransformationMethod.getInstance()
            etPw?.setSelection((etPw?.text?.length ?: 0))
            ivSeeNew?.setImageResource(R.drawable.hw_eye_close)
        }
    }

    /**
     * This is the same toggle applied to the old-password field and its own icon, so the two
     * fields are shown or hidden independently.
     */
    private fun toggleOldPwdVisibility(view: View) {
        if (etOldPw?.transformationMethod != HideReturnsTransformationMethod.getInstance()) {
            etOldPw?.transformationMethod = HideReturnsTransformationMethod.getInstance()
            etOldPw?.setSelection((etOldPw?.text?.length ?: 0))
            ivSeeOld?.setImageResource(R.drawable.hw_eye_open)
        } else {
            etOldPw?.transformationMethod = PasswordTransformationMethod.getInstance()
            etOldPw?.setSelection((etOldPw?.text?.length ?: 0))
            ivSeeOld?.setImageResource(R.drawable.hw_eye_close)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hw_activity_changepassword)
        // This must follow setContentView, since findViewById searches the layout that was just
        // set.
        initViews()
    }

    override fun showError(msg: String) {
        dismissLoading()
        // The presenter's message is shown as-is, and both fields keep their input so the user can
        // retry.
        DialogHelper2.show(this, msg)
    }

    override fun showSuccess() {
        dismissLoading()
        val dialog: SuccessDialog = SuccessDialog.newInstance()
        // The screen closes only when the user confirms the dialog, not at the moment success
        // arrives.
        dialog.setOnConfirmListener(this@ChangePwdActivity::finishWithSuccess)
        dialog.show(supportFragmentManager, getString(R.string.qg_str_success))
    }

    private fun finishWithSuccess() {
        finish()
        // finish only schedules the close, so the entry is also removed from ActivityStackManager
        // in the same call.
        ActivityStackManager.getInstance().remove(this@ChangePwdActivity)
    }
}
