/*
 * Debounced clicks are routed by comparing the clicked view with LoginActivity's button fields,
 * and a view that matches none of them is ignored.
 */
package com.cn.telbetec.denglu.ui.user;

import android.content.Intent;
import android.view.View;

import com.cn.zenlenix.widget.DebouncedClickListener;

/** The older login screen's buttons: log in, register (choosing phone or email), switch account. */
class LoginClickListener extends DebouncedClickListener {
    private final LoginActivity activity;

    LoginClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSingleClick(View view) {
        if (view == activity.loginButton) {
            activity.login();
        } else if (view == activity.registerButton) {
            // Register opens ChooseVerifyWayAT with target "register" and leaves this screen open
            // underneath.
            activity.startActivity(new Intent(activity, ChooseVerifyWayAT.class).putExtra("target", "register"));
        } else if (view == activity.switchAccountButton) {
            // Switching opens LoginActivity anew with false and finishes the current one, so only
            // the new instance remains.
            LoginActivity.start(activity, false);
            activity.finish();
        }
    }
}
