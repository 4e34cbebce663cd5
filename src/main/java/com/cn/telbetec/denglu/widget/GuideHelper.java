/*
 * Shows a tap-target prompt around one view at most once per activity class. show() looks up a
 * boolean in the "guide_helper" preferences, keyed by the activity's class name, sets it, and then
 * builds the prompt. setTarget must be called before show(); with no target, show() does nothing
 * and records nothing.
 */
package com.cn.telbetec.denglu.widget;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.cn.telbetec.denglu.R;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

/**
 * Points at one view of a screen with a tap-target prompt, the first time that screen shows it;
 * each screen's prompt is remembered by the screen's class name.
 */
public class GuideHelper {
    private static final String PREFS = "guide_helper";
    private final Activity activity;
    private View target;

    public GuideHelper(@NonNull Activity activity) {
        this.activity = activity;
    }

    public GuideHelper setTarget(View target) {
        this.target = target;
        return this;
    }

    public void show() {
        if (target == null) {
            return;
        }
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Every instance of the same activity class shares this key, so the prompt appears once
        // per class, not once per screen instance.
        String key = activity.getClass().getName();
        if (prefs.getBoolean(key, false)) {
            return;
        }
        // The flag is stored before the prompt is built, so the screen counts as shown even if the
        // prompt is dismissed at once or never appears.
        prefs.edit().putBoolean(key, true).apply();
        new MaterialTapTargetPrompt.Builder(activity)
                .setTarget(target)
                .setPrimaryText(R.string.app_name)
                .setBackgroundColour(ContextCompat.getColor(activity, R.color.colorPrimary))
                .show();
    }
}
