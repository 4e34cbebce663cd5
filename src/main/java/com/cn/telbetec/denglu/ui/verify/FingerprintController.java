/*
 * The controller is itself the listener for the FingerprintIdentify run it starts, so sensor
 * results come back to its callbacks. Those callbacks set the SwirlView state and status text and
 * report to the VerifyCallback. start() falls back at once when fingerprint identification is
 * unavailable; otherwise it shows state 1, clears the text and allows up to MAX_TRIES attempts.
 * cancel() stops a running scan, and reset() returns the views to state 0.
 */
package com.cn.telbetec.denglu.ui.verify;

import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bright.swirllib.SwirlView;
import com.cn.telbetec.denglu.R;
import com.wei.android.lib.fingerprintidentify.FingerprintIdentify;
import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint;

import app.util.LogUtils;

/**
 * Runs one fingerprint verification on a swirl icon and a status line: a match verifies, a miss
 * shows the error and lets the user try again, and running out of tries (or a locked sensor)
 * falls back. With autoStart the scan starts at once; otherwise start() starts it.
 */
public class FingerprintController implements BaseFingerprint.IdentifyListener {
    /**
     * The number of attempts passed to startIdentify on each start() call.
     */
    private static final int MAX_TRIES = 3;
    private final SwirlView swirlView;
    private final TextView statusText;
    private final VerifyCallback callback;
    private final FingerprintIdentify fingerprintIdentify;

    public FingerprintController(@NonNull SwirlView swirlView, @NonNull TextView statusText,
                                 boolean autoStart, @NonNull VerifyCallback callback) {
        this.swirlView = swirlView;
        this.statusText = statusText;
        this.callback = callback;
        // The identify object is given the application context, and the exceptions it catches are
        // only logged.
        this.fingerprintIdentify = new FingerprintIdentify(swirlView.getContext().getApplicationContext(),
                e -> LogUtils.logWithTag("FingerprintController", "onCatchException: " + e.getLocalizedMessage()));
        if (autoStart) {
            start();
        }
    }

    public void start() {
        // When identification is unavailable, the callback falls back and the views are left as
        // they are.
        if (!fingerprintIdentify.isFingerprintEnable()) {
            callback.onFallback();
            return;
        }
        swirlView.setState(1);
        statusText.setText("");
        fingerprintIdentify.startIdentify(MAX_TRIES, this);
    }

    public void cancel() {
        fingerprintIdentify.cancelIdentify();
    }

    /**
     * reset only changes the views and does not stop a running scan; cancel() does that.
     */
    public void reset() {
        swirlView.setState(0);
        statusText.setText("");
    }

    @Override
    public void onSucceed() {
        swirlView.setState(0);
        callback.onVerified();
    }

    @Override
    public void onNotMatch(int availableTimes) {
        // A miss reports nothing to the callback; it only shows state 2 and the failure text, and
        // availableTimes is not read.
        swirlView.setState(2);
        statusText.setText(R.string.msg_fingerprint_verify_failed);
    }

    @Override
    public void onFailed(boolean isDeviceLocked) {
        swirlView.setState(2);
        statusText.setText(R.string.msg_finger_lock_error);
        // The result is a fallback whichever value isDeviceLocked has.
        callback.onFallback();
    }

    @Override
    public void onStartFailedByDeviceLocked() {
        swirlView.setState(2);
        // Here the scan never started, yet the result is the same fallback as in onFailed.
        statusText.setText(R.string.msg_too_many_finger_fail);
        callback.onFallback();
    }
}
