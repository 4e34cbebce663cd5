/*
 * Draws a full-width tag row: a text label indented 60dp from the left, with a round coloured dot
 * centred in the space before it. The colours, text, dot size and text size come from the
 * DividerTagView styleable. Fallbacks are the primary colour, a 5dp dot and 15sp text.
 */
package com.cn.telbetec.denglu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.cn.telbetec.denglu.R;

import app.util.DensityUtils;

/**
 * A view that can display its text and a dot simultaneously.
 */
public class DividerTagView extends ConstraintLayout {
	public DividerTagView(@NonNull Context context) {
		this(context, null);
	}

	public DividerTagView(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DividerTagView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Sets full-width, wrap-content layout params on the view itself.
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DividerTagView);
		final int defaultDotColor = ContextCompat.getColor(context, R.color.colorPrimary);
		final int defaultTextColor = ContextCompat.getColor(context, R.color.colorPrimary);
		final int defaultDotSize = DensityUtils.dp2px(context, 5.0f);
		// Indices refer to the attributes' positions in the styleable, so they must match its
		// declared order.
		final int dotColor = typedArray.getColor(0, defaultDotColor);
		final int textColor = typedArray.getColor(3, defaultTextColor);
		final String text = typedArray.getString(2);
		final int dotSize = typedArray.getDimensionPixelSize(1, defaultDotSize);
		// The dimension comes back in pixels and is applied as pixels; the fallback is 15sp
		// converted to pixels.
		final float textTagSize = typedArray.getDimension(4, TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 15, context.getResources().getDisplayMetrics()));
		typedArray.recycle();
		final TextView textView = new TextView(context);
		textView.setId(R.id.tag_view);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textTagSize);
		if (text != null) textView.setText(text);
		textView.setTextColor(textColor);
		final int padding10 = DensityUtils.dp2px(context, 10);
		// 10dp of top and bottom padding sets the row height around the text.
		textView.setPadding(0, padding10, 0, padding10);
		// The text is constrained to all parent edges with width 0, so it fills the width after
		// the 60dp left margin and is centred vertically.
		final ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.topToTop = 0;
		layoutParams.bottomToBottom = 0;
		layoutParams.rightToRight = 0;
		layoutParams.leftToLeft = 0;
		layoutParams.endToEnd = 0;
		layoutParams.leftMargin = DensityUtils.dp2px(context, 60);
		layoutParams.startToStart = 0;
		addView(textView, layoutParams);
		final View dotView = new View(context);
		// The dot is a dotSize square with an oval background, so it draws as a circle. Its left
		// edge meets the parent's and its right edge sits 4dp before the text, so it is centred in
		// the remaining 56dp gap.
		ConstraintLayout.LayoutParams layoutParams1 = new ConstraintLayout.LayoutParams(dotSize, dotSize);
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.OVAL);
		drawable.setColor(dotColor);
		dotView.setBackground(drawable);
		layoutParams1.topToTop = 0;
		layoutParams1.bottomToBottom = 0;
		layoutParams1.leftToLeft = 0;
		layoutParams1.startToStart = 0;
		layoutParams1.rightToLeft = textView.getId();
		layoutParams1.endToStart = textView.getId();
		layoutParams1.rightMargin = DensityUtils.dp2px(context, 4);
		addView(dotView, layoutParams1);
	}
}
