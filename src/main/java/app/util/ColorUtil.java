/*
 * Builds ColorStateLists for pressed, selected and disabled looks, and lowers or blends colours
 * channel by channel. In each state list the rows are tried in order and the first matching state
 * set wins. So the empty set, which matches any state, always comes last.
 */
package app.util;

import android.content.res.ColorStateList;
import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.core.graphics.ColorUtils;

/** Colour lists for pressed states, and simple colour maths. */
public class ColorUtil {

    /** A list with one colour for every state. */
    public static ColorStateList toColorStateList(@ColorInt int color) {
        return ColorStateList.valueOf(color);
    }

    /** The colour with its red, green and blue values each lowered by amount (not below 0). */
    @ColorInt
    public static int shade(@ColorInt int color, int amount) {
        // For 0xFF3080C0 and 20 the channels become 0x1C, 0x6C and 0xAC; a channel already below
        // 20 stops at 0.
        return Color.argb(Color.alpha(color), Math.max(0, Color.red(color) - amount),
                Math.max(0, Color.green(color) - amount), Math.max(0, Color.blue(color) - amount));
    }

    /** A list with the pressed colour while pressed and the normal colour otherwise. */
    public static ColorStateList pressedColors(@ColorInt int normal, @ColorInt int pressed) {
        return new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{}},
                new int[]{pressed, normal});
    }

    /** A list with the selected colour while selected and the normal colour otherwise. */
    public static ColorStateList createColorStateList(@ColorInt int normal, @ColorInt int selected) {
        return new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}},
                new int[]{selected, normal});
    }

    /** The colour, a darker shade of it while pressed, and a faded one while disabled. */
    public static ColorStateList tintColors(@ColorInt int color) {
        return new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_enabled},
                        new int[]{android.R.attr.state_pressed}, new int[]{}},
                new int[]{ColorUtils.setAlphaComponent(color, 0x61), darken(color, 20), color});
    }

    /** The colour with each RGB channel lowered by amount (0-255), alpha kept. */
    @ColorInt
    public static int darken(@ColorInt int color, int amount) {
        // This is the same arithmetic as shade; tintColors uses it with 20 for the pressed colour.
        return Color.argb(Color.alpha(color),
                Math.max(0, Color.red(color) - amount),
                Math.max(0, Color.green(color) - amount),
                Math.max(0, Color.blue(color) - amount));
    }

    /** The colour halfway between the two. */
    @ColorInt
    public static int mixColor(@ColorInt int color1, @ColorInt int color2) {
        // All four channels are averaged and truncated, so black and white give 0xFF7F7F7F.
        return ColorUtils.blendARGB(color1, color2, 0.5f);
    }
}
