/*
 * Registration form that asks the server to send a verification code to a phone or email, then
 * signs up with the account, password, 6-digit code and, for email, the address. Each send-code
 * tap records its channel in registerType, which later decides whether the email goes with
 * sign-up. Sending a code starts a countdown on the tapped view, 60 seconds for phone and 120 for
 * email. The agreement checkbox toggles the register button.
 */
package com.cn.telbetec.denglu.ui.user;

import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.cn.zenlenix.app.BaseFragment2;
import com.cn.zenlenix.widget.DebouncedClickListener;
import com.cn.gardelin.ui.browse.WebPageActivity;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.data.net.UserAccountApi;
import com.cn.telbetec.denglu.widget.EmailCodeWatcher;
import com.cn.telbetec.denglu.widget.IconEditText;
import com.cn.telbetec.denglu.widget.PhoneCodeWatcher;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import app.countdown.CountDownTimer2;

import observer.ApiObserver;

import app.util.DensityUtils;
import app.util.JsonRequestBodies;
import app.util.KeyboardUtils;
import app.util.ToastUtils;
import app.util.ValidateUtils;

@Deprecated
public class RegisterFragment extends BaseFragment2 {
    private TextView sendPhoneCodeView;
    private TextView sendEmailCodeView;
    private IconEditText accountInput;
    private IconEditText passwordInput;
    private EditText phoneInput;
    private EditText emailInput;
    private IconEditText codeInput;
    private Button registerButton;
    private Button agreementButton;
    private TextInputLayout accountLayout;
    /**
     * Set to "phone" or "email" by the last send-code tap and null until one happens;
     * submitRegister and sendVerificationCode branch on it.
     */
    private String registerType;

    private TextWatcher phoneWatcher;
    private TextWatcher emailWatcher;
    /**
     * Holds only the latest countdown; a new send replaces the reference, and onDestroy cancels
     * through it.
     */
    private CountDownTimer2 countDown;

