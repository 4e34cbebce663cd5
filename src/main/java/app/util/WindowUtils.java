/*
 * Sets an activity's soft-input mode so its layout shrinks above the keyboard, and the keyboard
 * starts hidden when the window opens.
 */
package app.util;

import android.app.Activity;
import android.view.WindowManager;

public class WindowUtils {

    /** Lets the window resize its content when the soft keyboard opens, keeping the focused field visible. */
    public static void applyAutoResize(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }
}
