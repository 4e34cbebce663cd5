package com.cn.telbetec.denglu.ui.user;

import android.os.Bundle;
import android.text.TextWatcher;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatCheckBox;

import dialog.DialogUtils;
import com.cn.zenlenix.ui.ActionViewHelper;
import com.cn.zenlenix.utils.ActivityStack;
import app.util.ToastUtils;
import app.util.ValidateUtils;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.data.net.UserManager;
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
    private ActionViewHelper clickListener = new SignUpClickListener(this);


    final void submit() {
        ActivityStack.finishOthers(this);
        String name = nameInput.getText().toString().trim();
        String pass = passwordInput.getText().toString().trim();
        if (!ValidateUtils.checkName(name)) {
            inputLayout.setError(getString(R.string.name_rule_illegal));
            inputLayout.setErrorEnabled(true);
            return;
        }
        inputLayout.setErrorEnabled(false);
        if (pass.length() < 6) {
            ToastUtils.show(R.string.msg_pass_format);
            return;
        }
        io.reactivex.g<Boolean> observable = UserManager.getInstance()
                .signUp(name, pass);
        SignUpCallback observer = new SignUpCallback(this, this, R.string.signing_up);
        observable.c(observer);
        addDisposable(observer);
    }

    @Override
    protected void onDestroy() {
        nameInput.removeTextChangedListener(nameWatcher);
        super.onDestroy();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        DialogUtils dialog = DialogUtils.create(this);
        dialog.setMessage(R.string.msg_loading_last_version_info);
        dialog.setCancelable(false);
        dialog.show();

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
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> submitButton.setEnabled(isChecked));

        nameInput.addTextChangedListener(nameWatcher = new SignUpTextWatcher(this));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_sign_up_by_name;
    }

}
