/*
 * ApiObserver calls onSuccess with the logged-in user. The typed password is kept from
 * construction so it can be attached to that user before TwoFAPerformAT is launched.
 */
package com.cn.telbetec.denglu.ui.user;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.cn.zenlenix.config.AppKVs;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.entity.UserEntity;
import com.cn.telbetec.denglu.ui.setting.EditPatternAT;

import app.util.ToastUtils;
import observer.ApiObserver;

/**
 * A login of the older login screen: a complete login goes on to the unlock pattern, one that
 * still needs its second factor to the two-step screen.
 */
class LoginObserver extends ApiObserver<UserEntity> {
    private final LoginActivity activity;
    private final String password;

    LoginObserver(Context context, LoginActivity activity, @StringRes int loadingMessage, String password) {
        super(context, loadingMessage);
        this.activity = activity;
        this.password = password;
    }

    @Override
    public void onSuccess(@NonNull UserEntity user) {
        if (user.isTwoFAuthOff()) {
            ToastUtils.show(R.string.text_login_success);
            // The login time is stored only on the complete-login branch; a login that still needs
            // two-step verification records nothing here.
            AppKVs.getInstance().setLoginTime(System.currentTimeMillis());
            EditPatternAT.start(activity, false);
        } else {
            // The password the user typed goes along with the user handed to TwoFAPerformAT.
            user.password = password;
            TwoFAPerformAT.launch(activity, user);
        }
        // Both branches finish the login screen once the next screen has been started.
        activity.finish();
    }
}
