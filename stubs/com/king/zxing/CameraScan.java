// Stand-in for ZXingLite's CameraScan (com.github.jenly1314:zxing-lite 2.1.1): the scanner's
// controls, and the result the scanner screen returns to its caller.
package com.king.zxing;

import android.content.Intent;

import androidx.annotation.Nullable;

import com.google.zxing.Result;
import com.king.zxing.analyze.Analyzer;

public abstract class CameraScan {
    /** The extra under which the scanner screen returns the decoded text. */
    public static String SCAN_RESULT = "SCAN_RESULT";

    public abstract void startCamera();

    public abstract void stopCamera();

    public abstract CameraScan setAnalyzeImage(boolean analyze);

    public abstract CameraScan setAnalyzer(Analyzer analyzer);

    public abstract CameraScan setVibrate(boolean vibrate);

    public abstract CameraScan setPlayBeep(boolean playBeep);

    public abstract CameraScan setOnScanResultCallback(OnScanResultCallback callback);

    public abstract void enableTorch(boolean torch);

    public abstract boolean isTorchEnabled();

    public abstract void release();

    /** The text that a scanner screen returned, or null. */
    @Nullable
    public static String parseScanResult(@Nullable Intent data) {
        if (data != null) {
            return data.getStringExtra(SCAN_RESULT);
        }
        return null;
    }

    public interface OnScanResultCallback {
        /**
         * Return true when the result is handled here; false lets the scanner return the text to
         * its caller and close.
         */
        boolean onScanResultCallback(Result result);
    }
}
