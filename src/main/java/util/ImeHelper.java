/*
 * Picks the activity's focused view, or its decor view when nothing has focus, and asks the window
 * insets controller to show the IME for it.
 */
package util;

import android.app.Activity;
import android.view.View;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * Shows the soft keyboard for an activity's focused view (the search screen's second, delayed
 * keyboard request).
 */
public final class ImeHelper {
    private ImeHelper() {
    }

    public static void showSoftInput(Activity activity) {
        View target = activity.getCurrentFocus();
        if (target == null) {
            target = activity.getWindow().getDecorView();
        }
        new WindowInsetsControllerCompat(activity.getWindow(), target).show(WindowInsetsCompat.Type.ime());
    }
}
