/*
 * Clicks are matched against SignUpAT's submitButton and secondaryButton. Submitting is left to
 * the activity, while the secondary button opens ChooseVerifyWayAT with target "register" and
 * keeps this screen open.
 */
package com.cn.telbetec.denglu.ui.user;

import android.content.Intent;
import android.view.View;

import com.cn.zenlenix.widget.DebouncedClickListener;

/** The older sign-up screen's buttons: sign up, or register with a phone or email code instead. */
class SignUpClickListener extends DebouncedClickListener {
    private final SignUpAT activity;

    SignUpClickListener(SignUpAT activity) {
        this.activity = activity;
    }

    @Override
    public void onSingleClick(View view) {
        if (view == activity.submitButton) {
            activity.submit();
        } else if (view == activity.secondaryButton) {
            activity.startActivity(new Intent(activity, ChooseVerifyWayAT.class).putExtra("target", "register"));
        }
    }
}
