/*
 * ApiObserver hands onSuccess the Boolean reply, but its value is never looked at: any success
 * counts as signed up, and the user is moved on to set the unlock pattern.
 */
package com.cn.telbetec.denglu.ui.user;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.cn.zenlenix.config.AppKVs;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.ui.setting.EditPatternAT;

import app.util.ToastUtils;
import observer.ApiObserver;

/** A sign-up of the older sign-up screens: the new user is signed in and sets the unlock pattern. */
class SignUpCallback extends ApiObserver<Boolean> {
    private final android.app.Activity activity;

    SignUpCallback(Context context, android.app.Activity activity, @StringRes int loadingMessage) {
        super(context, loadingMessage);
        this.activity = activity;
    }

    @Override
    public void onSuccess(@NonNull Boolean signedUp) {
        ToastUtils.show(R.string.text_login_success);
        // The sign-up time is stored before the pattern screen starts.
        AppKVs.getInstance().setSignUpTime(System.currentTimeMillis());
        EditPatternAT.start(activity, false);
        // RESULT_OK tells the screen that started this one that the sign-up went through, and
        // finish closes it behind the pattern screen.
        activity.setResult(android.app.Activity.RESULT_OK);
        activity.finish();
    }
}
