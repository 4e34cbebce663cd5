/*
 * Toast-style bubble: a horizontal row holding an optional 24 dp icon and a text view on a rounded
 * background. The constructor builds and styles the views with the icon hidden. setText then
 * applies the text, background color and icon for each message, falling back to the default color
 * and to the icon registered with setDefaultIcon.
 */
package com.cn.zenlenix.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatImageView;

import app.util.DensityUtils;

/**
 * RestrictTo limits use to the same library group; lint flags calls from outside it.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class ToastView extends LinearLayout {
    /**
     * Default bubble color, used at construction and whenever setText receives color 0.
     */
    @ColorInt private static final int backgroundColor = Color.parseColor("#E6555555");

    // region widget-vars
    private GradientDrawable bubbleBackground;
    private AppCompatImageView iconView;
    private TextView textView;

    /**
     * 0 means no default icon, in which case a setText call without an icon hides the icon view.
     */
    @DrawableRes private int defaultIconRes = 0;
    // endregion

    /**
     * 默认图标，可以改
     */
    public void setDefaultIcon(@DrawableRes int defaultIconRes) {
        // Affects only later setText calls; an icon that is already shown is not changed.
        this.defaultIconRes = defaultIconRes;
    }

    // region constructors
    public ToastView(Context context) {
        super(context);

        // -- 布局 开始 --
        final int horizontalPadding = DensityUtils.dp2px(context, 16.0F);
        final int rightPadding = DensityUtils.dp2px(context, 20.0F);
        final int verticalPadding = DensityUtils.dp2px(context, 14.0F);
        // The right padding is 4 dp wider than the left: 16 dp on the left and 20 dp on the right,
        // with 14 dp at top and bottom.
        setPadding(horizontalPadding, verticalPadding, rightPadding, verticalPadding);

        // ------ 图标视图
        iconView = new androidx.appcompat.widget.AppCompatImageView(context);

        // ------ 文字
        textView = new TextView(context);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        // ---- 添加到layout
        final int size = DensityUtils.dp2px(context, 24.0F);
        LayoutParams lp = new LayoutParams(size, size);
        // The 12 dp end margin separates the icon from the text; because the icon starts GONE, the
        // margin takes no space until an icon is shown.
        lp.setMarginEnd(DensityUtils.dp2px(context, 12.0F));
        addView(iconView, lp);

        LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textView.setGravity(Gravity.CENTER);
        addView(textView, lp2);

        // ---- 背景
        bubbleBackground = new GradientDrawable();
        bubbleBackground.setCornerRadius(DensityUtils.dp2px(context, 40.0F));
        bubbleBackground.setColor(backgroundColor);
        bubbleBackground.setShape(GradientDrawable.RECTANGLE);
        // This alpha applies to the drawable as a whole, on top of any alpha already present in
        // the color given to setColor.
        bubbleBackground.setAlpha(230); // 90%
        setBackground(bubbleBackground);
        // -- 布局 结束 --

        // -----------------

        iconView.setVisibility(GONE);

        textView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        textView.setTextSize(15.0f);
        textView.setTextColor(Color.WHITE);
    }

    /**
     *
     * @param resId 资源ID
     * @param color 为 0 时使用默认颜色
     * @param iconRes 为0 时，使用setDefaultIcon()方法设置默认图标，如图标没有也设置，就隐藏图标
     */
    public void setText(@StringRes int resId, @ColorInt int color, @DrawableRes int iconRes) {
        // Resolves the string and delegates, so both overloads follow the same color and icon
        // rules.
        setText(getContext().getString(resId), color, iconRes);
    }

    /**
     *
     * @param color 为 0 时使用默认颜色
     * @param iconRes 为0 时，使用setDefaultIcon()方法设置默认图标，如图标没有也设置，就隐藏图标
     */
    public void setText(@NonNull CharSequence text, @ColorInt int color, @DrawableRes int iconRes) {
        // A color of 0 is taken to mean the default, so fully transparent black cannot be
        // requested through this method.
        if (color == 0) {
            bubbleBackground.setColor(backgroundColor);
        } else {
            bubbleBackground.setColor(color);
        }

        // Icon precedence: an explicit iconRes wins, then defaultIconRes, otherwise the icon is
        // hidden; for example, iconRes 0 with no default set hides it.
        if (iconRes == 0) {
            if (defaultIconRes == 0) { // 没设置默认图标
                iconView.setVisibility(GONE);
            } else { // 有设置默认图标
                iconView.setVisibility(VISIBLE);
                iconView.setImageResource(defaultIconRes);
            }
        } else {
            iconView.setVisibility(VISIBLE);
            iconView.setImageResource(iconRes);
        }

        textView.setText(text);
    }
}
