/*
 * Application-wide lifecycle callbacks that log every activity transition and keep two shared
 * registries in step. AppUiTasksHelper is told the current activity on create, start and resume.
 * Pause and stop leave it unchanged, so it keeps pointing at the last activity to reach one of
 * those three states. ActivityStack receives each activity on create and loses it on destroy.
 */
package com.cn.telbetec.denglu.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.LogUtils;
import com.cn.zenlenix.utils.ActivityStack;

public class AppActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        // Set at creation too, so the helper already points at the new activity before its start
        // and resume callbacks arrive.
        AppUiTasksHelper.getInstance().setCurrentActivity(activity);
        LogUtils.logLifecycle("onActivityCreated->" + activity.getClass().getSimpleName());
        ActivityStack.add(activity);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        LogUtils.logLifecycle("onActivityStarted->" + activity.getClass().getSimpleName());
        AppUiTasksHelper.getInstance().setCurrentActivity(activity);
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        AppUiTasksHelper.getInstance().setCurrentActivity(activity);
        LogUtils.logLifecycle("onActivityResumed->" + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        LogUtils.logLifecycle("onActivityPaused->" + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        LogUtils.logLifecycle("onActivityStopped->" + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        LogUtils.logLifecycle("onActivityDestroyed->" + activity.getClass().getSimpleName());
        // Pairs with the add in onActivityCreated, so an activity is removed from the stack once
        // it is destroyed.
        ActivityStack.remove(activity);
    }
}
