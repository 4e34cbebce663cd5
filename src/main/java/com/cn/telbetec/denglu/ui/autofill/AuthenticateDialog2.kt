/*
 * Shows a locked bottom-sheet dialog that makes the user prove identity before autofill, either by
 * a biometric prompt or by drawing a pattern, and reports success through authListener. initView
 * reads the saved biometric setting once. When it is on, initBiometric binds to the
 * activity-shared BiometricVM, the prompt starts at once, and two buttons switch between the
 * biometric views and the pattern view. When it is off, only the pattern view is shown. Closing
 * the dialog also finishes the host activity, and destroying the view cancels any prompt still
 * running.
 */
package com.cn.telbetec.denglu.ui.autofill

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.biometric.BiometricPrompt
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.ViewModelProvider
import patternlock.BiometricVM
import app.patternlock.PatternListener
import app.patternlock.PatternUiHelper
import app.util.LogUtils
import app.util.ToastUtils
import com.bright.lockview.PatternLockView
import com.cn.zenlenix.config.AppKVs
import com.cn.zenlenix.dialog.BaseBottomDialog
import com.cn.telbetec.denglu.R

class AuthenticateDialog2: BaseBottomDialog() {

    /**
     * 验证结果的回调
     */
    var authListener: PatternListener? = null

    /**
     * Read from personal settings in initView; it decides which setup branch runs and whether
     * initBiometric is called at all.
     */
    private var biometricEnabled:Boolean=false
    /**
     * Stays null when biometrics are off, so every call goes through ?. and does nothing on the
     * pattern-only branch.
     */
    private var biometricPrompt:BiometricPrompt? = null
    /**
     * lateinit and assigned only in initBiometric, so it may be used only on the biometric branch;
     * the retry listener that reads it is attached after initBiometric runs.
     */
    private lateinit var viewModel: BiometricVM
    private lateinit var verifyByPattern:Button//手动切换到图案密码验证
    private lateinit var fingerSwirlGroup: Group
    private lateinit var lockView: PatternLockView
    private lateinit var subtitle: TextView
    private lateinit var swirlView: AppCompatImageView

