/*
 * Text made only of whitespace counts as empty, so typing spaces keeps the error shown. The error
 * is never turned back on here.
 */
package com.cn.telbetec.denglu.ui.verify;

import android.text.Editable;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.cn.telbetec.denglu.widget.SimpleTextWatcher;
import com.google.android.material.textfield.TextInputLayout;

/** Clears the password field's error once the user types something. */
class PasswordWatcher extends SimpleTextWatcher {
    private final TextInputLayout inputLayout;

    PasswordWatcher(Fragment fragment, TextInputLayout inputLayout) {
        this.inputLayout = inputLayout;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (!TextUtils.isEmpty(s.toString().trim())) {
            inputLayout.setErrorEnabled(false);
        }
    }
}
