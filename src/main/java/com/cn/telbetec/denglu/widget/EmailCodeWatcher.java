package com.cn.telbetec.denglu.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import app.util.ValidateUtils;

/**
 * Enables the send-code button only while the watched field holds a valid email address.
 */
public class EmailCodeWatcher implements TextWatcher {
    private final View sendCodeView;

    public EmailCodeWatcher(View sendCodeView) {
        this.sendCodeView = sendCodeView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        sendCodeView.setEnabled(ValidateUtils.isEmail(s.toString().trim()));
    }
}
