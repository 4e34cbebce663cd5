/*
 * Runs once the server accepts the reset. The new password, captured when the observer is built,
 * goes into the activity's account object, which is then saved through MainDBManager.
 */
package com.cn.telbetec.denglu.ui.account;

import android.content.Context;

import androidx.annotation.StringRes;

import com.cn.telbetec.denglu.data.db.MainDBManager;

import app.util.ToastUtils;
import observer.ApiObserver;

/** The site took the regenerated password: the account keeps it and the detail shows it. */
class ResetPasswordObserver extends ApiObserver<Void> {
    private final AccountDetailActivity activity;
    private final String newPassword;

    ResetPasswordObserver(Context context, AccountDetailActivity activity, @StringRes int loadingMessage,
                          String newPassword) {
        super(context, loadingMessage);
        this.activity = activity;
        this.newPassword = newPassword;
    }

    @Override
    public void onSuccessNoData() {
        // The account is changed in memory before the save, so updateAccount receives the new
        // password.
        activity.account.setPassword(newPassword);
        // The views refresh only when the save reports success; otherwise an error toast is shown
        // and the views are not refreshed.
        if (MainDBManager.getInstance().updateAccount(activity.account)) {
            activity.refreshViews();
        } else {
            ToastUtils.showError(com.cn.telbetec.denglu.R.string.toast_change_failed);
        }
    }
}
