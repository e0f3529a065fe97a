/*
 * Shows a ban notice screen with two buttons: exit logs the user out and finishes the host
 * activity, while start pay asks the host to begin payment with argument 2. Buttons are bound
 * once, during onCreateView. The fragment also answers true to shouldInterceptBack.
 */
package com.torrelia.auth

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ct.nhld.R
import com.ct.nhld.refund.RefundRePayActivity

class BanTipsFragment : BaseFragment(){

    companion object {
    }

    private fun bindButtons(view: View) {
        // The nullable lookup means a layout without either id just leaves that action unbound
        // instead of crashing.
        view.findViewById<View?>(R.id.btn_exit)?.setOnClickListener { v ->
            this.onExitClicked(
                v
            )
        }
        view.findViewById<View?>(R.id.btn_start_pay)?.setOnClickListener { v ->
            this.onStartPayClicked(
                v
            )
        }
    }

    private fun onStartPayClicked(view: View) {
        // The cast requires the host to be a RefundRePayActivity; any other host throws
        // ClassCastException here.
        val activity = requireActivity() as RefundRePayActivity
        activity.startPay(2)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Log.d("GSBanTipsFrag", "onCreateView")
        val view = inflater.inflate(R.layout.gs_refund_fragment_ban_tips, container, false)
        this.bindButtons(view)
        return view
    }

    private fun onExitClicked(view: View) {
        UserDataManager.logout()
        requireActivity().finish()
    }

    override fun shouldInterceptBack(): Boolean {
        return true
    }
}
