/*
 * A list row with an icon, a title, a summary and a divider, inflated from item_describe onto a
 * white background and filled from styled attributes. An action icon is created only when the
 * first nonzero resource is set; it is placed at the end, tinted with the accent color, and the
 * summary is re-anchored to end before it. The summary can be shown as masked password text
 * through an attribute or setContentTransformation.
 */
package com.cn.telbetec.denglu.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import app.util.DensityUtils;
import com.cn.telbetec.denglu.R;

/**
 * 带图标、标题和摘要的条目view
 */
public class DescribeItemView extends RelativeLayout {
    private AppCompatImageView iconView;
    private TextView titleView, summaryView;
    private AppCompatImageView actionIconView;

    public DescribeItemView(Context context) {
        this(context, null);
    }

    public DescribeItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DescribeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.item_describe, this, true);
        setBackground(new ColorDrawable(Color.WHITE));
        iconView = findViewById(R.id.icon);
        titleView = findViewById(R.id.title);
        summaryView = findViewById(R.id.summary);
        View divider = findViewById(R.id.divide);
        // Two lines is the default cap, set before any attributes are read.
        setSummaryMaxLines(2); // 默认显示2行

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DescribeItemView);
        // A 0 id means the attribute is absent; setIcon and setActionIcon ignore 0, so the
        // layout's default image and no action icon remain.
        int iconId = a.getResourceId(1, 0);
        String title = a.getString(3);
        String summary = a.getString(2);
        int imageSrc = a.getResourceId(0, 0);
        boolean transformationMethod = a.getBoolean(5, false);
        // The divider is shown unless the attribute is set to false.
        boolean showDivider = a.getBoolean(4, true);
        a.recycle();

        setIcon(iconId);
        if (showDivider) {
            divider.setVisibility(VISIBLE);
        } else {
            divider.setVisibility(GONE);
        }

        // Masks the summary only when the attribute is true; otherwise it keeps the default plain
        // display.
        if (transformationMethod) {
            summaryView.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        if (title != null) {
            titleView.setText(title);
        }
        if (summary != null) {
            summaryView.setText(summary);
        }

        setActionIcon(imageSrc);
    }

    public void setActionIcon(@DrawableRes int resId) {
        if (resId != 0) {
            // The view is created only once; later calls change only its image and tint.
            if (actionIconView == null) addActionIcon(getContext());
            actionIconView.setImageResource(resId);
            ColorStateList imageTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(getContext(), R.color.colorAccent));
            ImageViewCompat.setImageTintList(actionIconView, imageTintList);
        }
    }

    private void addActionIcon(Context context) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Fixed 40dp square with a 16dp end margin, centred vertically at the parent's end edge.
        params.width = DensityUtils.dp2px(context, 40);
        params.height = DensityUtils.dp2px(context, 40);
        params.setMarginEnd(DensityUtils.dp2px(context, 16));
        params.addRule(ALIGN_PARENT_END);
        params.addRule(CENTER_VERTICAL);
        actionIconView = new AppCompatImageView(context);
        actionIconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        TypedValue outValue = new TypedValue();
        // Borderless ripple from Lollipop, the bounded selectable background before it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            context.getTheme().resolveAttribute(
                    android.R.attr.selectableItemBackgroundBorderless, outValue, true);
        } else {
            context.getTheme().resolveAttribute(
                    android.R.attr.selectableItemBackground, outValue, true);
        }
        actionIconView.setBackgroundResource(outValue.resourceId);

        // The id lets the summary's START_OF rule refer to this view.
        int actionIconId = R.id.iv_action;
        actionIconView.setId(actionIconId);
        addView(actionIconView, params);

        RelativeLayout.LayoutParams summaryParams = (RelativeLayout.LayoutParams) summaryView.getLayoutParams();
        // Keeps the summary text from running under the action icon, leaving a 6dp gap.
        summaryParams.addRule(RelativeLayout.START_OF, actionIconId);
        summaryParams.setMarginEnd(DensityUtils.dp2px(context, 6));
        summaryView.setLayoutParams(summaryParams);
    }

    /**
     * actionIconView stays null until setActionIcon has been called with a nonzero id, so that
     * call must come first.
     */
    public void setActionIconClickListener(@NonNull OnClickListener listener) {
        actionIconView.setOnClickListener(listener);
    }

    public void setIcon(@NonNull Drawable d) {
        iconView.setImageDrawable(d);
    }

    public void setIcon(@DrawableRes int resId) {
        // A 0 id is ignored and the current icon stays.
        if (resId != 0) iconView.setImageResource(resId);
    }

    public void setTitle(@NonNull String t) {
        titleView.setText(t);
    }

    public void setSummary(@NonNull String s) {
        summaryView.setText(s);
    }

    public void setSummaryMaxLines(int maxLines) {
        // Zero or negative means no practical limit, capped at 100 lines.
        if (maxLines <= 0) summaryView.setMaxLines(100);
        else summaryView.setMaxLines(maxLines);
    }

    /**
     * true shows the summary in plain form, false masks it as password dots.
     */
    public void setContentTransformation(boolean show) {
        if (show) {
            summaryView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            summaryView.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }
}
