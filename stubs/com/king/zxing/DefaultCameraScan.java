// Stand-in for ZXingLite's DefaultCameraScan (zxing-lite 2.1.1). The library binds a CameraX
// preview and analysis use case; there is no camera on a JVM, so frames come in through
// scanFrame (a host reaches the camera that runs through running()), are decoded by the analyzer,
// and a found code ends the scan as the library does: the callback may take it, else the screen
// returns it under SCAN_RESULT and finishes.
package com.king.zxing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

import androidx.annotation.NonNull;
import androidx.camera.view.PreviewView;
import androidx.fragment.app.FragmentActivity;

import com.google.zxing.Result;
import com.king.zxing.analyze.Analyzer;
import com.king.zxing.analyze.MultiFormatAnalyzer;

public class DefaultCameraScan extends CameraScan {
    /** The one camera of the device: the scan that started it last and still runs, or null. */
    private static DefaultCameraScan running;
    private final FragmentActivity activity;
    private final PreviewView previewView;
    private Analyzer analyzer = new MultiFormatAnalyzer(new DecodeConfig());
    private OnScanResultCallback callback;
    private boolean analyzeImage = true;
    private boolean vibrate;
    private boolean playBeep;
    private boolean torch;
    private boolean started;

    public DefaultCameraScan(@NonNull FragmentActivity activity, @NonNull PreviewView previewView) {
        this.activity = activity;
        this.previewView = previewView;
    }

    @Override
    public void startCamera() {
        started = true;
        running = this;
    }

    @Override
    public void stopCamera() {
        started = false;
        if (running == this) {
            running = null;
        }
    }

    /** The scan whose camera runs now (the scanner screen in front), or null. */
    public static DefaultCameraScan running() {
        return running;
    }

    @Override
    public CameraScan setAnalyzeImage(boolean analyze) {
        this.analyzeImage = analyze;
        return this;
    }

    @Override
    public CameraScan setAnalyzer(Analyzer analyzer) {
        this.analyzer = analyzer;
        return this;
    }

    @Override
    public CameraScan setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
        return this;
    }

    @Override
    public CameraScan setPlayBeep(boolean playBeep) {
        this.playBeep = playBeep;
        return this;
    }

    @Override
    public CameraScan setOnScanResultCallback(OnScanResultCallback callback) {
        this.callback = callback;
        return this;
    }

    /** There is no flash unit without a camera: the state is kept for the screen's button. */
    @Override
    public void enableTorch(boolean torch) {
        this.torch = torch;
    }

    @Override
    public boolean isTorchEnabled() {
        return torch;
    }

    @Override
    public void release() {
        stopCamera();
        analyzeImage = false;
        callback = null;
    }

    /**
     * One camera frame: decodes it while the camera runs and analysis is on, and handles a found
     * code. Returns true when the frame held a code.
     */
    public boolean scanFrame(int[] argb, int width, int height) {
        if (!started || !analyzeImage || analyzer == null) {
            return false;
        }
        Result result = analyzer.analyze(argb, width, height);
        if (result == null) {
            return false;
        }
        analyzeImage = false;
        if (playBeep) {
            new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80).startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(150);
            }
        }
        if (callback != null && callback.onScanResultCallback(result)) {
            analyzeImage = true;
            return true;
        }
        Intent intent = new Intent();
        intent.putExtra(SCAN_RESULT, result.getText());
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
        return true;
    }
}
