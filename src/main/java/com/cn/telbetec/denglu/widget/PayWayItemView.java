/*
 * Payment-option row laid out by ConstraintLayout: an icon at the start, a radio button at the
 * end, and a title filling the space between them. Its Checkable methods all delegate to the radio
 * button, which holds the only checked state. The button is made non-focusable and non-clickable,
 * so it changes only through the row's setChecked or toggle. The constructor reads six styled
 * attributes by index before building the children.
 */
package com.cn.telbetec.denglu.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Checkable;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ImageViewCompat;

import com.cn.telbetec.denglu.R;
import com.google.android.material.radiobutton.MaterialRadioButton;

import app.util.DensityUtils;

public class PayWayItemView extends ConstraintLayout
        implements Checkable {
    private AppCompatTextView titleView;
    private MaterialRadioButton radioButton;
    private AppCompatImageView icon;

    public PayWayItemView(Context context) {
        this(context, null);
    }

    /**
     * There is no checked field of its own; each of these three methods reads or changes the radio
     * button.
     */
    @Override
    public boolean isChecked() {
        return radioButton.isChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        radioButton.setChecked(checked);
    }

    @Override
    public void toggle() {
        radioButton.toggle();
    }

    public PayWayItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("SetTextI18n")
    public PayWayItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMinHeight(DensityUtils.dp2px(context, 60));

        // Attributes are read by position in R.styleable.PayWayItemView: 0 checked, 1 drawable, 2
        // icon size, 3 tint, 4 background type, 5 title. Reordering the styleable changes which
        // value each index returns.
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PayWayItemView);
        // Integer.MIN_VALUE marks an unset tint or drawable, and then the matching call below is
        // skipped.
        final int tint = ta.getColor(3,
                Integer.MIN_VALUE);
        // The icon size defaults to 24dp when the attribute is absent.
        final int iconSize = ta.getDimensionPixelSize(2,
                DensityUtils.dp2px(context, 24));
        final int drawable = ta.getResourceId(1,
                Integer.MIN_VALUE);
        final String title = ta.getString(5);
        final boolean checked = ta.getBoolean(0, false);
        final int bgType = ta.getInt(4, 0);

        ta.recycle();

        // The background depends on bgType through RouterItemView.setBackground, the same helper
        // that PersonHeaderView calls with a fixed type.
        RouterItemView.setBackground(this, context, bgType);

        icon = new AppCompatImageView(context);
        // The ids set on the icon and the radio button are required because the title's
        // constraints refer to them.
        icon.setId(R.id.pay_way_icon);
        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (tint != Integer.MIN_VALUE) {
            ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(tint));
        }
        if (drawable != Integer.MIN_VALUE) {
            icon.setImageResource(drawable);
        }
        final int iconMargin = DensityUtils.dp2px(context, 16);
        final LayoutParams iconLp = new LayoutParams(iconSize, iconSize);
        iconLp.topToTop = LayoutParams.PARENT_ID;
        iconLp.startToStart = LayoutParams.PARENT_ID;
        iconLp.bottomToBottom = LayoutParams.PARENT_ID;
        iconLp.leftMargin = iconMargin;
        addView(icon, iconLp);

        radioButton = new MaterialRadioButton(context);
        radioButton.setId(R.id.pay_way_radio);
        radioButton.setFocusable(false);
        // With click and focus turned off, taps are not taken by the radio button itself, and its
        // state changes only through the row's methods.
        radioButton.setClickable(false);
        final LayoutParams rgLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        rgLp.endToEnd = LayoutParams.PARENT_ID;
        rgLp.topToTop = LayoutParams.PARENT_ID;
        rgLp.bottomToBottom = LayoutParams.PARENT_ID;
        rgLp.rightMargin = DensityUtils.dp2px(context, 16);
        // The initial checked state comes from attribute index 0 and defaults to false.
        radioButton.setChecked(checked);
        addView(radioButton, rgLp);

        titleView = new AppCompatTextView(context);
        titleView.setId(R.id.pay_way_title);
        // Shows the literal "Not Set!" when the title attribute is missing or empty.
        titleView.setText(TextUtils.isEmpty(title) ? "Not Set!" : title);
        titleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        // Width 0 with the start tied to the icon and the end tied to the radio button makes the
        // title fill the remaining width, with the text placed at the start.
        final LayoutParams tvLp = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        tvLp.startToEnd = icon.getId();
        tvLp.topToTop = LayoutParams.PARENT_ID;
        tvLp.bottomToBottom = LayoutParams.PARENT_ID;
        tvLp.endToStart = radioButton.getId();
        tvLp.leftMargin = iconMargin;
        addView(titleView, tvLp);
    }

}
