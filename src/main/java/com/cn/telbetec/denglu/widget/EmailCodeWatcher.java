/*
 * A text watcher that, after every edit, enables or disables a given view by whether the trimmed
 * text passes ValidateUtils.isEmail.
 */
package com.cn.telbetec.denglu.widget;

import android.text.Editable;
import android.view.View;

import app.util.ValidateUtils;

/**
 * Enables the send-code button only while the watched field holds a valid email address.
 */
public class EmailCodeWatcher extends SimpleTextWatcher {
    private final View sendCodeView;

    public EmailCodeWatcher(View sendCodeView) {
        this.sendCodeView = sendCodeView;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trimming keeps stray spaces from disabling the view. Until the first edit, its state is
        // whatever the caller set.
        sendCodeView.setEnabled(ValidateUtils.isEmail(s.toString().trim()));
    }
}
