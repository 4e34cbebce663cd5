/*
 * Makes a WebView act as a vertical nested-scrolling child, so a parent such as a collapsing
 * toolbar layout can share its scroll. Touch moves are first offered to the parent, then the rest
 * scrolls the page, and what the page leaves goes back to the parent. A copy of each event is
 * shifted by the distance the view itself has moved, so the WebView sees steady coordinates while
 * its parent moves it. The NestedScrollingChild methods all delegate to one
 * NestedScrollingChildHelper.
 */
package com.cn.gardelin.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;

public class NestedWebView extends LollipopFixedWebView implements NestedScrollingChild {
    /**
     * Reused output arrays for the helper, where index 1 holds the vertical offset or vertical
     * amount consumed.
     */
    private final int[] nestedScrollOffset = new int[2];
    private final int[] nestedScrollConsumed = new int[2];
    private int lastTouchY;
    /**
     * Total vertical distance the view has moved during the current gesture; it is reset on
     * ACTION_DOWN.
     */
    private int nestedOffsetY;
    private NestedScrollingChildHelper childHelper;

    public NestedWebView(Context context) {
        this(context, null);
    }

    public NestedWebView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    public NestedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must be set before setNestedScrollingEnabled, since every overridden nested-scroll
        // method calls through the helper.
        childHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return childHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return childHelper.isNestedScrollingEnabled();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean returnValue = false;

        if (event.getPointerCount() >= 2) {
            stopNestedScroll();//解决添加触控事件和滚动事件逻辑可能的冲突，当两根手指同时操作的时候直接停止滚动
            return super.onTouchEvent(event);
        }

        // A copy is used so the offsets applied below never change the caller's event.
        MotionEvent vtev = MotionEvent.obtain(event);
        int actionMasked = MotionEventCompat.getActionMasked(vtev);

        if (actionMasked == MotionEvent.ACTION_DOWN) {
            nestedOffsetY = 0;
        }

        int eventY = (int) vtev.getY();
        // The shift is applied after the DOWN reset, so the first event of a gesture is passed on
        // unshifted.
        vtev.offsetLocation(0, nestedOffsetY);
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN: {
                returnValue = super.onTouchEvent(vtev);
                lastTouchY = eventY;
                startNestedScroll(View.SCROLL_AXIS_VERTICAL);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Positive when the finger moves up: from y 500 to 480 gives 20.
                int deltaY = lastTouchY - eventY;
                // NestedPreScroll
                if (dispatchNestedPreScroll(0, deltaY, nestedScrollConsumed, nestedScrollOffset)) {
                    // If the parent takes 8 of those 20, only 12 remain for the page and then for
                    // dispatchNestedScroll.
                    deltaY -= nestedScrollConsumed[1];
                    // The view has moved by the window offset, so the reference point moves with
                    // it and the next delta is not counted twice.
                    lastTouchY = eventY - nestedScrollOffset[1];
                    vtev.offsetLocation(0, -nestedScrollOffset[1]);
                    nestedOffsetY += nestedScrollOffset[1];
                }
                // 滚动WebView自身的html。
                returnValue = super.onTouchEvent(vtev);
                if (dispatchNestedScroll(0, nestedScrollOffset[1],
                        0, deltaY, nestedScrollOffset)) {
                    vtev.offsetLocation(0, nestedScrollOffset[1]);
                    nestedOffsetY += nestedScrollOffset[1];
                    lastTouchY -= nestedScrollOffset[1];
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                returnValue = super.onTouchEvent(vtev);
                // Ends the nested scroll on release or cancel so the parent stops waiting for more
                // scroll from this gesture.
                stopNestedScroll();
                break;
            }
        }
        return returnValue;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        childHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return childHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        childHelper.stopNestedScroll();
    }

}
