/*
 * The screen-adaptation library calls this pair around each adaptation, and each call writes one
 * line under the AutoSize tag.
 */
package com.cn.telbetec.denglu.app;

import android.app.Activity;

import me.jessyan.autosize.onAdaptListener;

import app.util.LogUtils;

/** Logs each screen-size adaptation of an activity (AutoSizeConfig's log switch aside). */
class AutoSizeAdaptListener implements onAdaptListener {

    @Override
    public void onAdaptBefore(Object target, Activity activity) {
        // Only the target's simple class name is logged, e.g. onAdaptBefore->MainActivity.
        LogUtils.logWithTag("AutoSize", "onAdaptBefore->" + target.getClass().getSimpleName());
    }

    @Override
    public void onAdaptAfter(Object target, Activity activity) {
        LogUtils.logWithTag("AutoSize", "onAdaptAfter->" + target.getClass().getSimpleName());
    }
}
