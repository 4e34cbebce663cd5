package com.cn.telbetec.denglu.ui.other;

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
import com.cn.zenlenix.widget.SimpleClickListener;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.ui.main.MainActivity;

import utils.LogUtils;
import utils.ToastUtils;

import dialog.ConfirmDialog;

import java.util.List;

import lock.LockManager;

import listener.PatternListener;

import pattern.PatternUtils;

/**
 * Pattern lock screen that either sets a first pattern or, in edit mode, verifies the stored pin
 * before taking a new pattern twice; step drives which of these phases a detected pattern belongs
 * to.
 */
public class EditPatternAT extends BaseActivity2 implements PatternListener {
    /**
     * Handler is bound to the main looper at construction, so delayed clears run on the UI thread.
     */
    private final Handler handler = new Handler();
    private PatternLockView patternView;
    private Button clearButton;
    private TextView messageView;
    private Button confirmButton;
    private Toolbar toolbar;

    /**
     * 0：验证旧手势密码  1：首次输入新手势  2：再次确认新手势
     */
    private int step = 0;

    /**
     * 编辑模式。true表示修改已有手势，false表示首次设置手势
     */
    private boolean editMode;

    /**
     * 记住首次输入的新手势图案
     */
    private String savedPattern;

    @Override
    public void initView(Bundle savedInstanceState) {
        // Defaults to first-time setup when the extra is absent.
        editMode = getIntent().getBooleanExtra("editMode", false);
        SystemUiUtils.fitStatusBar(findView(R.id.toolbar_layout), this);

        toolbar = (Toolbar) findView(R.id.toolbar);
        clearButton = (Button) findView(R.id.btn_edit_gesture_clear);
        messageView = (TextView) findView(R.id.tv_edit_gesture_message);
        patternView = (PatternLockView) findView(R.id.pattern_view);
        patternView.setEnableHapticFeedback(false);
        confirmButton = (Button) findView(R.id.btn_edit_gesture_ok);

        // Clearing only makes sense when a pattern already exists, so the button is hidden in
        // first-time setup.
        clearButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
        confirmButton.setText(R.string.clear);

        resetPatternState();

        // Restarts entry from the right phase: step 0 for first-time setup (it is incremented to 1
        // on the next detection), step 1 in edit mode so the old pattern is not asked for again.
        confirmButton.setOnClickListener(new SimpleClickListener() {
            @Override
            public void onViewClicked(View v) {
                if (!editMode) {
                    messageView.setText(R.string.draw_pattern);
                    step = 0;
                } else {
                    messageView.setText(R.string.draw_new_pattern);
                    step = 1;
                }
                scheduleDelayedClear();
                confirmButton.setEnabled(false);
            }
        });
        clearButton.setOnClickListener(new SimpleClickListener() {
            @Override
            public void onViewClicked(View v) {
                // The dialog is shown with this::resetAfterConfirm, the helper declared right
                // below in this listener.
                ConfirmDialog.show(EditPatternAT.this, getString(R.string.enter_pattern), this::resetAfterConfirm);
            }

            private void resetAfterConfirm() {
                clearButton.setVisibility(View.GONE);
                messageView.setText(R.string.draw_new_pattern);
                scheduleDelayedClear();
                // Advances past old-pattern verification, so the next detection is taken as a new
                // pattern.
                step++;
            }
        });

        //需要身份验证时先弹出验证对话框

        if (getIntent().getBooleanExtra("needAuth", false)) {
            // Not cancellable by outside touch; the only ways out are confirming or the exit
            // button, which closes the screen.
            ConfirmDialog.showWithCancel(this, getString(R.string.set_psw_auth_tip),
                    EditPatternAT::doNothing,
                    "\u53d6\u6d88\u5e76\u9000\u51fa", this::onExitClicked, false);
        }
    }


    @Override
    protected void setupWindow() {
        addUiFlags(UiConfig.WHITE_NAVIGATION);
        addBarFlags(16, 256, 2);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_set_pattern;
    }

    @Override
    public void onPatternStarted(List<PatternLockView.Dot> pattern) {

    }

