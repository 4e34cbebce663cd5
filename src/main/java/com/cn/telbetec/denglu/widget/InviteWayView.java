/*
 * Builds a tile from code inside a FrameLayout: a tinted round icon with a text label below it.
 * The constructor reads the icon, label and tint from XML attributes. The setters change the same
 * child views later, and setTintColor recolors both the icon and its faint circular background so
 * the two stay matched.
 */
package com.cn.telbetec.denglu.widget;

import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;

import com.cn.telbetec.denglu.R;

import app.util.DensityUtils;

public class InviteWayView extends FrameLayout {
    private final AppCompatImageView iconView;
    private final TextView titleView;
    private final GradientDrawable background;
    /**
     * Alpha out of 255 for the circle behind the icon, giving a faint wash of the tint color. The
     * constructor and setTintColor both use it.
     */
    private final int tintAlpha = 20;

    public InviteWayView(@NonNull Context context) {
        this(context, null);
    }

    public InviteWayView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InviteWayView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.InviteWayView);
        // Integer.MIN_VALUE marks a missing icon attribute; in that case no image is set.
        int drawableId = a.getResourceId(0, Integer.MIN_VALUE);
        String text = a.getString(2);
        // Attributes are read by styleable index, and the tint falls back to a color resource.
        int tintColor = a.getColor(1, ContextCompat.getColor(context, 2131099681));
        a.recycle();
        // 图标
        int iconSideLength = DensityUtils.dp2px(context, 48);
        int iconMargin = DensityUtils.dp2px(context, 16);
        int iconPadding = DensityUtils.dp2px(context, 12);
        iconView = new AppCompatImageView(context);
        iconView.setStateListAnimator(AnimatorInflater.loadStateListAnimator(context, 2130837533));
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The 12dp padding on each side leaves a 24dp area for the image inside the 48dp circle.
        iconView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        if (drawableId != Integer.MIN_VALUE) {
            iconView.setImageResource(drawableId);
        }
        LayoutParams iconLayoutParams = new LayoutParams(iconSideLength, iconSideLength);
        iconLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        iconLayoutParams.topMargin = iconMargin;
        // Icon and circle share one tint: full strength on the image, alpha 20 on the oval.
        background.setColor(ColorUtils.setAlphaComponent(tintColor, tintAlpha));
        ImageViewCompat.setImageTintList(iconView, ColorStateList.valueOf(tintColor));
        iconView.setBackgroundDrawable(background);
        addView(iconView, iconLayoutParams);
        titleView = new TextView(context);
        titleView.setTextColor(Color.parseColor("#000000"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.5F);
        if (!TextUtils.isEmpty(text)) {
            titleView.setText(text);
        }
        LayoutParams titleLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        // FrameLayout does not stack its children, so the label is pushed below the icon by its
        // margin: 16dp top gap + 48dp icon + 10dp spacing = 74dp.
        titleLayoutParams.topMargin = iconSideLength + iconMargin + DensityUtils.dp2px(context, 10);
        titleLayoutParams.bottomMargin = DensityUtils.dp2px(context, 16);
        addView(titleView, titleLayoutParams);
    }

    public void setIcon(@DrawableRes int iconResId) {
        iconView.setImageResource(iconResId);
    }

    public void setText(String inviteText) {
        titleView.setText(inviteText);
    }

    /**
     * Takes a color resource id, not a color value, and resolves it before tinting. The oval
     * drawable already set as the icon background is updated in place.
     */
    public void setTintColor(@ColorRes int tintColor) {
        int color = ContextCompat.getColor(getContext(), tintColor);
        ImageViewCompat.setImageTintList(iconView, ColorStateList.valueOf(color));
        background.setColor(ColorUtils.setAlphaComponent(color, tintAlpha));
    }

}
