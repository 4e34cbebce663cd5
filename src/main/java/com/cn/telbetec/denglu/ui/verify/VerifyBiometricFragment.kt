/*
 * Runs a biometric check on the verify screen. The prompt starts each time the fragment resumes
 * and is cancelled on pause, and results come back through LiveData on VerifyBiometricVM. A true
 * fingerprintState shows a failure toast and swaps in the pattern fragment, while a true
 * navigateState passes success to the hosting VerifyActivity. The view model is scoped to the
 * activity, so its state and callback are shared with anything else that asks that activity's
 * provider for it. The screen also sets light system bars and shows a greeting based on the hour.
 */
package com.cn.telbetec.denglu.ui.verify

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.commit
import androidx.lifecycle.ViewModelProvider
import com.cn.zenlenix.app.BaseFragment2
import com.cn.zenlenix.utils.SystemUiUtils
import com.cn.telbetec.denglu.R
import com.cn.telbetec.denglu.widget.WaveView
import com.google.android.material.button.MaterialButton
import app.util.LogUtils
import app.util.ToastUtils
import viewmodel.VerifyBiometricVM
import java.util.Calendar

class VerifyBiometricFragment : BaseFragment2() {
    private lateinit var viewModel: VerifyBiometricVM
    private lateinit var biometricPrompt: BiometricPrompt
    private lateinit var waveView: WaveView

    /**
     * onResume and the fingerprint click handler both read the lateinit viewModel and
     * biometricPrompt set here, so this must run before either of them.
     */
    private fun initBiometric() {
        val activity = requireActivity()
        viewModel = ViewModelProvider(activity).get(VerifyBiometricVM::class.java)
        val executor = viewModel.executor
        // The prompt is built with the view model's executor and callback, so authentication
        // results land in the view model, which then drives the two observers below.
        biometricPrompt = BiometricPrompt(this, executor, viewModel.authCallback)
        // Only true acts, and false is ignored. A failed biometric run toasts and then falls back
        // to the pattern screen.
        viewModel.fingerprintState.observe(this) {
            if (it) {
                ToastUtils.show(R.string.biometrics_failed)
                showPatternFragment()
            }
        }
        viewModel.navigateState.observe(this) {
            if (it) {
                (requireActivity() as VerifyActivity).onVerifySuccess()
            }
        }
    }

    /**
     * Picks a greeting by local hour. The ranges cover 0 to 23 with no gap, so 12 maps to noon and
     * 13 to afternoon.
     */
    private fun setGreeting(greetingView: TextView) {
        val calendar = Calendar.getInstance()
        val hourOfDay = calendar.get(Calendar.HOUR_OF_DAY)
        LogUtils.logErrorWithTag("VerifyBiometricFragment", "hourOfDay = $hourOfDay")
        when (hourOfDay) {
            in 0..4 -> {
                greetingView.setText(R.string.greeting_night)
            }
            in 5..10 -> {
                greetingView.setText(R.string.greeting_morning)
            }
            in 11..12 -> {
                greetingView.setText(R.string.greeting_noon)
            }
            in 13..18 -> {
                greetingView.setText(R.string.greeting_afternoon)
            }
            in 19..23 -> {
                greetingView.setText(R.string.greeting_evening)
            }
        }
    }

    private fun showPatternFragment() {
        // Committing after the manager has saved state would throw IllegalStateException, so in
        // that case the switch to the pattern screen is simply dropped.
        if (!parentFragmentManager.isStateSaved) {
            parentFragmentManager.commit {
                remove(this@VerifyBiometricFragment)
                setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                replace(R.id.layout_fragment, Verify_PatternFragment(), "gesture")
            }
        }
    }

    override fun getLayoutId() = R.layout.fragment_biometric_verify

    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        val statusBarView: View = findView(R.id.status_bar_view)
        statusBarView.setBackgroundColor(Color.WHITE)
        SystemUiUtils.bindInsetHeight(statusBarView, requireActivity())
        val window = requireActivity().window
        val decorView = window.decorView
        // The light navigation bar flag exists only from API 26, hence the check. The light status
        // bar flag below is OR-ed in without a check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            decorView.systemUiVisibility = decorView.systemUiVisibility or
                    View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        }
        decorView.systemUiVisibility = decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        SystemUiUtils.setSystemUiMode(activity, 1)

        initBiometric()

        val greeting = view.findViewById<TextView>(R.id.greeting)
        setGreeting(greeting)

        val patternBtn = view.findViewById<MaterialButton>(R.id.pattern_btn)
        patternBtn.setOnClickListener {
            showPatternFragment()
        }

        val fingerprintWrapper = view.findViewById<View>(R.id.fingerprint_wrapper)
        // Manual retry: it clears any toast still showing, such as the failure message, and starts
        // the prompt again.
        fingerprintWrapper.setOnClickListener {
            ToastUtils.cancel()
            biometricPrompt.authenticate(viewModel.promptInfo)
        }
        val fingerprintIcon = view.findViewById<AppCompatImageView>(R.id.fingerprint_icon)
        // Oval white background with a 1px grey outline, drawn behind the fingerprint icon.
        val bg = GradientDrawable()
        bg.setColor(ContextCompat.getColor(view.context, R.color.white))
        bg.shape = GradientDrawable.OVAL
        bg.setStroke(1, Color.parseColor("#cccccc"))
        fingerprintIcon.background = bg

        waveView = view.findViewById(R.id.waveView)
    }

    override fun onResume() {
        super.onResume()
        // Authentication restarts on every resume and is cancelled in onPause, so leaving the
        // screen and coming back shows a fresh prompt.
        biometricPrompt.authenticate(viewModel.promptInfo)
    }

    override fun onPause() {
        super.onPause()
        biometricPrompt.cancelAuthentication()
    }
}
