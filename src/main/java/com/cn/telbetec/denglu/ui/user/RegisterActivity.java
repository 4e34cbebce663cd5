/*
 * Sign-up screen whose verification channel, phone or email, comes from the "verifyWay" extra that
 * start() puts in the intent. initData binds the views and the shared debounced click listener,
 * then applyVerifyWay hides the unused contact field and attaches a code watcher to the one in
 * use. submit validates the fields in order and subscribes a SignUpCallback to the sign-up
 * request. register clears any old code and posts a verification request. Both subscriptions are
 * registered through addDisposable, and onDestroy cancels the countdown and removes the watchers.
 */
package com.cn.telbetec.denglu.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.cn.zenlenix.widget.DebouncedClickListener;
import app.util.KeyboardUtils;
import app.util.DensityUtils;
import ui.EditTextUtil;
import app.util.JsonRequestBodies;
import com.google.gson.Gson;
import app.util.ToastUtils;
import app.util.ValidateUtils;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.data.net.UserAccountApi;
import io.reactivex.rxjava3.core.Observable;
import com.cn.telbetec.denglu.ui.SlideActivity;
import app.countdown.CountDownTimer2;
import com.cn.telbetec.denglu.widget.EmailCodeWatcher;
import com.cn.telbetec.denglu.widget.PhoneCodeWatcher;
import com.cn.telbetec.denglu.widget.IconEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Map;

@Deprecated
public class RegisterActivity extends SlideActivity {
    private IconEditText nameInput;
    private IconEditText vCodeInput;
    private IconEditText passwordInput;
    EditText phoneInput;
    EditText emailInput;

    Button sendCodeButton;
    Button submitButton;
    TextView phoneCodeHint;
    TextView emailCodeHint;

    String verifyWay;
    private TextInputLayout inputLayout;
    /**
     * One listener instance serves the two code hints, the send-code button and the sign-up
     * button.
     */
    private DebouncedClickListener clickListener = new RegisterClickListener(this);


    /**
     * Must run after initData has bound phoneCodeHint, emailCodeHint, phoneInput and emailInput.
     * It calls equals on the extra, so the intent must carry "verifyWay"; start() always sets it.
     * Any value other than "email" or "phone" changes nothing, and both containers stay visible.
     */
    private void applyVerifyWay() {
        Intent intent = this.getIntent();
        verifyWay = intent.getStringExtra("verifyWay");
        if (verifyWay.equals("email")) {
            setTitle(R.string.sign_up_by_email);
            phoneCodeHint.setVisibility(View.GONE);
            emailCodeHint.setVisibility(View.VISIBLE);
            findView(R.id.phone_container).setVisibility(View.GONE);
            // The watcher is kept in a field so onDestroy can detach it; only one of phoneWatcher
            // and emailWatcher is ever set, depending on the branch.
            emailInput.addTextChangedListener(emailWatcher = new EmailCodeWatcher(emailCodeHint));
            TextInputLayout vCodeInputLayout = (TextInputLayout) findView(R.id.verify_input_layout);
            vCodeInputLayout.setHint(getString(R.string.hint_email));
        } else if (verifyWay.equals("phone")) {
            setTitle(R.string.sign_up_by_phone);
            phoneCodeHint.setVisibility(View.VISIBLE);
            emailCodeHint.setVisibility(View.GONE);
            findView(R.id.email_container).setVisibility(View.GONE);
            phoneInput.addTextChangedListener(phoneWatcher = new PhoneCodeWatcher(phoneCodeHint));
            TextInputLayout vCodeInputLayout = (TextInputLayout) findView(R.id.verify_input_layout);
            vCodeInputLayout.setHint(getString(R.string.hint_phone_number));
        }
    }

