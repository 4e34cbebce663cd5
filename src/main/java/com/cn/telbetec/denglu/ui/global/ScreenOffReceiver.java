/*
 * A broadcast receiver whose registration follows a lifecycle owner once it has been added as that
 * owner's observer; each screen-off sets the need-verify flag.
 */
package com.cn.telbetec.denglu.ui.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.cn.zenlenix.config.AppKVs;

/**
 * Marks that the screen went off while the owner was alive, so the next return to the app asks
 * for verification (AppUiTasksHelper.checkNeedVerify reads the flag). Screen-off is only
 * delivered to receivers registered in code, between the owner's create and destroy events.
 */
public class ScreenOffReceiver extends BroadcastReceiver implements LifecycleObserver {
    private final Context context;

    public ScreenOffReceiver(Context context) {
        // The application context is kept, so the receiver does not hold on to the activity, and
        // register and unregister use the same context.
        this.context = context.getApplicationContext();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    void onCreate() {
        context.registerReceiver(this, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy() {
        // Must pair with onCreate, because unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The filter only lets screen-off through, but the action is still checked here.
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            AppKVs.getInstance().setNeedVerify(true);
        }
    }
}
