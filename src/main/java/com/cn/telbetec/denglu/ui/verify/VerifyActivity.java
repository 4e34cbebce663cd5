/*
 * Gates the app behind a verification screen and picks which check to show. start passes a mode
 * extra. initView reads it and places a password, biometric or pattern fragment in one container.
 * Whichever fragment succeeds calls onVerifySuccess, which clears the verify state and leaves.
 * When the stored timeout has run out, the password check is forced over the user's preferred
 * method.
 */
package com.cn.telbetec.denglu.ui.verify;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cn.zenlenix.app.BaseActivity2;
import com.cn.zenlenix.config.AppKVs;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.app.AppDengLu1;
import com.cn.telbetec.denglu.ui.main.MainActivity;

import app.util.KeyboardUtils;
import app.util.LogUtils;

public class VerifyActivity extends BaseActivity2 {

    private boolean useBiometric;
    private String verifyMode;

    /**
     * Measures the time since the last stored verify. Example: with a timeout of 60000 ms and a
     * last verify 90000 ms ago, diff is 90000, which is at least 60000, so this returns true. A
     * stored last verify time of 0 makes diff very large, so any nonzero timeout counts as
     * expired.
     */
    private boolean isVerifyTimedOut() {
        final long verifyTime = AppKVs.getPersonalKVs().getLastVerifyTime();
        final long timeoutMills = AppKVs.getPersonalKVs().getVerifyTimeout();
        // 为 0 时永不过期
        if (timeoutMills == 0L) {
            return false;
        }
        final long diff = System.currentTimeMillis() - verifyTime;
        return diff >= timeoutMills;
    }

    public static void start(Activity start, String mode) {
        Intent intent = new Intent(start, VerifyActivity.class);
        intent.putExtra("verify_mode", mode);
        start.startActivity(intent);
        // Passing zero for both animations makes the screen appear without a transition.
        start.overridePendingTransition(0, 0);
    }

    @Override
    protected void configureWindow() {
        // initView reads this flag. If it has not been set yet, it stays false and the pattern
        // check is used.
        useBiometric = AppKVs.getPersonalKVs().isBiometricEnabled();
        addUiFlags(UiConfig.WHITE_NAVIGATION);
        removeUiFlags(UiConfig.SLIDE_BACK, UiConfig.STATUS_LIGHT);
    }

    /**
     * This does not call the base implementation. It only refreshes the eye-care mask once ready
     * is true.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void updateWindowSettings(boolean ready) {
        if (ready) {
            updateEyeCareMask();
        }
    }

    public void onVerifySuccess() {
        AppKVs.getInstance().resetLaunchCount();
        AppKVs.getInstance().setLastStopTime(-1L);
        AppKVs.getInstance().setNeedVerify(false);
        AppDengLu1.markCleared();
        // Only the "launcher" mode opens MainActivity. Other modes just finish and show the screen
        // underneath.
        if (verifyMode.equals("launcher")) {
            startActivity(new Intent(this, MainActivity.class));
        }
        this.finish();
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        LogUtils.logErrorWithTag("VerifyActivity", hasFocus ? "focused" : "not focus");
    }

    @Override
    public int getLayoutId() {
        return 2131492967;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setSecureFlag(true);

        // Hiding the keyboard is best effort. A failure is printed and setup continues.
        try {
            KeyboardUtils.hideSoftInputForActivity(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This is stored before any fragment is added, because onVerifySuccess compares it.
        this.verifyMode = getIntent().getStringExtra("verify_mode");
        // 检查密码是否过期了
        if (isVerifyTimedOut()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragment, new Verify_PassFragment(), "password").commit();
            return;
        }
        if (useBiometric) {
            getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragment, new VerifyBiometricFragment(), "finger").commit();
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragment, new Verify_PatternFragment(), "gesture").commit();
        }
    }
}
