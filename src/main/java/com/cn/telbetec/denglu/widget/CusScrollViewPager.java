/*
 * A ViewPager whose swiping can be turned off; while disabled, it neither intercepts nor handles
 * touches.
 */
package com.cn.telbetec.denglu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class CusScrollViewPager extends ViewPager {

    /**
     * This flag is read on every touch, so a change takes effect on the next event. While false,
     * touches still reach child views, and setCurrentItem still changes pages.
     */
    private boolean scrollable = true;

    public CusScrollViewPager(@NonNull Context context) {
        super(context);
    }

    public CusScrollViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scrollable) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollable) {
            return super.onTouchEvent(ev);
        } else {
            return false;
        }
    }
}
