/*
 * The two code hints and the send button all trigger sending. The activity's verifyWay decides
 * whether the trimmed phone or email text goes into the params. A CountDownTimer2 over that hint
 * and input is stored on the activity as requestHolder and started before register sends the
 * params.
 */
package com.cn.telbetec.denglu.ui.user;

import android.view.View;

import com.cn.zenlenix.widget.DebouncedClickListener;

import java.util.HashMap;
import java.util.Map;

import app.countdown.CountDownTimer2;

/**
 * The older register screen's buttons: send the code to the phone or email (a countdown blocks
 * the button meanwhile), or sign up with it.
 */
class RegisterClickListener extends DebouncedClickListener {
    private final RegisterActivity activity;

    RegisterClickListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSingleClick(View view) {
        if (view == activity.submitButton) {
            activity.submit();
        } else if (view == activity.phoneCodeHint || view == activity.emailCodeHint
                || view == activity.sendCodeButton) {
            Map<String, String> params = new HashMap<>();
            // Any verifyWay other than "phone", null included, takes the email branch, because
            // equals is called on the literal.
            if ("phone".equals(activity.verifyWay)) {
                params.put("phone", activity.phoneInput.getText().toString().trim());
                // The phone branch passes 60 to the timer, and the email branch passes 120.
                activity.requestHolder = new CountDownTimer2(activity.phoneCodeHint, activity.phoneInput, 60);
            } else {
                params.put("email", activity.emailInput.getText().toString().trim());
                activity.requestHolder = new CountDownTimer2(activity.emailCodeHint, activity.emailInput, 120);
            }
            // The timer starts before the request goes out, so the countdown is already running
            // while the request is pending.
            activity.requestHolder.start();
            activity.register(params);
        }
    }
}
