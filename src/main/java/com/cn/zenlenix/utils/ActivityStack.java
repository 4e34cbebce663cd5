/*
 * A static list of activities; add and remove are synchronized on the class, so calls from several
 * threads do not interleave on the list.
 */
package com.cn.zenlenix.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The app's open activities, oldest first: each is added when created and removed when it finishes. */
public final class ActivityStack {
    /**
     * The list keeps strong references, so an activity stays reachable until it is removed.
     */
    private static final List<Activity> activities = new ArrayList<>();

    private ActivityStack() {
    }

    public static synchronized void add(Activity activity) {
        activities.add(activity);
    }

    public static synchronized void remove(Activity activity) {
        // Removes only the first matching entry, so an activity added twice needs two removals.
        activities.remove(activity);
    }
}
