// Stand-in for com.wei.android.lib.fingerprintidentify.FingerprintIdentify (not served by Maven
// Central): identifies through the platform's FingerprintManager. Each failed match counts down
// the tries left; when none are left, or the sensor locks out, identification fails.
package com.wei.android.lib.fingerprintidentify;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint;

@SuppressWarnings("deprecation")
public class FingerprintIdentify {
    private final FingerprintManager manager;
    private final BaseFingerprint.ExceptionListener exceptionListener;
    private CancellationSignal cancellation;
    private BaseFingerprint.IdentifyListener listener;
    private int availableTimes;
    private int maxTimes;

    public FingerprintIdentify(Context context, BaseFingerprint.ExceptionListener exceptionListener) {
        this.manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        this.exceptionListener = exceptionListener;
    }

    public boolean isHardwareEnable() {
        try {
            return manager != null && manager.isHardwareDetected();
        } catch (SecurityException e) {
            exceptionListener.onCatchException(e);
            return false;
        }
    }

    public boolean isFingerprintEnable() {
        try {
            return isHardwareEnable() && manager.hasEnrolledFingerprints();
        } catch (SecurityException e) {
            exceptionListener.onCatchException(e);
            return false;
        }
    }

    public void startIdentify(int maxAvailableTimes, BaseFingerprint.IdentifyListener listener) {
        this.listener = listener;
        this.availableTimes = maxAvailableTimes;
        this.maxTimes = maxAvailableTimes;
        resumeIdentify();
    }

    public void resumeIdentify() {
        if (listener == null || availableTimes <= 0 || !isFingerprintEnable()) {
            return;
        }
        cancelIdentify();
        cancellation = new CancellationSignal();
        final BaseFingerprint.IdentifyListener current = listener;
        manager.authenticate(null, cancellation, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                cancellation = null;
                current.onSucceed();
            }

            @Override
            public void onAuthenticationFailed() {
                availableTimes--;
                if (availableTimes <= 0) {
                    cancelIdentify();
                    current.onFailed(false);
                } else {
                    current.onNotMatch(availableTimes);
                }
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                    return;
                }
                cancellation = null;
                boolean locked = errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT
                        || errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT;
                if (locked && availableTimes == maxTimes) {
                    current.onStartFailedByDeviceLocked();
                } else {
                    current.onFailed(locked);
                }
            }
        }, null);
    }

    public void cancelIdentify() {
        if (cancellation != null) {
            cancellation.cancel();
            cancellation = null;
        }
    }
}
