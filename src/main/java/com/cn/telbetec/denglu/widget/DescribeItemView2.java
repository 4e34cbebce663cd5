/*
 * Builds a one-row ConstraintLayout item entirely in code: a tinted icon at the start, a title
 * that fills the middle, and a grey summary pinned to the end, all centred vertically. The
 * constructor reads the icon, texts and tint from XML attributes, then creates the three children
 * in a fixed order. The two setters replace either text after construction.
 */
package com.cn.telbetec.denglu.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import app.util.DensityUtils;
import com.cn.telbetec.denglu.R;

public class DescribeItemView2 extends ConstraintLayout {

    private TextView titleView;
    private TextView summaryView;

    public DescribeItemView2(Context context) {
        this(context, null);
    }

    public DescribeItemView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DescribeItemView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the row spans the parent's width and is
        // as tall as its content plus padding.
        setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        int i = DensityUtils.dp2px(context, 16f);
        setPadding(i, i, i, i);

        // Attributes are read by index into the styleable array, so these indices must follow the
        // attribute order declared for DescribeItemView2. The tint falls back to white when it is
        // not set.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.DescribeItemView2);
        int imgId = array.getResourceId(0, 0);
        String title = array.getString(3);
        String summary = array.getString(2);
        int iconTint = array.getColor(1, Color.WHITE);
        array.recycle();

        AppCompatImageView iconImg = new AppCompatImageView(context);
        iconImg.setId(R.id.desc_img_id);
        iconImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        iconImg.setSupportImageTintList(ColorStateList.valueOf(Color.WHITE));
        // The 24dp square icon is held at the start edge and centred vertically by being tied to
        // both the parent's top and bottom.
        LayoutParams iconImgParams = new LayoutParams(DensityUtils.dp2px(context, 24f), DensityUtils.dp2px(context, 24f));
        iconImgParams.bottomToBottom = ConstraintSet.PARENT_ID;
        iconImgParams.topToTop = ConstraintSet.PARENT_ID;
        iconImgParams.startToStart = ConstraintSet.PARENT_ID;
        iconImg.setImageResource(imgId);
        iconImg.setSupportImageTintList(ColorStateList.valueOf(iconTint));
        addView(iconImg, iconImgParams);

        summaryView = new TextView(context);
        summaryView.setTextColor(Color.parseColor("#676767"));
        summaryView.setTextSize(17f);
        summaryView.setId(R.id.desc_summary_id);
        // A null or empty attribute leaves the summary blank rather than setting an empty string.
        if (!TextUtils.isEmpty(summary)) {
            summaryView.setText(summary);
        }
        LayoutParams summaryParams = new LayoutParams(-2, -2);
        summaryParams.topToTop = ConstraintSet.PARENT_ID;
        summaryParams.bottomToBottom = ConstraintSet.PARENT_ID;
        summaryParams.endToEnd = ConstraintSet.PARENT_ID;
        addView(summaryView, summaryParams);

        titleView = new TextView(context);
        titleView.setId(R.id.desc_title_id);
        titleView.setTextSize(17f);
        titleView.setTextColor(Color.parseColor("#333333"));
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        // A width of 0 means match constraints, so the title stretches between the icon's end
        // (plus the 16dp margin) and the summary's start. It relies on both IDs being set before
        // getId() is read.
        LayoutParams titleParams = new LayoutParams(0, -2);
        titleParams.topToTop = ConstraintSet.PARENT_ID;
        titleParams.bottomToBottom = ConstraintSet.PARENT_ID;
        titleParams.startToEnd = iconImg.getId();
        titleParams.leftMargin = i;
        titleParams.endToStart = summaryView.getId();
        addView(titleView, titleParams);
    }

    /**
     * Both text views are created in the constructor, so these setters work on any constructed
     * instance.
     */
    public void setSummaryText(@NonNull String summary) {
        summaryView.setText(summary);
    }

    public void setTitleText(@NonNull String title) {
        titleView.setText(title);
    }
}
