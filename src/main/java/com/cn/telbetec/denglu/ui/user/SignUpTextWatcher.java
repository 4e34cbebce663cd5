/*
 * Every edit, including one that empties the field, turns off the error on SignUpAT's inputLayout;
 * nothing here turns it back on.
 */
package com.cn.telbetec.denglu.ui.user;

import android.text.Editable;

import com.cn.telbetec.denglu.widget.SimpleTextWatcher;

/** Clears the name field's error while the user corrects the name. */
class SignUpTextWatcher extends SimpleTextWatcher {
    private final SignUpAT activity;

    SignUpTextWatcher(SignUpAT activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.inputLayout.setErrorEnabled(false);
    }
}
