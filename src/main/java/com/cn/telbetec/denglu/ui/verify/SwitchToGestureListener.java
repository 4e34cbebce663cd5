/*
 * Forwards a plain click to switchToGesture of the VerifyByFingerFragment it was built with; what
 * switching does is left to that fragment.
 */
package com.cn.telbetec.denglu.ui.verify;

import android.view.View;

/** The fingerprint screen's button: switches to the pattern. */
class SwitchToGestureListener implements View.OnClickListener {
    private final VerifyByFingerFragment fragment;

    SwitchToGestureListener(VerifyByFingerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.switchToGesture();
    }
}
