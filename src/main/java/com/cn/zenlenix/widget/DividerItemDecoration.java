/*
 * Item decoration that reserves space after every item except the last adapter item and paints the
 * theme's list divider drawable into that space, beneath the items. In VERTICAL orientation it
 * leaves a gap of the drawable's intrinsic height below each item and draws horizontal lines. In
 * HORIZONTAL orientation it leaves a gap of the drawable's intrinsic width to the right and draws
 * vertical lines. getItemOffsets and onDraw both read the divider and orientation fields, and a
 * single reused Rect holds each child's bounds while drawing.
 */
package com.cn.zenlenix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private final Rect bounds = new Rect();

    private Drawable divider;
    private int orientation;

    public DividerItemDecoration(Context context, int orientation) {
        // Takes the drawable from the theme's android:listDivider attribute. It may be null, and
        // then no space is reserved and nothing is drawn until setDivider supplies one.
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        this.divider = a.getDrawable(0);
        a.recycle();
        setOrientation(orientation);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                               @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (divider == null) {
            outRect.set(0, 0, 0, 0);
            return;
        }

        // 跳过或取消底部分割线
        if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
            outRect.setEmpty();
            return;
        }

        // Only the trailing edge gets an inset; for example, a 2 px tall drawable in a vertical
        // list adds 2 px below each item.
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent,
                              @NonNull RecyclerView.State state) {
        // Returning here when there is no layout manager is what lets drawVertical call
        // getLayoutManager() without a check.
        if (parent.getLayoutManager() == null || divider == null) {
            return;
        }
        // Vertical lists are separated by horizontal lines, so VERTICAL orientation maps to
        // drawHorizontal and HORIZONTAL to drawVertical.
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawHorizontal(c, parent);
        } else {
            drawVertical(c, parent);
        }
    }

    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        canvas.save();
        final int left;
        final int right;
        // With clipToPadding, the line spans only the content area and the canvas is clipped to
        // it, so dividers of partly scrolled-out items do not paint over the padding.
        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            canvas.clipRect(left, parent.getPaddingTop(), right,
                    parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = 0;
            right = parent.getWidth();
        }

        final int childCount = parent.getChildCount();
        // Stops one short of the last attached child, so the final visible item gets no line.
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);
            parent.getDecoratedBoundsWithMargins(child, bounds);
            // Adding the rounded translation keeps the line attached to its item while it
            // animates; for example, a decorated bottom of 300 with translationY 10.4 gives bottom
            // 310 and, for a 2 px drawable, top 308.
            final int bottom = bounds.bottom + Math.round(child.getTranslationY());
            final int top = bottom - divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
        canvas.restore();
    }

    private void drawVertical(Canvas canvas, RecyclerView parent) {
        canvas.save();
        final int top;
        final int bottom;
        if (parent.getClipToPadding()) {
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
            canvas.clipRect(parent.getPaddingLeft(), top,
                    parent.getWidth() - parent.getPaddingRight(), bottom);
        } else {
            top = 0;
            bottom = parent.getHeight();
        }

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);
            // layoutManager 一定不为空， 所以不需要判断
            parent.getLayoutManager().getDecoratedBoundsWithMargins(child, bounds);
            // Same placement on the right edge: the line ends at the decorated right plus
            // translationX and extends back by the intrinsic width.
            final int right = bounds.right + Math.round(child.getTranslationX());
            final int left = right - divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
        canvas.restore();
    }

    public void setDivider(@NonNull Drawable drawable) {
        divider = drawable;
    }

    /**
     * Accepts only LinearLayoutManager.HORIZONTAL or VERTICAL and throws for anything else; the
     * constructor passes its argument through here, so a bad value fails at construction.
     */
    public void setOrientation(int orientation) {
        if (orientation != LinearLayoutManager.HORIZONTAL
                && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException(
                    "Invalid orientation. It should be either HORIZONTAL or VERTICAL");
        }
        this.orientation = orientation;
    }
}
