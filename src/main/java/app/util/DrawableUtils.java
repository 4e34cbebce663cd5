/*
 * Makes GradientDrawable rectangles with rounded corners, turns drawables into bitmaps and applies
 * tints. The createRoundedDrawable variants take their radius in dp and convert it with
 * DensityUtils through AppContextHolder's context, so init must have run. setCornerRadii takes
 * pixels as they are.
 */
package app.util;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.ImageViewCompat;

/** Rounded shapes, bitmaps and tints. */
public class DrawableUtils {

    /** Sets the four corner radii in px, clockwise from top left. */
    public static void setCornerRadii(@NonNull GradientDrawable drawable, float topLeft, float topRight,
                                      float bottomRight, float bottomLeft) {
        // GradientDrawable wants eight values, an x and a y radius per corner. Both get the same
        // value, so each corner is round, not oval.
        drawable.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight,
                bottomRight, bottomRight, bottomLeft, bottomLeft});
    }

    /** A rectangle of the colour with all corners rounded by radiusDp. */
    public static GradientDrawable createRoundedDrawable(float radiusDp, @ColorInt int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // dp2px rounds the radius to whole pixels before it is set.
        drawable.setCornerRadius(DensityUtils.dp2px(AppContextHolder.getContext(), radiusDp));
        drawable.setColor(color);
        return drawable;
    }

    /** A rounded rectangle whose colour follows the state list (e.g. pressed). */
    public static GradientDrawable createRoundedDrawable(float radiusDp, ColorStateList colors) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(DensityUtils.dp2px(AppContextHolder.getContext(), radiusDp));
        // Unlike the int variant, the fill changes with the drawable's state.
        drawable.setColor(colors);
        return drawable;
    }

    /** The drawable drawn into a new bitmap of its intrinsic size (1 px when it has none). */
    public static Bitmap toBitmap(@NonNull Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            // A BitmapDrawable hands back its own bitmap, not a copy, so changes to the result
            // show in the drawable too.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without a size, such as plain colours, report -1, which becomes 1 px here.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /** A mutable, tintable copy of the drawable. */
    public static Drawable wrap(@NonNull Drawable drawable) {
        // mutate() gives the drawable its own state, so a tint set on the result does not spread
        // to other drawables loaded from the same resource.
        return DrawableCompat.wrap(drawable.mutate());
    }

    /** Tints the image of the view with the colours of the list. */
    public static void tint(@NonNull ImageView view, ColorStateList colors) {
        ImageViewCompat.setImageTintList(view, colors);
    }
}
