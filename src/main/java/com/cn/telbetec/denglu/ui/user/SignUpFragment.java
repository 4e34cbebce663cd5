/*
 * Builds the sign-up form: five input fields, an agreement text with two clickable links, and a
 * checkbox that controls whether the submit button is enabled. Text watchers clear a field's error
 * once its input passes the same validator that submitSignUp uses. The email watcher asks the
 * server on each edit whether the address is taken. A click on submit runs submitSignUp, which
 * validates the fields in order and calls the sign-up API. On success it records the time, opens
 * the pattern setup screen and finishes the activity, and onDetach later detaches watchers and
 * empties the agreement spannable.
 */
package com.cn.telbetec.denglu.ui.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.cn.zenlenix.app.BaseFragment2;
import com.cn.zenlenix.config.AppKVs;
import com.cn.zenlenix.widget.DebouncedClickListener;
import com.cn.zenlenix.widget.ToolbarHelper;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.data.net.UserAccountApi;
import com.cn.telbetec.denglu.ui.setting.EditPatternAT;
import com.cn.telbetec.denglu.ui.push.UPushManager;
import com.cn.telbetec.denglu.util.Click2WebSpan;
import com.cn.telbetec.denglu.widget.IconEditText;
import com.cn.telbetec.denglu.widget.SimpleTextWatcher;
import com.google.android.material.textfield.TextInputLayout;

import app.backup.ShareUtils;
import app.linktext.TouchableSpanMovement;
import app.util.KeyboardUtils;
import app.util.ToastUtils;
import app.util.ValidateUtils;

import observer.ApiObserver;
import rx.ErrorConsumer3;

public class SignUpFragment extends BaseFragment2 {
    private IconEditText usernameInput, emailInput;
    private IconEditText passwordInput;
    private IconEditText confirmInput;
    private IconEditText verifyCodeInput;
    private Button submitButton;
    private TextInputLayout usernameLayout, passwordLayout, confirmLayout, emailLayout;
    private SpannableStringBuilder agreementText;

    private TextWatcher usernameWatcher;
    private TextWatcher passwordWatcher;
    private TextWatcher confirmWatcher;
    private TextWatcher emailWatcher;

