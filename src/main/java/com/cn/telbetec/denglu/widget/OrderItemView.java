/*
 * Selectable plan card built on ConstraintLayout. It has a rounded background whose stroke color
 * follows the checked state, a check badge in the bottom-end corner that is hidden until checked,
 * and three texts stacked top to bottom: name, amount, discount. setChecked is the one place where
 * the checked flag changes. It updates the stroke width, the badge visibility and the name color,
 * then refreshes the drawable state. onCreateDrawableState adds state_checked so the stroke
 * ColorStateList picks the checked color. The flag survives recreation inside a Bundle that wraps
 * the superclass state.
 */
package com.cn.telbetec.denglu.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.cn.telbetec.denglu.R;

import app.util.ColorUtil;
import app.util.DrawableUtils;
import app.util.DensityUtils;

public class OrderItemView extends ConstraintLayout implements Checkable {
    /**
     * Bundle key made from the class name plus "check". It pairs with the "superState" entry
     * written in onSaveInstanceState.
     */
    private static String CHECKED_KEY = OrderItemView.class.getName().concat("check");
    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };
    private AppCompatImageView checkIcon;
    private GradientDrawable strokeDrawable;
    private ColorStateList strokeColors;
    private TextView nameView, amountView, discountView;
    private int nameColor = Color.parseColor("#333333"),
            checkedTextColor,
            discountColor = Color.parseColor("#b9b9b9");
    private boolean checked;

    public OrderItemView(Context context) {
        this(context, null);
    }

    /**
     * ColorStateList takes the first entry whose state set matches. Index 0 (not checked) gives
     * normalColor and index 1 (checked) gives checkedColor, so together they cover every state.
     */
    private ColorStateList createStrokeColors(@ColorInt int normalColor, @ColorInt int checkedColor) {
        final int[][] states = new int[2][];
        states[0] = new int[]{-android.R.attr.state_checked};
        states[1] = new int[]{android.R.attr.state_checked};

        final int[] colors = new int[2];
        colors[0] = normalColor;
        colors[1] = checkedColor;
        return new ColorStateList(states, colors);
    }

    public OrderItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OrderItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final int w = DensityUtils.dp2px(context, 110);
        final int h = DensityUtils.dp2px(context, 140);
        // These minimums keep the card at least 110dp wide and 140dp tall even when its texts are
        // short or empty.
        setMinHeight(h);
        setMinWidth(w);
        setLayoutParams(new ViewGroup.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT));
        final int topMarginPx = DensityUtils.dp2px(context, 25);
        final int cornerRadiusPx = DensityUtils.dp2px(context, 8);

        strokeDrawable = new GradientDrawable();
        final int normalStrokeColor = Color.parseColor("#e8e8e8");
        final int checkedStrokeColor = ContextCompat.getColor(context, R.color.colorPrimary);
        strokeDrawable.setCornerRadius(cornerRadiusPx);
        strokeColors = createStrokeColors(normalStrokeColor, checkedStrokeColor);
        final int normalBgColor = ColorUtil.mixColor(Color.WHITE,
                ContextCompat.getColor(context, R.color.colorPrimaryLight));
        strokeDrawable.setColor(normalBgColor);
        // The stroke width here is 1 raw pixel, not dp. Its color is resolved from strokeColors
        // against the view's current drawable state.
        strokeDrawable.setStroke(1, strokeColors);
        setBackground(strokeDrawable);

        checkIcon = new AppCompatImageView(context);
        checkIcon.setId(R.id.ord_checked);
        checkIcon.setImageResource(R.drawable.svg_check);
        checkIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        final int iconPadding = DensityUtils.dp2px(context, 1.8f);
        checkIcon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        final int checkedIconSize = DensityUtils.dp2px(context, 15);
        final LayoutParams iconLp = new LayoutParams(checkedIconSize, checkedIconSize);
        iconLp.endToEnd = LayoutParams.PARENT_ID;
        iconLp.bottomToBottom = LayoutParams.PARENT_ID;
        GradientDrawable iconBg = new GradientDrawable();
        DrawableUtils.setCornerRadii(iconBg,
                DensityUtils.dp2px(context, 10),
                0,
                cornerRadiusPx,
                0);
        iconBg.setColor(checkedStrokeColor);
        checkIcon.setBackgroundDrawable(iconBg);
        // The badge stays hidden until setChecked(true) makes it visible.
        checkIcon.setVisibility(View.GONE);
        addView(checkIcon, iconLp);

        final int amountTopMarginPx = DensityUtils.dp2px(context, 9);

        nameView = new TextView(context);
        // The id is required because amountLp.topToBottom below refers to it; without it the
        // amount could not be placed under the name.
        nameView.setId(R.id.ord_name);
        nameView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        nameView.setTextColor(nameColor);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        final LayoutParams nameLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nameLp.startToStart = LayoutParams.PARENT_ID;
        nameLp.endToEnd = LayoutParams.PARENT_ID;
        nameLp.topToTop = LayoutParams.PARENT_ID;
        nameLp.topMargin = topMarginPx;
        addView(nameView, nameLp);

        // The checked text color is the primary color, the same one used by the checked stroke.
        // The amount always uses it; the name switches to it only while the card is checked.
        checkedTextColor = checkedStrokeColor;
        amountView = new TextView(context);
        amountView.setId(R.id.ord_amount);
        amountView.setTextColor(checkedTextColor);
        amountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        final LayoutParams amountLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        amountLp.startToStart = LayoutParams.PARENT_ID;
        amountLp.endToEnd = LayoutParams.PARENT_ID;
        amountLp.rightMargin = DensityUtils.dp2px(context, 5);
        amountLp.topToBottom = nameView.getId();
        amountLp.topMargin = amountTopMarginPx;
        addView(amountView, amountLp);

        final int discountPaddingPx = DensityUtils.dp2px(context, 12);

        discountView = new TextView(context);
        discountView.setId(R.id.ord_discount);
        discountView.setGravity(Gravity.CENTER);
        discountView.setTextColor(discountColor);
        discountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.5f);
        discountView.setMinHeight(DensityUtils.dp2px(context, 14));
        discountView.setPadding(discountPaddingPx, 0, discountPaddingPx, 0);
        // A width of 0 with both start and end constrained to the parent means "match
        // constraints", so the discount line spans the card's width and its centered text wraps
        // within the 12dp side padding.
        final LayoutParams discountLp = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        discountLp.startToStart = LayoutParams.PARENT_ID;
        discountLp.endToEnd = LayoutParams.PARENT_ID;
        discountLp.topToBottom = amountView.getId();
        discountLp.topMargin = amountTopMarginPx;
        discountLp.bottomToBottom = LayoutParams.PARENT_ID;
        // The bottom margin is 25 + 5 = 30dp. Because the discount is anchored both below the
        // amount and to the parent bottom, this margin, together with the minimum height, sets the
        // card's lower spacing.
        discountLp.bottomMargin = topMarginPx + DensityUtils.dp2px(context, 5);
        addView(discountView, discountLp);

        // Sample texts appear only in the layout editor preview; at runtime the texts stay empty
        // until the setters are called.
        if (isInEditMode()) {
            nameView.setText("3个月");
            amountView.setText("￥24");
            discountView.setText("已优惠6元");
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        if (!isChecked()) {
            return super.onCreateDrawableState(extraSpace);
        }

        // One extra slot is requested so mergeDrawableStates has room for state_checked. Without
        // it the merge would have no space for the added state.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        return drawableState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Any Parcelable that is not a Bundle is passed to super unchanged.
        if (state instanceof Bundle) {
            final Bundle bundle = (Bundle) state;
            // Swaps in the superclass state saved under "superState", so
            // super.onRestoreInstanceState below receives its own state and not this Bundle.
            state = bundle.getParcelable("superState");
            // Goes through setChecked so the stroke, badge and name colour follow the restored
            // state.
            setChecked(bundle.getBoolean(CHECKED_KEY, false));
        }
        super.onRestoreInstanceState(state);
    }

    @Nullable
    @Override
    protected Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("superState", super.onSaveInstanceState());
        bundle.putBoolean(CHECKED_KEY, checked);
        return bundle;
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the same value does nothing, which avoids redundant stroke and drawable-state
        // refreshes.
        if (this.checked != checked) {
            this.checked = checked;
            // Checked uses 3px and unchecked uses 1px. The same ColorStateList is passed again,
            // and the color actually switches once refreshDrawableState below adds or drops
            // state_checked.
            strokeDrawable.setStroke(checked ? 3 : 1, strokeColors);
            checkIcon.setVisibility(checked ? View.VISIBLE : View.GONE);
            nameView.setTextColor(checked ? checkedTextColor : nameColor);
            // This calls onCreateDrawableState again and pushes the new state to the background,
            // so the stroke color changes.
            refreshDrawableState();
        }
    }

    /**
     * Replaces the discount line with a primary-colored limited-sale label. A later
     * setOrderDiscount call restores the gray color.
     */
    public void setLimitedSale() {
        discountView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        discountView.setText(getContext().getString(R.string.order_limited_sale));
    }

    public void setOrderAmount(String orderAmount) {
        setTextOrEmpty(amountView, orderAmount);
    }

    public void setOrderDiscount(String discount) {
        // Resets the color first, because a prior setLimitedSale may have left the discount line
        // in the primary color.
        discountView.setTextColor(discountColor);
        setTextOrEmpty(discountView, discount);
    }

    public void setOrderName(String name) {
        setTextOrEmpty(nameView, name);
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @SuppressLint("SetTextI18n")
    private static void setTextOrEmpty(TextView textView, String text) {
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
        } else {
            textView.setText("");
        }
    }
}
