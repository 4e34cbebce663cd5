/*
 * Hosts the login and registration navigation graph in a white window, passing the launching
 * intent's extras as arguments to the graph's start destination.
 */
package com.cn.telbetec.denglu.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.cn.zenlenix.app.BaseActivity2;
import com.cn.telbetec.denglu.R;

public class LoginRegisterAT extends BaseActivity2 {
    /**
     * Opens the screen on top of the caller with a fade in and fade out in place of the default
     * transition.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, LoginRegisterAT.class));
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void startNewTask(Context context) {
        // For callers that may not be an activity: NEW_TASK allows starting from any context, and
        // CLEAR_TASK removes every activity already in that task, so this screen is left alone in
        // it.
        Intent intent = new Intent(context, LoginRegisterAT.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void configureWindow() {
        addUiFlags(UiConfig.SLIDE_BACK);
        addUiFlags(UiConfig.WHITE_NAVIGATION, UiConfig.AUTO_RESIZE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login_register;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.navHostFragment);
        // If the container is absent or is not a NavHostFragment, no graph is set and the screen
        // shows no destination.
        if (fragment instanceof NavHostFragment) {
            ((NavHostFragment) fragment).getNavController()
                    .setGraph(R.navigation.nav_login_register, getIntent().getExtras());
        }
    }
}
