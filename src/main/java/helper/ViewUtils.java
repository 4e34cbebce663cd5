/*
 * A single SDK level check: true on API 21 and above.
 */
package helper;

import android.os.Build;

/**
 * Platform checks for view effects.
 */
public final class ViewUtils {
    private ViewUtils() {
    }

    /** True from Android 5.0 (Lollipop) on, where fragment transition animations are used. */
    public static boolean isKLPlus() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
