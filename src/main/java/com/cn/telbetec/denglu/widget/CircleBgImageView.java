/*
 * An image view drawn over a round or rounded-square colored background, with an icon tint that
 * depends on a mode. The constructor reads color, mode and shape from XML, uses the theme accent
 * when no color is given, and installs one GradientDrawable as the background. setTintColor later
 * recolors that drawable and the icon using the mode stored at construction.
 */
package com.cn.telbetec.denglu.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;

import com.leinardi.android.speeddial.R;

import app.util.DensityUtils;

public class CircleBgImageView extends AppCompatImageView {

    public static int MODE_SOLID = 0;

    public static int MODE_TINTED = 1;

    private int mode;

    /**
     * This drawable is already the view's background once construction ends, so setTintColor only
     * needs to change its color.
     */
    private GradientDrawable background = new GradientDrawable();

    public void setTintColor(@ColorInt int color) {
        // Solid mode paints the full color behind a white icon. Tinted mode uses the same color at
        // alpha 63 of 255 behind an icon tinted with the opaque color. Any other mode value leaves
        // both unchanged.
        if (mode == MODE_SOLID) {
            background.setColor(color);
            ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(Color.parseColor("#FFFFFF")));
        } else if (mode == MODE_TINTED) {
            background.setColor(ColorUtils.setAlphaComponent(color, 63));
            ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(color));
        }
    }

    public CircleBgImageView(Context context) {
        this(context, null);
    }

    public CircleBgImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleBgImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.CENTER_INSIDE);
        final TypedArray a = context.obtainStyledAttributes(attrs, com.cn.telbetec.denglu.R.styleable.CircleBgImageView);
        // styleable indices: 2 = background color, 0 = mode, 1 = shape
        int backColor = a.getColor(2, Integer.MIN_VALUE);
        mode = a.getInt(0, MODE_SOLID);
        int shape = a.getInt(1, 1);
        a.recycle();

        // Shape 1, which is also the default, gives a circle; any other value gives a rectangle
        // with 8dp corners.
        if (shape == 1) {
            background.setShape(GradientDrawable.OVAL);
        } else {
            background.setShape(GradientDrawable.RECTANGLE);
            background.setCornerRadius(DensityUtils.dp2px(context, 8.0F));
        }

        // Integer.MIN_VALUE is the default passed to getColor, so it marks that no background
        // color was set in XML.
        if (backColor == Integer.MIN_VALUE) {
            TypedValue out = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.colorAccent, out, true);
            backColor = out.data;
        }
        if (mode == MODE_SOLID) {
            background.setColor(backColor);
            ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(Color.parseColor("#FFFFFF")));
        } else if (mode == MODE_TINTED) {
            background.setColor(ColorUtils.setAlphaComponent(backColor, 63));
            ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(backColor));
        }
        setBackground(background);
    }

}
