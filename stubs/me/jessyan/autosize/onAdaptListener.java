// Stand-in for me.jessyan.autosize.onAdaptListener of AndroidAutoSize (not served by Maven
// Central): told before and after an activity's density is adapted.
package me.jessyan.autosize;

import android.app.Activity;

public interface onAdaptListener {
    void onAdaptBefore(Object target, Activity activity);

    void onAdaptAfter(Object target, Activity activity);
}
