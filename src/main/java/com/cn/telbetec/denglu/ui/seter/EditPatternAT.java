/*
 * Drives a lock-pattern screen that either sets a first pattern or, in edit mode, checks the
 * current one before replacing it. Each completed drawing arrives in onComplete, which routes it
 * by patternState: state 0 in edit mode goes to verifyPattern, state 1 records the new pattern,
 * and later entries are compared against it. On a match, savePattern writes the pattern to the
 * database and updates the in-memory user. The lock view's listener is attached only between
 * onResume and onPause, so drawings are ignored while paused.
 */
package com.cn.telbetec.denglu.ui.seter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.TextView;

import com.bright.lockview.PatternLockView;
import com.bright.lockview.listener.PatternLockViewListener;
import com.bright.lockview.utils.PatternLockUtils;
import com.cn.zenlenix.config.AppKVs;
import com.cn.zenlenix.ui.BaseActivity;
import com.cn.zenlenix.utils.SystemUiUtils;
import com.cn.zenlenix.utils.LogUtils;
import com.cn.zenlenix.utils.ToastUtils;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.data.db.MainDBManager;
import com.cn.telbetec.denglu.data.net.UserManager;
import com.cn.telbetec.denglu.entity.UserEntity;
import com.cn.telbetec.denglu.ui.main.MainActivity;

import java.util.List;

public class EditPatternAT extends BaseActivity implements PatternLockViewListener {

    private PatternLockView patternLockView;
    private Handler mHandler = new Handler();
    private TextView hintText;
    private boolean editMode;
    private Button nextButton;

    /*  当为0时是初始状态（编辑模式下先验证旧图案）
     *  当为1时是输入新图案
     *  当为2时是确认新图案
     * */
    private int patternState = 0;
    /**
     * Holds the drawing recorded in state 1; the confirming entry must equal it.
     */
    private String pattern;

    /**
     * The fade transition is applied only in the first-time setup flow, matching the fade used
     * when savePattern moves on to MainActivity.
     */
    public static void start(Activity activity, boolean editMode) {
        final Intent intent = new Intent(activity, EditPatternAT.class);
        intent.putExtra("editMode", editMode);
        activity.startActivity(intent);
        if (!editMode) {
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        editMode = getIntent().getBooleanExtra("editMode", false);

        SystemUiUtils.setupStatusBar(findView(R.id.statusBar), this);
        setSupportActionBar(findView(R.id.tool_bar));

        hintText = findView(R.id.tvHint);
        patternLockView = findView(R.id.patternLockView);
        patternLockView.setEnableHapticFeedback(false);
        nextButton = findView(R.id.btnSure);
        nextButton.setText(2131689814);
        resetPattern();

        nextButton.setOnClickListener(new NextButtonClickListener(this));
    }

    @Override
    public void onPause() {
        super.onPause();
        patternLockView.removePatternLockListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        patternLockView.addPatternLockListener(this);
    }

    @Override
    public void onStarted() {
        //图案输入已经开始被触摸
    }

    /**
     * Outside edit mode the state is advanced before dispatch. The first drawing moves it from 0
     * to 1 and is stored, and the second moves it from 2 to 3 and is compared; every later retry
     * keeps incrementing and is still compared. In edit mode the state is not advanced here, so
     * verifyPattern decides.
     */
    @Override
    public void onComplete(List<PatternLockView.Dot> pattern) {
        final String patterns = PatternLockUtils.patternToString(patternLockView, pattern);
        if (!editMode) {
            patternState = patternState + 1;
            onPatternEntered(patterns);
        } else {
            verifyPattern(patterns);
        }

    }

    /**
     * Only state 0 checks the old pattern. A match raises the state to 1 so the following drawings
     * go through onPatternEntered. A wrong pattern leaves the state at 0 so the user can retry.
     */
    private void verifyPattern(String pattern) {
        if (patternState != 0) {
            onPatternEntered(pattern);
            return;
        }
        if (getCurrentUser().getPatternPsw().equals(pattern)) {
            patternLockView.setViewMode(0);
            hintText.setText(2131690057);
            clearPatternDelayed();
            patternState++;
        } else {
            patternLockView.setViewMode(2);
            hintText.setText(2131690056);
            clearPatternDelayed();
        }
    }

    /**
     * 图案输入了一次
     *
     * @param patterns 输入的图案
     */
    private void onPatternEntered(String patterns) {
        nextButton.setEnabled(true);
        // Storing sets the state to 2, so any later entry, including one after a mismatch, falls
        // to the comparison branch.
        if (patternState == 1) {
            pattern = patterns;
            patternState = patternState + 1;
            hintText.setText(2131689661);
            clearPatternDelayed();
        } else {
            if (pattern.equals(patterns)) {
                patternLockView.setViewMode(0);
                hintText.setText(2131689846);
                // Input is disabled before saving so no further drawing can start another save.
                patternLockView.setInputEnabled(false);
                clearPatternDelayed();
                savePattern();

            } else {
                patternLockView.setViewMode(2);
                hintText.setText(2131689660);
                clearPatternDelayed();
            }
        }
    }

    private void clearPatternDelayed() {
        //800ms 后清除图案
        mHandler.postDelayed(() -> patternLockView.clearPattern(), 800);
    }

    private void savePattern() {
        // The current lock-time setting is stored together with the pattern. The in-memory user
        // receives the pattern whether or not the database update reports success.
        final int lockTime = AppKVs.getAppKV().getLockTime();
        final boolean succeful = MainDBManager.getInstance().updatePattern(pattern, lockTime);
        getCurrentUser().setPatternPsw(pattern);
        // On success, the first-time flow replaces this screen with MainActivity, while edit mode
        // just returns to the caller; on failure only a message is shown.
        if (succeful) {
            ToastUtils.show(2131690017);
            if (!editMode) {
                startActivity(new Intent(this, MainActivity.class));
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } else {
                finish();
            }
        } else {
            ToastUtils.show(2131690016);
        }
    }

    //图案已清除
    @Override
    public void onCleared() {
        LogUtils.log("SetVerifyPswActivity", "Pattern has been cleared");
    }

    @Override
    public void onProgress(List<PatternLockView.Dot> dots) {
    }

    @Override
    public boolean supportsMultiWindow() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return 2131492905;
    }

    @Override
    public int getStatusBarColor() {
        return 2;
    }

    private UserEntity getCurrentUser() {
        return UserManager.getInstance().getUser();
    }

    /**
     * Returns to state 0 with the button disabled and input enabled; onPatternEntered enables the
     * button again after any entry. Edit mode also sets the home indicator and shows a different
     * hint.
     */
    final void resetPattern() {
        patternState = 0;
        nextButton.setEnabled(false);
        patternLockView.setInputEnabled(true);
        if (!editMode) {
            hintText.setText(2131689845);
        } else {
            setHomeIndicator(2131230872);
            hintText.setText(2131690055);
        }
    }
}
