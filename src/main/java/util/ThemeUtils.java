/*
 * Reads two theme attributes in one styled-attributes lookup and returns the first one with a
 * usable colour.
 */
package util;

import android.content.Context;
import android.content.res.TypedArray;

import androidx.annotation.ColorInt;

/** Reads colours of the current theme. */
public class ThemeUtils {

    /** The status bar colour of the context's theme, or its dark primary colour when none is set. */
    @ColorInt
    public static int getDefaultStatusBarColor(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{
                android.R.attr.statusBarColor, androidx.appcompat.R.attr.colorPrimaryDark});
        try {
            // A colour of 0, whether unset or fully transparent, counts as missing and moves the
            // lookup to the second attribute. recycle in finally frees the array even if reading
            // throws.
            int color = a.getColor(0, 0);
            return color != 0 ? color : a.getColor(1, 0);
        } finally {
            a.recycle();
        }
    }
}