    CountDownTimer2 requestHolder;
    private TextWatcher phoneWatcher;
    private TextWatcher emailWatcher;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any countdown held in requestHolder so it cannot keep running after the activity
        // is gone.
        CountDownTimer2.cancelAll(requestHolder);
        phoneInput.removeTextChangedListener(phoneWatcher);
        phoneWatcher = null;
        emailInput.removeTextChangedListener(emailWatcher);
        emailWatcher = null;
    }

    /**
     * Each check returns at its first failure, so only one message shows at a time. The order is
     * name, password length of at least 6, phone, email, then a code of exactly 6 characters. For
     * example, a 5-character password stops here with msg_pass_format, even if the code is also
     * wrong.
     */
    final void submit() {
        KeyboardUtils.hideSoftInputForActivity(this);
        // checkInput on the name field runs first, before any value is read.
        if (!EditTextUtil.checkInput(nameInput)) {
            return;
        }
        String name = nameInput.getText().toString().trim();
        String pass = passwordInput.getText().toString().trim();
        String phone = phoneInput.getText().toString().trim();
        String email = emailInput.getText().toString().trim();
        String code = vCodeInput.getText().toString().trim();
        if (ValidateUtils.isUsername(name)) {
            inputLayout.setErrorEnabled(false);
        } else {
            inputLayout.setError(getString(R.string.name_rule_illegal));
            inputLayout.setErrorEnabled(true);
            return;
        }

        if (pass.length() < 6) {
            ToastUtils.show(R.string.msg_pass_format);
            return;
        }
        // The phone format is checked only while the phone container is visible, and
        // applyVerifyWay hides it in email mode. Email mode therefore never fails on an empty
        // phone field, and phone mode skips the email check the same way.
        if (!ValidateUtils.isChinaMobile(phone) && findView(R.id.phone_container).getVisibility() == View.VISIBLE) {
            ToastUtils.show(R.string.msg_phone_format);
            return;
        }
        if (!ValidateUtils.isEmail(email) && findView(R.id.email_container).getVisibility() == View.VISIBLE) {
            ToastUtils.show(R.string.msg_email_format);
            return;
        }

        if (code.length() != 6) {
            ToastUtils.show(R.string.safe_code_incorrect);
            return;
        }

        // Only the email is sent as the contact value, and only in email mode; in phone mode that
        // argument is null.
        Observable<Boolean> observable = UserAccountApi.getInstance()
                .signUp(name, pass, code, verifyWay.equals("email") ? email : null);
        SignUpCallback observer = new SignUpCallback(this, this, R.string.signing_up);
        observable.subscribe(observer);
        // Ties the observer to the activity's disposables, so the request is dropped when those
        // are cleared.
        addDisposable(io.reactivex.disposables.Disposables.fromAction(observer::dispose));
    }

    public static void start(Activity activity, String verifyWay) {
        Intent intent = new Intent(activity, RegisterActivity.class);
        intent.putExtra("verifyWay", verifyWay);
        // Opened for a result with request code 110, so the caller's onActivityResult receives
        // this screen's outcome under that code.
        activity.startActivityForResult(intent, 110);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        phoneCodeHint = (TextView) findView(R.id.phone_code_hint);
        phoneCodeHint.setText(R.string.get_verify_code);
        // Both code hints start disabled, and the watcher added in applyVerifyWay drives them from
        // then on.
        phoneCodeHint.setEnabled(false);
        phoneCodeHint.setOnClickListener(clickListener);

        emailCodeHint = (TextView) findView(R.id.email_code_hint);
        emailCodeHint.setText(R.string.get_verify_code);
        emailCodeHint.setEnabled(false);
        emailCodeHint.setOnClickListener(clickListener);

        nameInput = (IconEditText) findView(R.id.linput);
        nameInput.setDrawableLeft(R.drawable.ic_account_circle);

        passwordInput = (IconEditText) findView(R.id.setting_password_edit);

        sendCodeButton = (Button) findView(R.id.btn_fget_code);

        vCodeInput = (IconEditText) findView(R.id.verify_edit);
        vCodeInput.setDrawableLeft(R.drawable.ic_verified_user);


        sendCodeButton.setOnClickListener(clickListener);

        passwordInput.setDrawableLeft(R.drawable.ic_lock_outline);

        phoneInput = (EditText) findView(R.id.phone_edit);
        phoneInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_phone_android, 0, 0, 0);
        phoneInput.setCompoundDrawablePadding(DensityUtils.dp2px(this, 16));
        emailInput = (EditText) findView(R.id.email_edit);
        emailInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_email, 0, 0, 0);
        emailInput.setCompoundDrawablePadding(DensityUtils.dp2px(this, 16));

        submitButton = (Button) findView(R.id.sign_up);
        submitButton.setOnClickListener(clickListener);


        AppCompatCheckBox checkBox = (AppCompatCheckBox) findView(R.id.checkbox_private_policy);
        // The sign-up button follows the policy checkbox: checking it enables submit, unchecking
        // disables it.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> submitButton.setEnabled(isChecked));

        inputLayout = (TextInputLayout) findView(R.id.user_name_layout);

        // Runs last because it needs the hints and inputs bound above.
        applyVerifyWay();
    }

    /**
     * Clears any code already typed, so the user has to enter the new one. Then it serialises
     * params with Gson into a JSON request body and subscribes a RegisterCallback.
     */
    void register(Map<String, String> params) {
        Editable s = vCodeInput.getText();
        if (s.toString().trim().length() > 0) {
            vCodeInput.setText("");
        }
        Observable<Void> observable = UserAccountApi.getInstance()
                .postVerificationBody(JsonRequestBodies.createJsonRequestBody(new Gson().toJson(params)));
        RegisterCallback observer = new RegisterCallback(this, this, R.string.send);
        observable.subscribe(observer);
        addDisposable(io.reactivex.disposables.Disposables.fromAction(observer::dispose));
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_registe;
    }


}
