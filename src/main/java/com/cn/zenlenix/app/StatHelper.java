/*
 * Measures how long a lifecycle owner stays resumed. The constructor registers the helper as the
 * owner's observer, onResume records a time stamp, and onPause logs the elapsed milliseconds under
 * the event name, if one is set.
 */
package com.cn.zenlenix.app;

import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import app.util.LogUtils;

/**
 * The time a screen is in front, reported under the screen's event name when it leaves the
 * front. No analytics service is in the app: the report goes to the log.
 */
public class StatHelper implements DefaultLifecycleObserver {
    private String eventName;
    private long resumedAt;

    public StatHelper(@NonNull LifecycleOwner owner) {
        // If the owner is already resumed, the lifecycle delivers onResume to the new observer at
        // once.
        owner.getLifecycle().addObserver(this);
    }

    /** The event that this screen's time is reported under; none, no report. */
    public void setEventName(String name) {
        eventName = name;
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        // elapsedRealtime is monotonic, so changing the device clock does not distort the
        // durations.
        resumedAt = SystemClock.elapsedRealtime();
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        // With no name nothing is logged, although each resume still records its time stamp.
        if (eventName != null) {
            LogUtils.logWithTag("StatHelper", eventName + ": " + (SystemClock.elapsedRealtime() - resumedAt) + " ms");
        }
    }
}
