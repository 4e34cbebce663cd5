/*
 * Routing entry screen with no layout. After AppDengLu1.markCleared, it closes unless it is the
 * task root, records whether it was launched through start() (the "dc" extra), then opens the
 * privacy policy screen or the home launcher and finishes. On API 31 and above it installs the
 * androidx splash screen before super.onCreate.
 */
package com.cn.telbetec.denglu.ui.guide;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.splashscreen.SplashScreen;

import com.cn.zenlenix.app.BaseActivity2;
import com.cn.zenlenix.config.AppKVs;
import com.cn.telbetec.denglu.app.AppDengLu1;

import launcher.HomeLauncher;

public class SplashActivity extends BaseActivity2 {


    @Override
    public int getLayoutId() {
        // 0 means no layout is inflated; the activity only routes and finishes.
        return 0;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        AppDengLu1.markCleared();
        // 不是任务的根界面时直接关闭
        if (!isTaskRoot()) {
            finish();
            return;
        }
        // 允许Content绘制到全屏
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // Only start() sets "dc", so a normal launch records false.
        AppKVs.getInstance().setRelaunched(getIntent().getBooleanExtra("dc", false));
        // The re-show flag is checked before acceptance, so a user who already accepted still sees
        // the policy when it must be shown again. The boolean passed to PrivacyPolicyAT tells that
        // case apart from a first showing.
        if (AppKVs.getInstance().shouldShowPolicyAgain()) {
            PrivacyPolicyAT.start(this, true);
        } else if (AppKVs.getInstance().isPolicyAccepted()) {
            HomeLauncher.launch(this);
        } else {
            PrivacyPolicyAT.start(this, false);
        }
        finish();
    }

    public static void start(Context context) {
        final Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra("dc", true);
        // CLEAR_TASK makes this activity the new task root, so it passes the isTaskRoot check in
        // initView.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void configureWindow() {
        addUiFlags(UiConfig.SLIDE_BACK, UiConfig.SUPPORT_MULTI_WINDOW, UiConfig.STATUS_LIGHT, UiConfig.NAVIGATION_LIGHT, UiConfig.STATUS_TRANSPARENT);
    }

    private SplashScreen splashScreen;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // installSplashScreen has to run before super.onCreate to take effect.
        if (Build.VERSION.SDK_INT >= 31) {
            splashScreen = SplashScreen.installSplashScreen(this);
        }
        super.onCreate(savedInstanceState);
    }
}
