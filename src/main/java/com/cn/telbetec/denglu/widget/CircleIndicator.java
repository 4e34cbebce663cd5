/*
 * Draws one dot per adapter page of a ViewPager and fills the selected one. setViewPager records
 * the current page and registers a listener that updates the selected index and redraws on each
 * page change. The dot count is read from the adapter at every measure and draw, and with no pager
 * or no adapter nothing is drawn.
 */
package com.cn.telbetec.denglu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots, one per page of a ViewPager; the dot of the current page is drawn solid.
 */
public class CircleIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;
    private int selected;

    public CircleIndicator(Context context) {
        this(context, null);
    }

    public CircleIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The radius is 4 dp in pixels; for example, at density 2 it is 8 px.
        radius = 4 * getResources().getDisplayMetrics().density;
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // The index is taken now because the listener reports only later page changes.
        selected = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected = position;
                invalidate();
            }
        });
        invalidate();
    }

    private int count() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot gets a slot four radii wide: its diameter plus an equal gap. For example, 3
        // pages at radius 8 ask for 96 x 16 px, and resolveSize lets the parent's spec limit this.
        int width = (int) (count() * radius * 4);
        int height = (int) (radius * 2);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = count();
        float spacing = radius * 4;
        // Centres the row: the first dot centre is the free margin plus half a slot. For example,
        // width 200 with 3 dots at spacing 32 gives (200 - 96) / 2 + 16 = 68, so the dots sit at
        // 68, 100 and 132.
        float start = (getWidth() - spacing * count) / 2 + spacing / 2;
        for (int i = 0; i < count; i++) {
            // Other dots are half-transparent white.
            paint.setColor(i == selected ? Color.WHITE : 0x80FFFFFF);
            canvas.drawCircle(start + i * spacing, getHeight() / 2f, radius, paint);
        }
    }
}