    companion object {
        /**
         * The argument bundle is empty; the caller must set authListener on the returned instance
         * before the dialog is shown.
         */
        fun newInstance(): AuthenticateDialog2 {
            val args = Bundle()
            val fragment = AuthenticateDialog2()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int = R.layout.dialog_autofill_authenticate

    private fun initBiometric(){
        // Taking the model from the activity's provider shares one BiometricVM with anything else
        // in the activity; the prompt's callback below comes from this same instance.
        viewModel = ViewModelProvider(requireActivity()).get(BiometricVM::class.java)//activity级共享
        // Both observers are bound to the dialog fragment's lifecycle.
        viewModel.getHwLockedSignal().observe(this) {
            if (it) {//只处理true：不可再进行生物特征验证，切换到图案验证
                LogUtils.logAutofill("initBiometric:hwLockedSignal=true")
                ToastUtils.show(R.string.biometric_autofill_lock_hardware)
                // fingerSwitch is not enabled here, unlike in the pattern button's handler, so the
                // user has no way back to the biometric views.
                setBiometricViewsVisible(false)
                subtitle.setText(R.string.draw_pattern_to_continue)
                lockView.visibility = View.VISIBLE
            }
        }
        viewModel.getSucceededSignal().observe(this) {
            if (it) {//观察到true,才行
                LogUtils.logAutofill("initBiometric:succeededSignal=true")
                // Biometric success uses the same onPatternCorrect callback as a drawn pattern, so
                // the listener cannot tell which method passed.
                authListener?.onPatternCorrect()
            }
        }
        biometricPrompt = BiometricPrompt(this, viewModel.getAuthenticationCallback())

    }

    /**
     * Shows or hides the swirl group and the switch-to-pattern button together, so they always
     * appear as a pair.
     */
    private fun setBiometricViewsVisible(visible: Boolean) {
        if (visible) {
            verifyByPattern.visibility = View.VISIBLE
            fingerSwirlGroup.visibility = View.VISIBLE
        } else {
            fingerSwirlGroup.visibility = View.GONE
            verifyByPattern.visibility = View.GONE
        }
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        biometricEnabled = AppKVs.getPersonalKVs().isBiometricEnabled()
        val close = view.findViewById<ImageView>(R.id.close)
        verifyByPattern = view.findViewById(R.id.btn_verify_by_pattern_auth_dialog)
        lockView = view.findViewById(R.id.patternLockView_auth_dialog)
        subtitle = view.findViewById(R.id.tv_subtitle_auth_dialog)
        swirlView = view.findViewById(R.id.swirlView_auth_dialog)
        val fingerSwitch = view.findViewById<ImageView>(R.id.fingerSwitch)
        val fingerTextTv = view.findViewById<TextView>(R.id.fingertext)
        fingerSwirlGroup = view.findViewById(R.id.group_finger_swirl_auth_dialog)
        // Group membership is set in code, so visibility changes on the group apply to exactly the
        // swirl image and its text.
        fingerSwirlGroup.referencedIds = intArrayOf(R.id.swirlView_auth_dialog, R.id.fingertext)
        //=============生物特征开启与未开启的情况View展示===================================
        fingerSwitch.isEnabled = false
        // Finishing the activity ends the autofill authentication too; no result has been set, so
        // the activity returns the default canceled result.
        close.setOnClickListener {
            dismiss()
            requireActivity().finish()
        }
        // Set up on both branches, so the pattern view is ready whenever it is made visible. It
        // receives authListener as it is now, so a listener assigned later would not reach it.
        PatternUiHelper(lockView, subtitle, authListener)//不论是否开启了生物特征验证，都初始化图案验证
        if (biometricEnabled) {//如果开启了生物特征验证
            initBiometric()
            // Restarts the biometric prompt on demand, after clearing pending toasts such as the
            // hardware-lock message.
            view.findViewById<View>(R.id.manual_cancel_authenticate).setOnClickListener {
                ToastUtils.cancel()//取消弹出的所有Toast
                biometricPrompt?.authenticate(viewModel.getPromptInfo())//重新发起生物特征验证
            }
            setBiometricViewsVisible(true)
            lockView.visibility = View.GONE
            verifyByPattern.setOnClickListener {//use pattern
                // Enabling fingerSwitch with the lock icon gives the user a way back to
                // biometrics.
                fingerSwitch.isEnabled = true
                fingerSwitch.setImageResource(R.drawable.ic_lock)
                subtitle.setText(R.string.draw_pattern_to_continue)
                lockView.visibility = View.VISIBLE
                setBiometricViewsVisible(false)
            }
            // Undoes the pattern button's steps and disables itself again. It does not start a new
            // prompt; that is left to the manual retry view.
            fingerSwitch.setOnClickListener {
                fingerSwitch.isEnabled = false
                fingerSwitch.setImageResource(R.drawable.ic_baseline_fingerprint_24)
                lockView.visibility = View.GONE
                setBiometricViewsVisible(true)
                subtitle.setText(R.string.autofill_enable)
            }
            subtitle.setText(R.string.autofill_enable)
            // Starts the prompt as soon as the view is built, so a user with biometrics enabled
            // sees it without tapping anything.
            biometricPrompt?.authenticate(viewModel.getPromptInfo())
        } else {//未开启生物特征验证,只需要执行图案验证即可
            setBiometricViewsVisible(false)
            lockView.visibility = View.VISIBLE
            subtitle.setText(R.string.draw_pattern_to_continue)
        }
    }

    override fun isBottomSheetLocked(): Boolean = true

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels a prompt still on screen when the view goes away; on the pattern-only branch
        // biometricPrompt is null and this does nothing.
        biometricPrompt?.cancelAuthentication()
    }
}
