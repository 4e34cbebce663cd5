/*
 * sendPushBroadcast wraps a push in a local broadcast under ACTION_PUSH, and every PushReceiver
 * registered for that action hands the content to its PushCallback. Registration follows the
 * Lifecycle the receiver is added to: ON_CREATE registers it and ON_DESTROY unregisters it. Sender
 * and receivers both obtain the LocalBroadcastManager instance from the application context, so
 * they meet in the same manager.
 */
package com.cn.telbetec.denglu.ui.umeng;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cn.telbetec.denglu.entity.UPushContent;

/**
 * Hands a push that arrives while the app is in the foreground to the screen that registered this
 * receiver. It listens only between the owner's create and destroy events.
 */
public class PushReceiver extends BroadcastReceiver implements LifecycleObserver {
    private static final String ACTION_PUSH = "denglu1.action.push_message";
    private static final String EXTRA_CONTENT = "push_content";

    private final LocalBroadcastManager localBroadcastManager;
    private final PushCallback callback;

    public PushReceiver(Context context, PushCallback callback) {
        localBroadcastManager = LocalBroadcastManager.getInstance(context.getApplicationContext());
        this.callback = callback;
    }

    public static void sendPushBroadcast(Context context, UPushContent content) {
        Intent intent = new Intent(ACTION_PUSH);
        intent.putExtra(EXTRA_CONTENT, content);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * These methods run only when the receiver has been added as an observer to the owner's
     * Lifecycle; otherwise no push reaches the callback.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    void onCreate() {
        localBroadcastManager.registerReceiver(this, new IntentFilter(ACTION_PUSH));
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy() {
        localBroadcastManager.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra yields null, which the callback is declared to accept.
        UPushContent content = intent.getParcelableExtra(EXTRA_CONTENT);
        callback.onPluginPush(content);
    }

    public interface PushCallback {
        void onPluginPush(@Nullable UPushContent content);
    }
}
