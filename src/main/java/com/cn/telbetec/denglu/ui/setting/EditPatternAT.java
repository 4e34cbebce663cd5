/*
 * Sets or changes the unlock pattern stored as the user's pin. Completed patterns arrive in
 * onComplete, and the step counter decides what each one means. In edit mode, step 0 must match
 * the saved pin, step 1 records a first pattern and later steps must repeat it; creation mode
 * reaches step 1 by incrementing before processing. A matching repeat is saved through the user
 * DAO, after which creation mode opens MainActivity and edit mode just closes. The retry and reset
 * buttons rewind or advance the step, and the listener is attached only while the activity is
 * resumed.
 */
package com.cn.telbetec.denglu.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bright.lockview.PatternLockView;
import com.cn.zenlenix.app.BaseActivity2;
import com.cn.zenlenix.utils.SystemUiUtils;
import com.cn.zenlenix.widget.DebouncedClickListener;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.ui.main.MainActivity;

import app.util.ToastUtils;
import app.util.LogUtils;

import java.util.List;

import app.backup.ShareUtils;

import app.database2.DataCenter;

import com.bright.lockview.listener.PatternLockViewListener;

import com.bright.lockview.utils.PatternLockUtils;

public class EditPatternAT extends BaseActivity2 implements PatternLockViewListener {

    /**
     * Created during construction on the main thread, so the delayed clears it posts run on the UI
     * thread.
     */
    private final Handler handler = new Handler();
    private Button resetButton;
    private Button retryButton;
    private PatternLockView patternLockView;
    private TextView statusText;
    private Toolbar toolbar;
    private boolean editMode;
    /**
     * 0 before anything is accepted, 1 when the next pattern is the first new one, 2 or more when
     * the next pattern must repeat firstPattern.
     */
    private int step = 0;
    private String firstPattern;

    public static void start(Activity from, boolean editMode) {
        startWithAuth(from, editMode, false);
    }

