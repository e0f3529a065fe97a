/*
 * Builds a registration screen and hands the entered email, password, optional code and invite
 * code to the host activity through RegisterListener. Product and global configuration decide
 * whether the code row, the agreement checkbox and the referral row are shown. A
 * RegisterFormHelper wraps the fields, and its send-code and submit callbacks route back into this
 * fragment, which checks them before forwarding. Send-code results come back on the EventBus and
 * drive the form's countdown, so the fragment stays registered on the bus from attach to detach.
 */
package com.torrelia.auth

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.ct.nhld.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.lang.ref.WeakReference

class RegisterFragment : BaseFragment() {
    /**
     * The first onStart refreshes the form once and then clears this. setNeedsStartRefresh can
     * clear it beforehand or set it again for the next onStart.
     */
    private var needsStartRefresh = true
    /**
     * Held weakly and set only when the host context implements RegisterListener. Without it,
     * send-code and register clicks pass their checks and then do nothing.
     */
    private var listener: WeakReference<RegisterListener>? = null
    private var form: RegisterFormHelper? = null
    private var referralCodeLayout: LinearLayout? = null
    private var referralCodeInput: EditText? = null
    private var agreementBox: CheckBox? = null
    /**
     * Mirrors the last stored agreement state, so onAgreementChanged writes to PrivacyStorage only
     * on a real change.
     */
    private var agreementChecked: Boolean = false
    private lateinit var parentView: View

    fun setNeedsStartRefresh(value: Boolean) {
        needsStartRefresh = value
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is RegisterListener) {
            listener = WeakReference(context)
        }
        // Pairs with unregister in onDetach. onSendEmailCodeResult receives its events on the main
        // thread.
        EventBus.getDefault().register(this)
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        parentView = inflater.inflate(R.layout.hw_fragment_register, container, false)
        AccountApi.prefetch()

        // bindViews must run first, because bindListeners attaches to the agreementBox that
        // bindViews looks up.
        bindViews()
        bindListeners()

        return parentView
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSendEmailCodeResult(event: SendCodeEvent){
        Log.d("GSRegisterFragment","onSendEmailCodeResult: ${event.status}")
        // Only these two statuses are handled: success starts a 60-second countdown on the form
        // and failure resets it. Any other status is only logged.
        when(event.status){
            "send_code.success" -> form?.startCountDown(60)
            "send_code.failed" -> form?.resetCountDown()
        }
    }
    override fun onStart() {
        super.onStart()
        if (needsStartRefresh) {
            // form is created in onCreateView, which runs before onStart, so the refresh reaches a
            // built form.
            form?.refresh()
            needsStartRefresh = false
        }
    }

    private fun bindViews() {
        agreementBox = parentView.findViewById(R.id.cb_agree)
        referralCodeInput = parentView.findViewById(R.id.et_referral_code)
        referralCodeLayout = parentView.findViewById(R.id.ll_referral_code)
        val userAgreement = parentView.findViewById<TextView>(R.id.tv_user_agreement)
        val codeLayout = parentView.findViewById<LinearLayout>(R.id.ll_code)

        val hasReg = UserDataManager.initData?.productConfig?.regMailVerify ?: false
        // The code row is hidden only when both mail verification and skipVerify are off. For
        // example, regMailVerify false with skipVerify true still shows it. Missing initData
        // counts as false.
        if (!hasReg && !GlobalConfigHolder.config.skipVerify)
            codeLayout?.visibility = View.GONE
        else
            codeLayout?.visibility = View.VISIBLE

        agreementChecked = PrivacyStorage.getAgreementChecked(requireContext())
        agreementBox?.isChecked = agreementChecked
        // When either policy flag is set, the box and its text are hidden and the box is forced
        // on, so onRegisterClick's agreement check passes. No change listener exists yet, so this
        // forced value is not stored.
        if (GlobalConfigHolder.config.showServicesAndPrivacyPolicy()
            || GlobalConfigHolder.config.showLoginServicesAndPrivacyPolicy()) {
            agreementBox?.visibility = View.GONE
            userAgreement?.visibility = View.GONE
            agreementBox?.isChecked = true
        } else {
            AgreementLinkHelper.bind(requireActivity(), userAgreement)
        }

        val viewForm = RegisterFormHelper(requireActivity(),parentView)
        viewForm.setSendCodeListener { onSendCodeClick(it) }
        viewForm.setSubmitListener { onRegisterClick(it) }
        form = viewForm

        // The referral row is shown only when regInvite.isOpen is true; missing config hides it.
        val hasInviteCode = UserDataManager.initData?.productConfig?.regInvite?.isOpen ?: false

        if (hasInviteCode)
            referralCodeLayout?.visibility = View.VISIBLE
        else
            referralCodeLayout?.visibility = View.GONE
    }

    private fun bindListeners() {
        parentView.findViewById<View>(R.id.ib_exit)?.setOnClickListener { onBackClick(it) }
        // Attached after bindViews has set the initial checked state, so only user changes reach
        // onAgreementChanged.
        agreementBox?.setOnCheckedChangeListener { buttonView, isChecked ->
            onAgreementChanged(
                buttonView,
                isChecked
            )
        }
    }

    private fun onAgreementChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (agreementChecked != isChecked) {
            agreementChecked = isChecked
            PrivacyStorage.setAgreementChecked(requireContext(), agreementChecked)
        }
    }

    private fun onBackClick(view: View) {
        requireActivity().onBackPressed()
    }

    private fun onSendCodeClick(view: View) {
        val account = form?.email
        // A null or blank email sends nothing; otherwise the fixed value 1 is passed with it.
        if (!account.isNullOrBlank()) {
            listener?.get()?.onSendCode(account, 1)
        }
    }

    private fun onRegisterClick(view: View) {
        // A missing checkbox counts as not agreed and shows the agreement dialog instead of
        // submitting.
        val agree=agreementBox?.isChecked ?: false
        if (!agree) {
            DialogHelper2.show(
                activity,
                getString(R.string.sdk_agreement_content3)
            )
            return
        }

        val account = form?.email
        // An empty email or password returns silently, with no message.
        if (account.isNullOrEmpty()) return

        val password= form?.password
        if (password.isNullOrEmpty()) return

        // a verification code is only required when verification is forced or mail verification is on
        var code: String? = null
        val skipVerify = GlobalConfigHolder.config.skipVerify
        val hasReg = UserDataManager.initData?.productConfig?.regMailVerify ?: false
        // When neither flag is set, code stays null and is passed to onRegister as null.
        if (skipVerify || hasReg) {
            code = form?.code
            if (code.isNullOrEmpty()) return
        }

        var inviteCode = ""
        val hasInvite = UserDataManager.initData?.productConfig?.regInvite?.isOpen ?: false
        if (hasInvite) {
            // With the invite row closed, an empty string is sent. When it is open, the field text
            // is sent as typed, even if empty.
            inviteCode = referralCodeInput?.text.toString()
        }
        // If the listener reference is unset or cleared, the checked submission is dropped.
        listener?.get()?.onRegister(account, password, code, inviteCode)
    }

    companion object {
        fun newInstance(): RegisterFragment {
            return RegisterFragment()
        }
    }
}
