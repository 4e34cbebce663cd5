/*
 * Builds a function tile: a round outlined icon near the top and a small label under it, both
 * created in code inside a FrameLayout. The three-argument constructor reads an optional icon
 * resource and label from styled attributes and lays the two children out with fixed dp sizes.
 * After construction, setFunName and setIcon change the label and icon. FrameLayout stacks
 * children on top of each other, so the label's place below the icon comes only from a top margin
 * computed from the icon's size.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;

import com.cn.telbetec.denglu.R;

import app.util.DensityUtils;

public class MemberFunView extends FrameLayout {
    private AppCompatImageView icon;
    private TextView nameView;

    public MemberFunView(@NonNull Context context) {
        this(context, null);
    }

    public MemberFunView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MemberFunView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMinimumWidth(DensityUtils.dp2px(context, 90));
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MemberFunView);
        // Integer.MIN_VALUE marks "attribute not set". Values are read by index into
        // R.styleable.MemberFunView, so index 0 is the icon and index 1 the label; reordering the
        // styleable breaks this.
        int src = typedArray.getResourceId(0, Integer.MIN_VALUE);
        String funName = typedArray.getString(1);
        // Both values are copied out before recycle, because the TypedArray must not be read after
        // it is recycled.
        typedArray.recycle();

        int gray = ContextCompat.getColor(context, R.color.gray_text);
        final int iconSize = DensityUtils.dp2px(context, 45);
        final int topMargin = DensityUtils.dp2px(context, 16);
        final int padding = DensityUtils.dp2px(context, 10);

        icon = new AppCompatImageView(context);
        icon.setStateListAnimator(AnimatorInflater.loadStateListAnimator(context,
                R.animator.member_fun_icon_scale));

        final GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        // The ring uses the same gray as the tint, but with alpha 160 of 255, so it is drawn
        // lighter than the icon it surrounds.
        bg.setStroke(DensityUtils.dp2px(context, 1.5f), ColorUtils.setAlphaComponent(gray, 160));
        icon.setBackgroundDrawable(bg);
        // Tinting with one color makes every image set later draw in flat gray, whatever colors
        // the drawable has.
        ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(gray));
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // 10dp of padding on each side of a 45dp box leaves 25dp for the image, so FIT_CENTER
        // scales it inside the ring.
        icon.setPadding(padding, padding, padding, padding);

        // With no source attribute, the icon stays empty until setIcon is called.
        if (src != Integer.MIN_VALUE) {
            icon.setImageResource(src);
        }
        LayoutParams iconParams = new LayoutParams(
                iconSize, iconSize);
        iconParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        iconParams.topMargin = topMargin;
        addView(icon, iconParams);

        nameView = new TextView(context);
        nameView.setTextColor(Color.parseColor("#333333"));
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.5f);
        if (!TextUtils.isEmpty(funName)) {
            nameView.setText(funName);
        }
        LayoutParams nameViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nameViewParams.gravity = Gravity.CENTER_HORIZONTAL;
        // FrameLayout does not stack children vertically, so the label is pushed below the icon by
        // margin. With the values here it sits 45 + 16 + 5 = 66dp from the top.
        nameViewParams.topMargin = iconSize + topMargin + DensityUtils.dp2px(context, 5);
        nameViewParams.bottomMargin = DensityUtils.dp2px(context, 18);
        addView(nameView, nameViewParams);
    }

    /**
     * nameView and icon are created in the constructor, so both setters can be called any time
     * after construction.
     */
    public void setFunName(String funName) {
        nameView.setText(funName);
    }

    public void setIcon(@DrawableRes int src) {
        icon.setImageResource(src);
    }
}