    public static void startWithAuth(Activity from, boolean editMode, boolean auth) {
        final Intent intent = new Intent(from, EditPatternAT.class);
        intent.putExtra("editMode", editMode);
        intent.putExtra("needAuth", auth);
        from.startActivity(intent);
        if (!editMode) {
            from.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    private void verifyCurrentPin(String activePattern) {
        // Success hides the reset button and moves to step 1, so the next pattern is taken as the
        // new first one; a mismatch leaves step at 0 for another try.
        if (DataCenter.getUser().pin.equals(activePattern)) {
            patternLockView.setViewMode(0);
            statusText.setText(R.string.set_pin_hint_1);
            scheduleClear();
            resetButton.setVisibility(View.GONE);
            step++;
        } else {
            patternLockView.setViewMode(2);
            statusText.setText(R.string.pin_verify_failed);
            scheduleClear();
        }
    }

    @Override
    public void onProgress(List<PatternLockView.Dot> progressPattern) {

    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onCleared() {
        LogUtils.logWithTag("SetVerifyPswActivity", "Pattern has been cleared");
    }

    @Override
    public void onComplete(List<PatternLockView.Dot> pattern) {
        final String activePattern = PatternLockUtils.patternToString(patternLockView, pattern);
        // Short patterns are rejected before any step change, so they never count as an attempt.
        if (activePattern.length() < 4) {
            ToastUtils.showWarning(R.string.pin_too_short);
            patternLockView.clearPattern();
            return;
        }
        // Creation trace: the first pattern makes step 1 and is stored, with step becoming 2; the
        // second makes step 3 and is compared. A mismatch keeps step above 1, so each further try
        // is compared against the same first pattern.
        if (!editMode) {
            step++;
            processPattern(activePattern);
        } else {
            if (step == 0) {
                verifyCurrentPin(activePattern);
            } else {
                processPattern(activePattern);
            }
        }
    }

    private void scheduleClear() {
        // The 800 ms delay leaves the result shown briefly before the dots are wiped.
        handler.postDelayed(this::clearPattern, 800);
    }

    private void onPatternVerified() {
        // The activity leaves only when updatePin reports true; creation mode then replaces itself
        // with MainActivity using the same fade as its launch.
        if (DataCenter.getUserDao().updatePin(firstPattern)) {
            ToastUtils.showWarning(R.string.save_pin_success_deleted);
            if (!editMode) {
                startActivity(new Intent(this, MainActivity.class));
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } else {
                finish();
            }
        } else {
            ToastUtils.showWarning(R.string.save_pin_success);
        }
    }

    private void resetState() {
        step = 0;
        retryButton.setEnabled(false);
        patternLockView.setInputEnabled(true);
        if (!editMode) {
            statusText.setText(R.string.set_pin_hint_first);
        } else {
            // Edit mode
            toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
            toolbar.setNavigationOnClickListener(this::onBackClick);
            statusText.setText(R.string.set_pin_hint_3);
        }
    }

    private void processPattern(String activePattern) {
        // Any accepted pattern enables retry, which resetState and the retry click turn off again.
        retryButton.setEnabled(true);
        if (step == 1) {
            firstPattern = activePattern;
            step++;
            statusText.setText(R.string.set_pin_hint_2);
            scheduleClear();
        } else {
            if (firstPattern.equals(activePattern)) {
                patternLockView.setViewMode(0);
                statusText.setText(R.string.pin_right);
                // Input is disabled before saving so no further pattern can arrive while the save
                // and exit run.
                patternLockView.setInputEnabled(false);
                scheduleClear();
                onPatternVerified();
            } else {
                patternLockView.setViewMode(2);
                statusText.setText(R.string.pins_not_same);
                scheduleClear();
            }
        }
    }

    private void clearPattern() {
        patternLockView.clearPattern();
    }

    private static void doNothing() {

    }

    @Override
    protected void configureWindow() {
        addUiFlags(UiConfig.WHITE_NAVIGATION);
        removeUiFlags(UiConfig.SLIDE_BACK, UiConfig.ORIENTATION_PORTRAIT, UiConfig.STATUS_LIGHT);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume so the view reports to this activity only while it is in the
        // foreground.
        patternLockView.removePatternLockListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        patternLockView.addPatternLockListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pin_settings;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        editMode = getIntent().getBooleanExtra("editMode", false);
        SystemUiUtils.bindInsetHeight(findView(R.id.insetHeight), this);
        toolbar = findView(R.id.toolbar);
        resetButton = findView(R.id.reset_pin_button);
        statusText = findView(R.id.statusText);
        patternLockView = findView(R.id.patternLockView);
        patternLockView.setEnableHapticFeedback(false);
        retryButton = findView(R.id.clear_pin_button);
        resetButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
        retryButton.setText(R.string.clear_psw);
        // Must run after every view is bound because it touches the retry button, pattern view,
        // toolbar and status text.
        resetState();
        retryButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Retry rewinds to the start of entering a new pattern: step 0 in creation mode,
                // since onComplete increments first, and step 1 in edit mode, so the current pin
                // need not be verified again.
                if (!editMode) {
                    statusText.setText(R.string.set_pin_hint_first);
                    step = 0;
                } else {
                    statusText.setText(R.string.set_pin_hint_1);
                    step = 1;
                }
                scheduleClear();
                retryButton.setEnabled(false);
            }
        });
        resetButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                // After confirmation the reset skips the check of the current pin by advancing
                // step from 0 to 1 without a pattern.
                ShareUtils.showConfirmDialog(EditPatternAT.this, getString(R.string.confirm), () -> {
                    resetButton.setVisibility(View.GONE);
                    statusText.setText(R.string.set_pin_hint_1);
                    scheduleClear();
                    step++;
                });

            }
        });
        // With needAuth a dialog asks for pin verification on opening; choosing cancel finishes
        // the activity.
        if (getIntent().getBooleanExtra("needAuth", false)) {
            ShareUtils.showDialogWithCancel(this, getString(R.string.need_verify_pin),
                    EditPatternAT::doNothing,
                    "取消并退出", this::onCancelClick, false);
        }
    }

    private void onCancelClick(View v) {
        finish();
    }

    private void onBackClick(View v) {
        finish();
    }
}