    /**
     * onSingleClick is the debounced callback; only a click on the submit button reaches
     * submitSignUp.
     */
    private final DebouncedClickListener submitClickListener = new DebouncedClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v == submitButton) {
                submitSignUp();
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_sign_up;
    }

    @Override
    protected void initView(@NonNull View view, Bundle savedInstanceState) {
        toolbarHelper.setTitle(getString(R.string.title_sign_up));

        usernameInput = findView(R.id.inputUsername);
        usernameInput.setDrawableLeft(R.drawable.ic_account);
        passwordInput = findView(R.id.inputPassword);
        passwordInput.setDrawableLeft(R.drawable.ic_password);
        confirmInput = findView(R.id.inputConfirm);
        confirmInput.setDrawableLeft(R.drawable.ic_password);
        verifyCodeInput = findView(R.id.inputVerifyCode);
        verifyCodeInput.setDrawableLeft(R.drawable.ic_code);
        emailInput = findView(R.id.inputEmail);
        emailLayout = findView(R.id.layoutEmail);
        emailInput.setDrawableLeft(R.drawable.ic_email);

        TextView textView = findView(R.id.tv_agreement);
        String termsLabel = getString(R.string.label_terms_and_conditions);
        String privacyLabel = getString(R.string.label_privacy);
        String agreementHint = getString(R.string.hint_agree_to, termsLabel, privacyLabel);
        agreementText = new SpannableStringBuilder(agreementHint);
        //自定义协议样式
        String[] strings = getString(R.string.hint_agree_to).split("%s");
        // legalStart holds the terms label length and privacyStart the privacy label length, while
        // privacyEnd is where the privacy span begins.
        int legalStart = termsLabel.length();
        int privacyStart = privacyLabel.length();
        int termsStart = strings[0].length();
        int termsEnd = termsStart + legalStart;
        int privacyEnd = termsEnd + strings[1].length();

        Click2WebSpan termsSpan = new Click2WebSpan("https://www.vault.example/eula/eula.html", termsLabel);
        Click2WebSpan privacySpan = new Click2WebSpan("https://www.vault.example/privacy_policy.html", privacyLabel);
        // SPAN_INCLUSIVE_INCLUSIVE makes text inserted at either edge of a link part of that link.
        agreementText.setSpan(termsSpan, termsStart, termsEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        agreementText.setSpan(privacySpan, privacyEnd, privacyEnd + privacyStart, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        textView.setText(agreementText);
        // A TextView only routes touches to clickable spans when it has a movement method, so the
        // links depend on this line.
        textView.setMovementMethod(TouchableSpanMovement.getSharedInstance());

        passwordLayout = findView(R.id.passwordLayout);
        confirmLayout = findView(R.id.confirmLayout);
        usernameLayout = findView(R.id.usernameLayout);

        submitButton = findView(R.id.btn_submit);
        submitButton.setOnClickListener(submitClickListener);

        AppCompatCheckBox checkBox = findView(R.id.cb_agreement);
        // The listener is attached before setChecked(false), so a box that was checked fires the
        // callback and disables submit. The explicit setEnabled(false) covers an already unchecked
        // box, where no callback runs.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> onAgreementChanged(buttonView, isChecked));
        checkBox.setChecked(false);
        submitButton.setEnabled(false);

        // These watchers only clear errors and never set them. A name shorter than 6 characters,
        // or one failing isUsername, leaves any error from submitSignUp in place.
        usernameInput.addTextChangedListener(usernameWatcher = new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) return;
                if (s.length() >= 6) {
                    if (!ValidateUtils.isUsername(s.toString())) return;
                    usernameLayout.setErrorEnabled(false);
                }
            }
        });
        // Same pattern with an 8 character threshold and isStrongPassword; the confirm watcher
        // below also tests strength, not equality with the password.
        passwordInput.addTextChangedListener(passwordWatcher = new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) return;
                if (s.length() >= 8) {
                    if (!ValidateUtils.isStrongPassword(s.toString())) return;
                    passwordLayout.setErrorEnabled(false);
                }
            }
        });
        confirmInput.addTextChangedListener(confirmWatcher = new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) return;
                if (s.length() >= 8) {
                    if (!ValidateUtils.isStrongPassword(s.toString())) return;
                    confirmLayout.setErrorEnabled(false);
                }
            }
        });
        // afterTextChanged runs on every edit, so each non-empty change starts its own checkEmail
        // request held in the fragment's disposables. Emptying the field clears the error without
        // a request.
        emailInput.addTextChangedListener(emailWatcher = new SimpleTextWatcher() {
            // true means the address is free and clears the error; false shows the already-exists
            // message.
            private void showEmailResult(Boolean result) {
                if (result) {
                    emailLayout.setErrorEnabled(false);
                } else {
                    emailLayout.setError(SignUpFragment.this.getString(R.string.email_already_exists));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String email = s.toString();
                if (TextUtils.isEmpty(email)) {
                    emailLayout.setErrorEnabled(false);
                } else {
                    SignUpFragment.this.addDisposable(UserAccountApi.getInstance().checkEmail(email)
                            .subscribe(this::showEmailResult, new ErrorConsumer3(false)));
                }
            }
        });
    }

    /**
     * Every toggle, checked or unchecked, also starts the push manager's asynchronous
     * initialisation.
     */
    private void onAgreementChanged(CompoundButton buttonView, boolean isChecked) {
        submitButton.setEnabled(isChecked);
        UPushManager.initUmengAsync(requireContext());
    }

    @Override
    protected ToolbarHelper createToolbarHelper() {
        return new ToolbarHelper.Builder()
                .setFlatten(true)
                .setNavigationClickListener(ShareUtils.navigateOnClick(R.id.action_toolbar_sign_up, R.id.action_exit))
                .build();
    }

    /**
     * Checks run in the order username, password, confirmation, verify code, and the first failure
     * returns before any request is made.
     */
    private void submitSignUp() {
        KeyboardUtils.hideSoftInputForActivity(requireActivity());
        String username = usernameInput.getTextString();
        String password = passwordInput.getTextString();
        String confirm = confirmInput.getTextString();
        String verifyCode = verifyCodeInput.getTextString();
        String email = emailInput.getTextString();

        if (!ValidateUtils.isUsername(username)) {
            usernameLayout.setError(getString(R.string.username_wrong));
            usernameLayout.setErrorEnabled(true);
            return;
        }
        // Cleared here because the username watcher only clears errors once the name reaches 6
        // valid characters.
        usernameLayout.setErrorEnabled(false);
        if (!ValidateUtils.isStrongPassword(password)) {
            passwordLayout.setError(getString(R.string.password_wrong));
            return;
        }
        // Exact equals comparison against the password field.
        if (!confirm.equals(password)) {
            confirmLayout.setError(getString(R.string.confirm_password_wrong));
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtils.showError(R.string.incorrect_verify_code);
            return;
        }
        // An email that fails isEmail is sent as null instead of stopping the submit, so email is
        // optional.
        if (!ValidateUtils.isEmail(email)) email = null;
        // Only onSuccess is overridden, so any failure is handled by ApiObserver with the activity
        // and the sign-up label.
        addDisposable(UserAccountApi.getInstance().signUp(username, password, verifyCode, email).subscribeWith(new ApiObserver<Boolean>(requireActivity(), R.string.action_sign_up) {
            @Override
            public void onSuccess(@NonNull Boolean unused) {
                // The sign-up time is stored before leaving, then pattern setup starts with false
                // and the host activity finishes so the form is gone from the back stack.
                AppKVs.getInstance().setSignUpTime(System.currentTimeMillis());
                ToastUtils.showSuccess(R.string.sign_up_successfully);
                EditPatternAT.start(SignUpFragment.this.requireActivity(), false);
                SignUpFragment.this.requireActivity().finish();
            }
        }));
    }

    /**
     * Runs only after initView has assigned the inputs; the agreement builder is emptied of text
     * and spans.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        usernameInput.removeTextChangedListener(usernameWatcher);
        emailInput.removeTextChangedListener(emailWatcher);
        passwordInput.removeTextChangedListener(passwordWatcher);
        if (agreementText != null) {
            agreementText.clear();
            agreementText.clearSpans();
        }
    }
}
