/*
 * Placeholder for an empty screen with an icon, title, summary and an optional action button,
 * inflated into itself and set up from XML attributes. Title, summary and icon are set only when
 * the attribute is given, so otherwise the inflated layout's own values remain. The action button
 * is shown only when the enable attribute is true, which also requires action text. setAction can
 * later show or hide the button regardless of that flag, while setActionListener respects it.
 */
package com.cn.zenlenix.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ImageViewCompat;

import com.cn.zenlenix.R;

public class EmptyGuideView extends ConstraintLayout {
    private boolean actionEnabled;

    private AppCompatImageView iconView;
    private TextView titleView;
    private TextView summaryView;
    private Button actionButton;

    public EmptyGuideView(Context context) {
        this(context, null);
    }

    public EmptyGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with attachToRoot true puts the layout's views inside this view, so
        // findViewById below finds them.
        LayoutInflater.from(context)
                .inflate(R.layout.base_widget_empty_guide, this, true);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EmptyGuideView);
        String titleStr = a.getString(R.styleable.EmptyGuideView_empty_guide_title);
        String summaryStr = a.getString(R.styleable.EmptyGuideView_empty_guide_summary);
        String actionStr = a.getString(R.styleable.EmptyGuideView_empty_guide_action_text);
        // Integer.MIN_VALUE marks a missing icon attribute, leaving the layout's icon in place.
        int iconRes = a.getResourceId(R.styleable.EmptyGuideView_empty_guide_icon, Integer.MIN_VALUE);
        actionEnabled = a.getBoolean(R.styleable.EmptyGuideView_empty_guide_action_enable, false);
        // The TypedArray is recycled once all values are read; it must not be used afterwards.
        a.recycle();

        iconView = findViewById(R.id.imv_icon_empty_guide);
        titleView = findViewById(R.id.tv_title_empty_guide);
        summaryView = findViewById(R.id.tv_summary_empty_guide);
        actionButton = findViewById(R.id.btn_action_empty_guide);

        // The icon always gets this fixed tint, including icons set later through setIcon.
        ImageViewCompat.setImageTintList(iconView,
                ColorStateList.valueOf(Color.parseColor("#50666666")));

        if (iconRes != Integer.MIN_VALUE) {
            iconView.setImageResource(iconRes);
        }
        if (!TextUtils.isEmpty(titleStr)) {
            titleView.setText(titleStr);
        }
        if (!TextUtils.isEmpty(summaryStr)) {
            summaryView.setText(summaryStr);
        }

        if (actionEnabled) {
            // An enabled action with no text fails fast while the view is being inflated.
            if (TextUtils.isEmpty(actionStr)) {
                throw new IllegalArgumentException("actionEnableFlag is true, but actionStr is empty!");
            }
            actionButton.setVisibility(VISIBLE);
            actionButton.setText(actionStr);
        } else {
            actionButton.setVisibility(GONE);
        }
    }

    /**
     * Empty or null text hides the button; otherwise the button is enabled and shown. A null
     * listener keeps whatever listener the button already had.
     */
    public void setAction(@Nullable String actionStr, @Nullable View.OnClickListener listener) {
        if (TextUtils.isEmpty(actionStr)) {
            actionButton.setVisibility(GONE);
        } else {
            actionButton.setEnabled(true);
            actionButton.setText(actionStr);
            actionButton.setVisibility(VISIBLE);
            if (listener != null) {
                actionButton.setOnClickListener(listener);
            }
        }
    }

    public void setActionButtonVisible(boolean visible) {
        actionButton.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Ignored unless the XML attribute enabled the action; setAction does not change that flag.
     */
    public void setActionListener(@NonNull View.OnClickListener listener) {
        if (actionEnabled) {
            actionButton.setOnClickListener(listener);
        }
    }

    public void setIcon(@DrawableRes int iconRes) {
        iconView.setImageResource(iconRes);
    }

    public void setSummary(@NonNull String summaryStr) {
        summaryView.setText(summaryStr);
    }

    public void setTitle(@NonNull String titleStr) {
        titleView.setText(titleStr);
    }
}
