/*
 * Colors avatar backgrounds and letters by index, cycling through a fixed palette with index
 * modulo its length. The color arrays are static, so they are shared by every instance. The first
 * constructor that needs an array fills it once from color resources. The style chosen at
 * construction decides which arrays are filled and which apply method bindAvatar and applyStyle
 * run. Callers pass their own GradientDrawable, which is reconfigured in place and set as the
 * TextView's background.
 */
package com.cn.telbetec.denglu.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.cn.telbetec.denglu.R;

import app.util.AppContextHolder;
import app.util.DensityUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 头像样式
 */
public class AvatarPalette {
    /**
     * Used by DEFAULT and STROKE; strokeTints is derived from it, so it must be filled first.
     */
    private static int[] solidColors;
    /**
     * Five pairs of a light and a full color, used only by GRADIENT.
     */
    private static int[][] gradientColors;
    private static int[] strokeTints;
    private int paletteStyle;
    /**
     * Chooses which set initBaseColors loads; field initializers run before the constructor body,
     * so it is true there and the five named colors are loaded.
     */
    private boolean useExtendedPalette = true;

    public AvatarPalette() {
        this(PaletteStyle.STROKE);
    }

    public AvatarPalette(int paletteStyle) {
        Context context = AppContextHolder.getContext();
        this.paletteStyle = paletteStyle;
        if (paletteStyle == PaletteStyle.DEFAULT) {
            if (solidColors == null) {
                initBaseColors(context);
            }
        } else if (paletteStyle == PaletteStyle.GRADIENT) {
            if (gradientColors == null) {
                gradientColors = new int[5][2];
                gradientColors[0][0] = ContextCompat.getColor(context, R.color.colorBlueLight);
                gradientColors[0][1] = ContextCompat.getColor(context, R.color.colorBlue);

                gradientColors[1][0] = ContextCompat.getColor(context, R.color.colorPurpleLight);
                gradientColors[1][1] = ContextCompat.getColor(context, R.color.colorPurple);

                gradientColors[2][0] = ContextCompat.getColor(context, R.color.colorOrangeLight);
                gradientColors[2][1] = ContextCompat.getColor(context, R.color.colorOrange);

                gradientColors[3][0] = ContextCompat.getColor(context, R.color.colorGreenLight);
                gradientColors[3][1] = ContextCompat.getColor(context, R.color.colorGreen);

                gradientColors[4][0] = ContextCompat.getColor(context, R.color.colorHotRedLight);
                gradientColors[4][1] = ContextCompat.getColor(context, R.color.colorHotRed);
            }
        } else if (paletteStyle == PaletteStyle.STROKE) {
            if (solidColors == null) {
                initBaseColors(context);
            }
            if (strokeTints == null) {
                // Each tint is the matching base color at alpha 26 of 255, about 10 percent, used
                // as the stroke style's fill. Its length follows solidColors, so both arrays share
                // indices.
                strokeTints = new int[solidColors.length];
                for (int i = 0; i < solidColors.length; i++) {
                    strokeTints[i] = ColorUtils.setAlphaComponent(solidColors[i], 26);
                }
            }
        }
    }

    private void initBaseColors(Context context) {
        if (useExtendedPalette) {
            solidColors = new int[5];
            solidColors[0] = ContextCompat.getColor(context, R.color.colorBlue);
            solidColors[1] = ContextCompat.getColor(context, R.color.colorPurple);
            solidColors[2] = ContextCompat.getColor(context, R.color.colorOrange);
            solidColors[3] = ContextCompat.getColor(context, R.color.colorGreen);
            solidColors[4] = ContextCompat.getColor(context, R.color.colorHotRed);
        } else {
            solidColors = new int[4];
            solidColors[0] = ContextCompat.getColor(context, R.color.ic_launcher_background_color1);
            solidColors[1] = ContextCompat.getColor(context, R.color.ic_launcher_background_color2);
            solidColors[2] = ContextCompat.getColor(context, R.color.ic_launcher_background_color3);
            solidColors[3] = ContextCompat.getColor(context, R.color.ic_launcher_background_color4);
        }
    }

    private void applySolidStyle(TextView avatarTextView, GradientDrawable avatarBackground,
                                 int index, float corner) {
        avatarBackground.setShape(GradientDrawable.RECTANGLE);
        // The corner value is given in dp and converted to pixels here.
        avatarBackground.setCornerRadius(DensityUtils.dp2px(avatarTextView.getContext().getApplicationContext(), corner));
        avatarTextView.setTextColor(Color.WHITE);
        avatarBackground.setColor(solidColors[index % solidColors.length]);
        avatarTextView.setBackground(avatarBackground);
    }

    private void applyGradientStyle(TextView avatarTextView, GradientDrawable avatarBackground,
                                    int index, float corner) {
        avatarBackground.setShape(GradientDrawable.RECTANGLE);
        avatarBackground.setCornerRadius(DensityUtils.dp2px(avatarTextView.getContext().getApplicationContext(), corner));
        avatarTextView.setTextColor(Color.WHITE);
        // Top-to-bottom linear gradient from the pair's first color to its second.
        avatarBackground.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        avatarBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        int[] colors = new int[]{
                gradientColors[index % gradientColors.length][0],
                gradientColors[index % gradientColors.length][1]
        };
        avatarBackground.setColors(colors);
        avatarTextView.setBackground(avatarBackground);
    }

    private void applyStrokeStyle(TextView avatarTextView, GradientDrawable avatarBackground,
                                  int index, float corner) {
        avatarBackground.setShape(GradientDrawable.RECTANGLE);
        avatarBackground.setCornerRadius(DensityUtils.dp2px(avatarTextView.getContext().getApplicationContext(), corner));
        // A 1.5 dp stroke in the full color surrounds a fill of the same color at low alpha, and
        // the letter uses the full color.
        int strokeWidth = DensityUtils.dp2px(avatarTextView.getContext().getApplicationContext(), 1.5F);
        // Example: index 7 with five colors gives 7 % 5 = 2, so the third color's tint, stroke and
        // text color are applied.
        final int idx = index % solidColors.length;
        avatarBackground.setColor(strokeTints[idx]);
        avatarTextView.setTextColor(solidColors[idx]);
        avatarBackground.setStroke(strokeWidth, solidColors[idx]);
        avatarTextView.setBackground(avatarBackground);
    }


    public void bindAvatar(TextView avatarTextView, GradientDrawable avatarBackground, int index) {
        // List avatars use a fixed corner radius of 45 dp.
        applyStyle(avatarTextView, avatarBackground, index, 45);
    }

    public void applyStyle(TextView avatarTextView, GradientDrawable avatarBackground,
                           int index, float corner) {
        // A style value other than the three constants leaves the view unchanged.
        if (paletteStyle == PaletteStyle.DEFAULT) {
            applySolidStyle(avatarTextView, avatarBackground, index, corner);
        } else if (paletteStyle == PaletteStyle.GRADIENT) {
            applyGradientStyle(avatarTextView, avatarBackground, index, corner);
        } else if (paletteStyle == PaletteStyle.STROKE) {
            applyStrokeStyle(avatarTextView, avatarBackground, index, corner);
        }
    }

    /**
     * SOURCE retention makes this a lint-time check only; at runtime paletteStyle is a plain int.
     */
    @IntDef({PaletteStyle.DEFAULT, PaletteStyle.GRADIENT, PaletteStyle.STROKE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PaletteStyle {
        int DEFAULT = 0;
        int GRADIENT = 1;
        int STROKE = 2;
    }
}
