/*
 * Username-and-password sign-up with no verification code or contact. initData briefly shows a
 * non-cancelable loading dialog, binds the inputs, and lets the policy checkbox enable the submit
 * button. submit validates the name and then the password length, and sends a sign-up request with
 * null code and email. A SignUpCallback receives the result, and the subscription is disposed with
 * the activity.
 */
package com.cn.telbetec.denglu.ui.user;

import android.os.Bundle;
import android.text.TextWatcher;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatCheckBox;

import dialog.DialogUtils;
import com.cn.zenlenix.widget.DebouncedClickListener;
import app.util.KeyboardUtils;
import app.util.ToastUtils;
import app.util.ValidateUtils;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.data.net.UserAccountApi;

import androidx.appcompat.app.AlertDialog;
import io.reactivex.rxjava3.core.Observable;
import com.cn.telbetec.denglu.ui.SlideActivity;
import com.cn.telbetec.denglu.widget.IconEditText;
import com.google.android.material.textfield.TextInputLayout;

public class SignUpAT extends SlideActivity {
    private IconEditText nameInput;
    private IconEditText passwordInput;

    Button submitButton;
    Button secondaryButton;
    TextInputLayout inputLayout;

    private TextWatcher nameWatcher;
    /**
     * The submit button and the secondary button share this one listener.
     */
    private DebouncedClickListener clickListener = new SignUpClickListener(this);


    /**
     * Checks run in order and return at the first failure. An invalid name shows an error on the
     * name layout and stops before the password is checked. A 5-character password after a valid
     * name only shows a toast.
     */
    final void submit() {
        KeyboardUtils.hideSoftInputForActivity(this);
        String name = nameInput.getText().toString().trim();
        String pass = passwordInput.getText().toString().trim();
        if (!ValidateUtils.isUsername(name)) {
            inputLayout.setError(getString(R.string.name_rule_illegal));
            inputLayout.setErrorEnabled(true);
            return;
        }
        // Clears any name error left from an earlier failed attempt before the password check.
        inputLayout.setErrorEnabled(false);
        if (pass.length() < 6) {
            ToastUtils.show(R.string.msg_pass_format);
            return;
        }
        Observable<Boolean> observable = UserAccountApi.getInstance()
                .signUp(name, pass, null, null);
        SignUpCallback observer = new SignUpCallback(this, this, R.string.signing_up);
        observable.subscribe(observer);
        addDisposable(io.reactivex.disposables.Disposables.fromAction(observer::dispose));
    }

    @Override
    protected void onDestroy() {
        // Detaches the watcher added in initData before the base class tears down the activity.
        nameInput.removeTextChangedListener(nameWatcher);
        super.onDestroy();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        AlertDialog.Builder dialog = DialogUtils.builder(this);
        dialog.setMessage(R.string.msg_loading_last_version_info);
        dialog.setCancelable(false);
        // The dialog is dismissed at the end of this method on the same thread, so it covers only
        // the view setup below.
        AlertDialog loadingDialog = dialog.show();

        setTitle(R.string.sign_up_by_account);
        nameInput = (IconEditText) findView(R.id.linput);
        nameInput.setDrawableLeft(R.drawable.ic_account_circle);

        passwordInput = (IconEditText) findView(R.id.setting_password_edit);
        passwordInput.setDrawableLeft(R.drawable.ic_lock_outline);

        secondaryButton = (Button) findView(R.id.btn_fget_code);
        secondaryButton.setOnClickListener(clickListener);

        inputLayout = (TextInputLayout) findView(R.id.user_name_layout);

        submitButton = (Button) findView(R.id.sign_up);
        submitButton.setOnClickListener(clickListener);
        AppCompatCheckBox checkBox = (AppCompatCheckBox) findView(R.id.checkbox_private_policy);
        // The submit button is enabled only while the policy checkbox is checked.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> submitButton.setEnabled(isChecked));

        nameInput.addTextChangedListener(nameWatcher = new SignUpTextWatcher(this));
        loadingDialog.dismiss();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_sign_up_by_name;
    }

}
