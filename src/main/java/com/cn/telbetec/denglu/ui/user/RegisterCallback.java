/*
 * ApiObserver runs onSuccessNoData when the send request succeeds without a body. Only a toast is
 * shown, and the countdown that RegisterClickListener started is not touched here.
 */
package com.cn.telbetec.denglu.ui.user;

import android.content.Context;

import androidx.annotation.StringRes;

import com.cn.telbetec.denglu.R;

import app.util.ToastUtils;
import observer.ApiObserver;

/** The verification code of the older register screen was sent. */
class RegisterCallback extends ApiObserver<Void> {

    RegisterCallback(Context context, RegisterActivity activity, @StringRes int loadingMessage) {
        super(context, loadingMessage);
    }

    @Override
    public void onSuccessNoData() {
        ToastUtils.show(R.string.text_sent);
    }
}
