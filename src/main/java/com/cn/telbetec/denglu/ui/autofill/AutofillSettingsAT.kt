/*
 * Chooses where the autofill settings entry leads: a fresh task starting at the splash screen when
 * the app is flagged as in the background, otherwise the main screen, then finishes itself at
 * once.
 */
package com.cn.telbetec.denglu.ui.autofill

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import app.util.LogUtils

import com.cn.zenlenix.config.AppKVs
import com.cn.telbetec.denglu.ui.guide.SplashActivity
import com.cn.telbetec.denglu.ui.main.MainActivity

/**
 * Forwards to the splash screen or the main screen, depending on whether the main screen has exited.
 */
class AutofillSettingsAT : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // True when the app is flagged as in the background, meaning the main screen is no longer
        // open.
        val homeIsExited = AppKVs.getGeneralKVs().isAppInBackground()
        LogUtils.logWithTag("AutofillSettingsAT", if (homeIsExited) "主界面已退出" else "主界面未退出")
        val startIntent = if (homeIsExited)
            // Clearing the task restarts the app from its splash screen instead of stacking over
            // old activities.
            Intent(this, SplashActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        else
            Intent(this, MainActivity::class.java)
        startActivity(startIntent)
        finish()
    }

    companion object
}