    /**
     * One listener serves all four clickable views, dispatched by identity against fields assigned
     * in initView, so those fields must be set before any tap arrives.
     */
    private final DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v == registerButton) {
                submitRegister();
            } else if (v == agreementButton) {
                WebPageActivity.start(requireActivity(), getString(R.string.eula),
                        "https://www.app.example/eula/eula.html");
            } else if (v == sendPhoneCodeView) {
                // The channel is recorded before the request so the onStart callback in
                // sendVerificationCode knows which view to count down.
                registerType = "phone";
                JsonObject body = new JsonObject();
                body.addProperty("phone", phoneInput.getText().toString().trim());
                sendVerificationCode(body);
            } else if (v == sendEmailCodeView) {
                registerType = "email";
                JsonObject body = new JsonObject();
                body.addProperty("email", emailInput.getText().toString().trim());
                sendVerificationCode(body);
            }
        }
    };

    private void submitRegister() {
        KeyboardUtils.hideSoftInputForActivity(requireActivity());
        String account = accountInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        String phone = phoneInput.getText().toString().trim();
        String email = emailInput.getText().toString().trim();
        String vCode = codeInput.getText().toString().trim();
        // Checks stop at the first failure, in this order: account rule, password length, phone,
        // email, code length. The phone and email checks apply only while their marker views are
        // visible.
        if (!ValidateUtils.isAccountName(account)) {
            accountLayout.setError(getString(R.string.msg_hint_login_account_rule));
            accountLayout.setErrorEnabled(true);
        } else {
            accountLayout.setErrorEnabled(false);
            if (password.length() < 6) {
                ToastUtils.show(R.string.msg_hint_login_password);
            } else if (!ValidateUtils.isChinaMobile(phone) && findView(R.id.learner_text_ios).getVisibility() == View.VISIBLE) {
                ToastUtils.show(R.string.msg_hint_phone_rule);
            } else if (!ValidateUtils.isEmail(email) && findView(2131296976).getVisibility() == View.VISIBLE) {
                ToastUtils.show(R.string.msg_hint_email_rule);
            } else if (vCode.length() != 6) {
                ToastUtils.show(R.string.msg_hint_v_code);
            } else {
                // Only an email is sent as the contact; sign-up takes no phone number.
                addDisposable(UserAccountApi.getInstance()
                        .signUp(account, password, vCode, "email".equals(registerType) ? email : null)
                        .subscribeWith(new SignUpCallback(requireActivity(), requireActivity(), R.string.signing_up)));
            }
        }
    }

    private void onPlaceholderClicked(View view) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown and detaches both watchers from their fields so none keeps running
        // once the fragment is destroyed.
        CountDownTimer2.cancelAll(countDown);
        phoneInput.removeTextChangedListener(phoneWatcher);
        phoneWatcher = null;
        emailInput.removeTextChangedListener(emailWatcher);
        emailWatcher = null;
    }

    private void onAgreementChecked(CompoundButton checkBox, boolean checked) {
        registerButton.setEnabled(checked);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_register;
    }

    @Override
    protected void initView(@NonNull View rootView, Bundle savedInstanceState) {
        sendPhoneCodeView = findView(R.id.send_phone_code);
        sendPhoneCodeView.setText(R.string.text_get_v_code);
        // The send-code views start disabled with the default label; the phone and email watchers
        // below are handed these views.
        sendPhoneCodeView.setEnabled(false);
        sendPhoneCodeView.setOnClickListener(clickListener);
        sendEmailCodeView = findView(R.id.send_email_code);
        sendEmailCodeView.setText(R.string.text_get_v_code);
        sendEmailCodeView.setEnabled(false);
        sendEmailCodeView.setOnClickListener(clickListener);

        accountInput = findView(R.id.register_input_user);
        accountInput.setDrawableLeft(R.drawable.login_button);
        passwordInput = findView(R.id.register_input_pwd);
        agreementButton = findView(R.id.tv_agreement);
        codeInput = findView(R.id.register_input_v_code);
        codeInput.setDrawableLeft(R.drawable.ic_security);
        agreementButton.setOnClickListener(clickListener);
        passwordInput.setDrawableLeft(R.drawable.ic_lock_line2);
        phoneInput = findView(R.id.register_phone);
        phoneInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_phone_line, 0, 0, 0);
        phoneInput.setCompoundDrawablePadding(DensityUtils.dp2px(requireContext(), 16.0F));
        phoneWatcher = new PhoneCodeWatcher(sendPhoneCodeView);
        phoneInput.addTextChangedListener(phoneWatcher);

        emailInput = findView(R.id.register_input_email);
        emailInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mail_line, 0, 0, 0);
        emailInput.setCompoundDrawablePadding(DensityUtils.dp2px(requireContext(), 16.0F));
        emailWatcher = new EmailCodeWatcher(sendEmailCodeView);
        emailInput.addTextChangedListener(emailWatcher);

        registerButton = findView(R.id.register_btn_register);
        registerButton.setOnClickListener(clickListener);
        AppCompatCheckBox checkBox = findView(R.id.cb_read);
        checkBox.setOnCheckedChangeListener(this::onAgreementChecked);
        accountLayout = findView(R.id.layout_account);
        onPlaceholderClicked(rootView);
    }

    private void sendVerificationCode(JsonObject body) {
        // Any code already typed is cleared so one from an earlier request is not submitted with
        // the new one.
        String vCodeContent = codeInput.getText().toString().trim();
        if (vCodeContent.length() > 0) {
            codeInput.setText("");
        }
        addDisposable(UserAccountApi.getInstance().postVerificationBody(JsonRequestBodies.toRequestBody(body))
                .subscribeWith(new ApiObserver<Void>(requireActivity(), 2131886839) {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // registerType was set by the tap that led here, so it is non-null. The
                        // countdown starts with the request, on the tapped view and its input: 60
                        // seconds for phone, 120 for email.
                        if (registerType.equals("phone")) {
                            countDown = new CountDownTimer2(sendPhoneCodeView, phoneInput, 60);
                            countDown.start();
                        } else if (registerType.equals("email")) {
                            countDown = new CountDownTimer2(sendEmailCodeView, emailInput, 120);
                            countDown.start();
                            // Email also gets the sent label, set after its countdown has started.
                            sendEmailCodeView.setText(R.string.text_sent);
                        }
                    }
                }));
    }

}
