/*
 * A text watcher that, after every edit, enables or disables a given view by whether the trimmed
 * text passes ValidateUtils.isChinaMobile.
 */
package com.cn.telbetec.denglu.widget;

import android.text.Editable;
import android.view.View;

import app.util.ValidateUtils;

/**
 * Enables the send-code button only while the watched field holds a valid phone number.
 */
public class PhoneCodeWatcher extends SimpleTextWatcher {
    private final View sendCodeView;

    public PhoneCodeWatcher(View sendCodeView) {
        this.sendCodeView = sendCodeView;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trimming keeps stray spaces from disabling the view. Until the first edit, its state is
        // whatever the caller set.
        sendCodeView.setEnabled(ValidateUtils.isChinaMobile(s.toString().trim()));
    }
}