    @Override
    public void onPatternDetected(List<PatternLockView.Dot> pattern) {
        // Patterns shorter than 4 characters are rejected and the view is cleared at once, leaving
        // step unchanged.
        String strPattern = PatternUtils.patternToString(patternView, pattern);
        if (strPattern.length() < 4) {
            ToastUtils.show(R.string.error_pattern_length);
            clearPatternView();
            return;
        }

        // In first-time setup step starts at 0, so the increment makes the first pattern step 1
        // (saved) and the second step 3, which falls through to the comparison branch.
        if (!editMode) {
            step++;
            onPatternEntered(strPattern);
        } else if (step == 0) {
            //验证老密码
            verifyPin(strPattern);
        } else {//旧手势已验证，录入新手势
            onPatternEntered(strPattern);
        }
    }


    /**
     * Listener is removed while paused and re-added on resume, so pattern events arrive only while
     * the screen is in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        patternView.G(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        patternView.h(this);
    }

    @Override
    public void onPatternCleared() {
        LogUtils.e("SetVerifyPswActivity", "Pattern has been cleared");
    }

    @Override
    public void onPatternReset() {

    }

    /**
     * Sets the initial phase; in edit mode also adds a back arrow so the user can leave without
     * changing the pattern.
     */
    private void resetPatternState() {
        step = 0;
        confirmButton.setEnabled(false);
        patternView.setInputEnabled(true);
        if (!editMode) {
            messageView.setText(R.string.draw_pattern);
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
            toolbar.setNavigationOnClickListener(this::onToolbarBack);
            messageView.setText(R.string.draw_original_pattern);
        }
    }

    /**
     * step 1 records the first entry; any later step compares against it. savedPattern must be set
     * before the comparison branch, which step 1 guarantees.
     */
    private void onPatternEntered(String strPattern) {
        confirmButton.setEnabled(true);
        if (step == 1) {
            savedPattern = strPattern;
            step++;
            messageView.setText(R.string.draw_new_pattern_again);
            scheduleDelayedClear();
        } else if (savedPattern.equals(strPattern)) {
            patternView.setViewMode(0);
            messageView.setText(R.string.pattern_confirm);
            patternView.setInputEnabled(false);
            scheduleDelayedClear();
            verifyStoredPattern();
        } else {
            patternView.setViewMode(2);
            messageView.setText(R.string.pattern_confirm_error);
            scheduleDelayedClear();
        }
    }

    /**
     * On save failure the screen stays open with input disabled, since the matching branch turned
     * input off.
     */
    private void verifyStoredPattern() {
        if (LockManager.getInstance().savePattern(savedPattern)) {
            ToastUtils.show(R.string.pattern_recorded);
            // First-time setup continues to the main screen; edit mode just returns to the caller.
            if (!editMode) {
                startActivity(new Intent(this, MainActivity.class));
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } else {
                finish();
            }
        } else {
            ToastUtils.show(R.string.error_pattern);
        }
    }

    private void clearPatternView() {
        patternView.l();
    }

    /**
     * 800 ms delay leaves the success or error view mode visible briefly before the drawing is
     * cleared.
     */
    private void scheduleDelayedClear() {
        handler.postDelayed(this::clearPatternView, 800);
    }

    /**
     * 验证老密码
     */
    private void verifyPin(String strPattern) {
        // The entered pattern string is compared directly with the stored pin.
        String pin = LockManager.getLockData().pin;
        if (pin.equals(strPattern)) {
            patternView.setViewMode(0);
            messageView.setText(R.string.draw_new_pattern);
            scheduleDelayedClear();
            clearButton.setVisibility(View.GONE);
            // Only a correct old pattern moves on to entering a new one; a wrong one keeps step at
            // 0 for retry.
            step++;
        } else {
            patternView.setViewMode(2);
            messageView.setText(R.string.original_pattern_error);
            scheduleDelayedClear();
        }
    }

    private static void doNothing() {
    }

    private void onToolbarBack(View view) {
        finish();
    }

    private void onExitClicked(View view) {
        finish();
    }

    public static void launchPatternActivity(Activity activity, boolean editMode) {
        launchPatternActivityWithAuth(activity, editMode, false);
    }

    /**
     * The fade transition is applied only for first-time setup, matching the fade used when that
     * flow opens the main screen.
     */
    public static void launchPatternActivityWithAuth(Activity activity, boolean editMode, boolean needAuth) {
        Intent i = new Intent(activity, EditPatternAT.class);
        i.putExtra("editMode", editMode);
        i.putExtra("needAuth", needAuth);
        activity.startActivity(i);
        if (!editMode) {
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }
}
