/*
 * Runs the second-factor check for a login on a new device, using the UserEntity that launch puts
 * in the intent. initView reads that user and shows either the phone or the email field, according
 * to its twoFAuthTag. A send button asks UserAccountApi for a code and, once that succeeds, starts
 * a 60-second countdown kept on the CountDownVM. Submitting a six-character code calls
 * reloginWithPassword with a trusted or untrusted flag. On success the activity finishes, first
 * recording the login time and opening EditPatternAT when the user is not a re-login.
 */
package com.cn.telbetec.denglu.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import app.util.ToastUtils
import app.countdown.CountDownTimer2
import com.cn.zenlenix.app.BaseActivity2
import com.cn.zenlenix.config.AppKVs
import com.cn.telbetec.denglu.R
import com.cn.telbetec.denglu.data.net.UserAccountApi
import com.cn.telbetec.denglu.entity.UserEntity
import com.cn.telbetec.denglu.ui.setting.EditPatternAT
import com.cn.telbetec.denglu.widget.ClearEditText
import com.cn.telbetec.denglu.widget.EmailCodeWatcher
import com.cn.telbetec.denglu.widget.PhoneCodeWatcher
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import app.countdown2.CountDownVM
import observer.ApiObserver

class TwoFAPerformAT : BaseActivity2() {

    private lateinit var emailEditText: TextInputEditText
    private lateinit var phoneEditText: TextInputEditText
    private lateinit var sendEmailCodeButton: AppCompatTextView
    private lateinit var sendPhoneCodeButton: AppCompatTextView
    private lateinit var switchAuthWayButton: MaterialButton


    private lateinit var emailInputLayout: TextInputLayout
    private lateinit var phoneInputLayout: TextInputLayout
    private lateinit var untrustedButton: MaterialButton
    private lateinit var trustedButton: AppCompatButton


    private lateinit var verifyCodeInputLayout: TextInputLayout
    private lateinit var verifyCodeEditText: ClearEditText

    /**
     * Shared by every handler: its email and phone limit which address may get a code, and
     * submitVerifyCode rewrites its twoFAuthTag before sending it to the API.
     */
    private lateinit var loginUser: UserEntity

    /**
     * The running countdown is stored here. A ViewModel from ViewModelProvider(this) is kept
     * across configuration changes of this activity.
     */
    private lateinit var viewModel: CountDownVM

    override fun configureWindow() {
        addUiFlags(UiConfig.WHITE_NAVIGATION, UiConfig.AUTO_RESIZE)
        addUiFlags(UiConfig.SLIDE_BACK)
    }

    override fun getLayoutId() = R.layout.activity_logged_device_info

    override fun initView(bundle: Bundle?) {
        emailEditText = findViewById(R.id.et_email_2fa)
        phoneEditText = findViewById(R.id.et_phone_2fa)
        sendEmailCodeButton = findViewById(R.id.btn_send_verify_code_email)
        sendPhoneCodeButton = findViewById(R.id.btn_send_verify_code_phone)
        switchAuthWayButton = findViewById(R.id.bt_switch_auth_way)

        emailInputLayout = findViewById(R.id.input_email_2fa)
        phoneInputLayout = findViewById(R.id.input_phone_2fa)
        untrustedButton = findViewById(R.id.bt_2fa_untrusted)
        trustedButton = findViewById(R.id.bt_2fa_trusted)

        verifyCodeInputLayout = findViewById(R.id.input_verify_code_2fa)
        verifyCodeEditText = findViewById(R.id.et_verify_code)

        viewModel = ViewModelProvider(this).get(CountDownVM::class.java)
        toolbarHelper.setTitle(getString(R.string.device_2fa_mail_tips))

        // Fails with IllegalArgumentException and this message when the activity was started
        // without the "loginUser" extra, as put by launch.
        loginUser = requireNotNull(intent.getParcelableExtra<UserEntity>("loginUser")) {
            "loginUser parameter is null"
        }

        emailEditText.addTextChangedListener(EmailCodeWatcher(sendEmailCodeButton))
        phoneEditText.addTextChangedListener(PhoneCodeWatcher(sendPhoneCodeButton))
        sendEmailCodeButton.setOnClickListener { sendEmailCode() }
        sendPhoneCodeButton.setOnClickListener { sendPhoneCode() }

        // Toggles between the two modes by checking which field is visible: email visible goes to
        // phone (tag 1), otherwise to email (tag 2). Both branches hide the switch button, so it
        // is shown again below to let the user switch back. Example: starting at tag 3 shows
        // phone; one tap shows email with the switch still visible.
        switchAuthWayButton.setOnClickListener {
            if (emailInputLayout.isVisible) {
                updateAuthTagViews(1)
                ToastUtils.show(R.string.device_2fa_auth_mode_changed_phone)
            } else {
                updateAuthTagViews(2)
                ToastUtils.show(R.string.device_2fa_auth_mode_changed_email)
            }
            switchAuthWayButton.isVisible = true
        }

        // The boolean is passed as the reLogin argument of reloginWithPassword: false for
        // untrusted, true for trusted.
        untrustedButton.setOnClickListener { submitVerifyCode(false) }
        trustedButton.setOnClickListener { submitVerifyCode(true) }

        // Sets the first layout from the server-given tag. Any value other than 1, 2 or 3 throws
        // here and crashes the screen.
        updateAuthTagViews(loginUser.twoFAuthTag)
    }

