/*
 * Guides the user through enabling two-device authorization with a vertical stepper, building one
 * step per string of the tips_enable_2fa array through the IStepperAdapter methods it implements.
 * Every step's button goes to one handler, which moves to the next step while it can and otherwise
 * checks the stored user's contact details. With no e-mail and no phone, a dialog that cannot be
 * cancelled closes the activity. Otherwise a confirmation starts refreshDeviceInfo, whose Boolean
 * result decides whether the screen closes.
 */
package com.cn.telbetec.denglu.ui.user

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.cn.zenlenix.app.BaseActivity2
import com.cn.telbetec.denglu.R
import com.cn.telbetec.denglu.data.net.UserAccountApi
import app.database2.DataCenter
import dialog.DialogUtils
import moe.feng.common.stepperview.VerticalStepperItemView
import moe.feng.common.stepperview.VerticalStepperView
import moe.feng.common.stepperview.IStepperAdapter
import observer.ApiObserver
import app.util.ToastUtils

class TwoFAEnableAT : BaseActivity2(), IStepperAdapter {

    private lateinit var tips: Array<String>
    private lateinit var stepperView: VerticalStepperView

    override fun initView(savedInstanceState: Bundle?) {
        toolbarHelper.setTitle(getString(R.string.twofa_enable_title))
        // tips is assigned before the adapter is set, because size() and onCreateCustomView read
        // it, and reading a lateinit before assignment throws.
        tips = resources.getStringArray(R.array.tips_enable_2fa)
        stepperView = findViewById(R.id.stepperView_2fa_enable)
        stepperView.setStepperAdapter(this)
    }


    private fun onStepButtonClick(view: View) {
        // The clicked view is not used; the stepper's own current step decides whether to move on
        // or to go to ensureContactInfo.
        if (stepperView.canNext()) {
            stepperView.nextStep()
        } else {
            ensureContactInfo()
        }
    }

    private fun ensureContactInfo() {
        val user = DataCenter.getUser()
        // Needs at least an e-mail address or a phone number
        if (user.email.isNullOrEmpty() && user.phone.isNullOrEmpty()) {
            DialogUtils.builder(this)
                .setTitle(R.string.cant_authorize_to_device)
                .setMessage(R.string.check_contact)
                .setCancelable(false)
                .setPositiveButton(R.string.txt_i_know) { _, _ ->
                    finish()
                }
                .show()
        } else {
            DialogUtils.showConfirm(this, R.string.enable, R.string.cancel) { _, _ ->
                enable2FA()
            }
        }
    }

    private fun enable2FA() {
        addDisposable(UserAccountApi.getInstance().refreshDeviceInfo()
            .subscribeWith(TwoFAEnableCallback(this))
        )
    }

    /**
     * It is nested, not inner, so it keeps the activity in the at field in order to finish it on
     * success.
     */
    class TwoFAEnableCallback(private val at: TwoFAEnableAT) : ApiObserver<Boolean>(at, R.string.enable_two_dev_auth) {
        override fun onSuccess(result: Boolean) {
            if (result) {
                ToastUtils.showSuccess(R.string.txt_two_dev_auth_open)
                at.finish()
            } else {
                // On false the activity stays open, so the user can press the last step's button
                // again.
                ToastUtils.showError(R.string.txt_two_dev_auth_open_needed_later)
            }
        }
    }

    override fun size(): Int {
        return tips.size
    }

    override fun configureWindow() {
        addUiFlags(UiConfig.WHITE_NAVIGATION)
    }

    override fun onCreateCustomView(index: Int, context: Context?, parent: VerticalStepperItemView?): View {
        val inflateView = LayoutInflater.from(context).inflate(R.layout.item_step, parent, false)
        val tipText = inflateView.findViewById<TextView>(R.id.text_tip)
        tipText.text = tips[index]
        val button = inflateView.findViewById<Button>(R.id.button)
        // With three tips, index 2 gets the done label, and indexes 0 and 1 get the next label.
        val last = index >= size() - 1
        button.text = if (last) getString(R.string.txt_done) else getString(R.string.txt_next)
        button.setOnClickListener(this::onStepButtonClick)
        return inflateView
    }

    override fun onShow(index: Int) {
    }

    override fun getTitle(index: Int): String {
        // The index is zero-based, so the first step is titled with 1.
        return getString(R.string.title_step_2fAuth_enable, index + 1)
    }

    override fun getSummary(index: Int): String? {
        return null
    }

    override fun onHide(index: Int) {
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_twofa_enable
    }

    companion object {

        @JvmStatic
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, TwoFAEnableAT::class.java))
        }
    }
}
