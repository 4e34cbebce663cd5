/*
 * Turns dp and sp values into whole pixels for a context's display, rounding to the nearest pixel.
 */
package app.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts density-independent and scaled sizes to pixels with the display metrics of the given
 * context.
 */
public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds non-negative sizes: 10 dp at density 2.75 is 27.5 px,
        // which becomes 28.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int dp2px(Context context, int dp) {
        return dp2px(context, (float) dp);
    }

    public static int sp(Context context, float sp) {
        // sp also follows the user's font size setting.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int sp(Context context, int sp) {
        return sp(context, (float) sp);
    }
}