    // 1: phone, 2: email, 3: phone with the option to switch to email
    private fun updateAuthTagViews(twoFAuthTag: Int) {
        // Each branch sets all five views, so any earlier state is fully replaced. Tag 3 matches
        // tag 1 except that the switch button stays visible.
        when (twoFAuthTag) {
            2 -> {
                emailInputLayout.isVisible = true
                sendEmailCodeButton.isVisible = true
                phoneInputLayout.isVisible = false
                sendPhoneCodeButton.isVisible = false

                verifyCodeInputLayout.hint = getString(R.string.email_verify_code)
                switchAuthWayButton.isVisible = false
            }
            1 -> {
                emailInputLayout.isVisible = false
                sendEmailCodeButton.isVisible = false
                phoneInputLayout.isVisible = true
                sendPhoneCodeButton.isVisible = true

                verifyCodeInputLayout.hint = getString(R.string.phone_verify_code)
                switchAuthWayButton.isVisible = false
            }
            3 -> {
                emailInputLayout.isVisible = false
                sendEmailCodeButton.isVisible = false
                phoneInputLayout.isVisible = true
                sendPhoneCodeButton.isVisible = true

                verifyCodeInputLayout.hint = getString(R.string.phone_verify_code)
                switchAuthWayButton.isVisible = true
            }
            else -> throw IllegalArgumentException("unknown TwoFAuthTag -> $twoFAuthTag")
        }
    }

    private fun sendEmailCode() {
        // Clears any code typed earlier so that an old code is not submitted after a new one is
        // requested.
        if (verifyCodeEditText.text.toString().trim().isNotEmpty()) {
            verifyCodeEditText.setText("")
        }
        val emailAddress = emailEditText.text.toString().trim()

        val oldEmailAddress = loginUser.email
        if (oldEmailAddress != null && oldEmailAddress != emailAddress) {
            ToastUtils.show(R.string.account_linked_email_tip)
            return
        }

        // Only onComplete is overridden: a new 60-second timer bound to the button and the field
        // replaces the ViewModel's timer, and only after the request completes.
        addDisposable(
            UserAccountApi.getInstance()
                .requestEmailVerification(emailAddress)
                .subscribeWith(
                    object : ApiObserver<Void>(this, R.string.text_loading) {
                        override fun onComplete() {
                            super.onComplete()
                            viewModel.timer = CountDownTimer2(sendEmailCodeButton, emailEditText, 60)
                                .also { it.start() }
                        }
                    }
                )
        )
    }

    /**
     * Same flow as sendEmailCode, but it checks the stored phone and requests the code by SMS
     * route.
     */
    private fun sendPhoneCode() {
        if (verifyCodeEditText.text.toString().trim().isNotEmpty()) {
            verifyCodeEditText.setText("")
        }
        val phone = phoneEditText.text.toString().trim()

        val oldPhone = loginUser.phone
        if (oldPhone != null && oldPhone != phone) {
            ToastUtils.show(R.string.account_linked_phone_tip)
            return
        }

        addDisposable(
            UserAccountApi.getInstance()
                .requestPhoneVerification(phone)
                .subscribeWith(
                    object : ApiObserver<Void>(this, R.string.text_loading) {
                        override fun onComplete() {
                            super.onComplete()
                            viewModel.timer = CountDownTimer2(sendPhoneCodeButton, phoneEditText, 60)
                                .also { it.start() }
                        }
                    }
                )
        )
    }

    private fun submitVerifyCode(reLogin: Boolean) {
        val verifyCode = verifyCodeEditText.text.toString().trim()
        // After trimming, the code must have exactly six characters. Example: "12345" or "1234567"
        // shows a warning and nothing is sent.
        if (verifyCode.isEmpty() || verifyCode.length != 6) {
            ToastUtils.showWarning(R.string.tip_verify_code)
            return
        }
        // The tag sent to the server follows the visible field: phone means 1, otherwise 2. A
        // starting tag of 3 is therefore sent as 1 unless the user switched to email.
        loginUser.twoFAuthTag = if (phoneInputLayout.isVisible) 1
        else 2

        addDisposable(
            UserAccountApi.getInstance()
                .reloginWithPassword(verifyCode, loginUser, reLogin)
                .subscribeWith(object : ApiObserver<UserEntity>(this, R.string.text_login) {
                    override fun onSuccess(user: UserEntity) {
                        ToastUtils.show(R.string.login_with_new_device_ok)

                        // First-time logins store the current epoch milliseconds and open
                        // EditPatternAT with false. Re-logins skip both. Either way the screen
                        // then closes.
                        if (!loginUser.isReLogin) {
                            AppKVs.getInstance().setLoginTime(System.currentTimeMillis())
                            EditPatternAT.start(this@TwoFAPerformAT, false)
                        }

                        finish()
                    }
                })
        )
    }

    companion object {

        /**
         * The only shown way to start this screen. It stores the user as a parcelable extra under
         * the key that initView requires.
         */
        @JvmStatic
        fun launch(activity: Activity, loginUser: UserEntity) {
            val intent = Intent(activity, TwoFAPerformAT::class.java)
                .putExtra("loginUser", loginUser)
            activity.startActivity(intent)
        }
    }
}
