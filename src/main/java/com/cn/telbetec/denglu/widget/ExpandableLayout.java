/*
 * Scales its measured height by an expansion fraction from 0 to 1, so its content is clipped to
 * that share of its natural height, and at 0 the view is GONE. expand and collapse either jump
 * straight to the end value or run a 300 ms animator from the current fraction. Any running
 * animator is cancelled first, so reversing part-way continues from the current height.
 */
package com.cn.telbetec.denglu.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A container that shows its content fully (expanded) or not at all (collapsed), optionally
 * animating its height between the two, as the help list's answers open and close.
 */
public class ExpandableLayout extends FrameLayout {
    private static final long DURATION = 300L;
    /** 0 collapsed .. 1 expanded */
    private float expansion;
    @Nullable
    private ValueAnimator animator;

    public ExpandableLayout(@NonNull Context context) {
        this(context, null);
    }

    public ExpandableLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        // A new layout starts at fraction 0, so it measures 0 tall while still VISIBLE until the
        // first change.
        super(context, attrs);
    }

    public boolean isExpanded() {
        // Any fraction above 0 counts, so this stays true throughout a collapse animation until it
        // reaches 0.
        return expansion > 0f;
    }

    public void expand(boolean animate) {
        setExpanded(true, animate);
    }

    public void collapse(boolean animate) {
        setExpanded(false, animate);
    }

    private void setExpanded(boolean expand, boolean animate) {
        float target = expand ? 1f : 0f;
        if (animator != null) {
            // Cancelling first keeps two animators from writing the fraction in turn.
            animator.cancel();
            animator = null;
        }
        if (!animate) {
            setExpansion(target);
            return;
        }
        animator = ValueAnimator.ofFloat(expansion, target);
        animator.setDuration(DURATION);
        animator.addUpdateListener(a -> setExpansion((float) a.getAnimatedValue()));
        animator.start();
    }

    private void setExpansion(float value) {
        // Skips a layout pass when the value has not changed.
        if (expansion == value) {
            return;
        }
        expansion = value;
        // GONE at 0 makes the view take no space and receive no touches.
        setVisibility(value == 0f ? GONE : VISIBLE);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();
        // The child layout runs at full size and only the reported height shrinks; for example,
        // 200 px natural at 0.25 becomes 50 px.
        setMeasuredDimension(getMeasuredWidth(), Math.round(height * expansion));
    }
}
