// Stand-in for the slide-back library com.bright.slidelib (private, not served by any registry):
// a FrameLayout that holds an activity's content and lets the user drag it off to the right from
// the left edge. Released past the threshold it slides away and reports onClosed (the caller then
// finishes the activity); else it slides back and reports onOpened.
package com.bright.slidelib.widget;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import com.bright.slidelib.model.PagerLock;
import com.bright.slidelib.model.SlideConfig;

public class SlidePanel extends FrameLayout {

    public interface OnPanelSlideListener {
        /** The state of the drag: ViewDragHelper.STATE_IDLE, STATE_DRAGGING or STATE_SETTLING. */
        void onStateChanged(int state);

        void onClosed();

        void onOpened();

        /** 1 when the content covers the panel, 0 when it has slid fully off to the right. */
        void onSlideChange(float percent);
    }

    private final View decorView;
    private final SlideConfig config;
    private final ViewDragHelper dragHelper;
    private OnPanelSlideListener listener;
    private boolean locked;
    private boolean edgeTouched;

    private final PagerLock defaultInterface = new PagerLock() {
        @Override
        public void lock() {
            locked = true;
            dragHelper.abort();
        }

        @Override
        public void unlock() {
            locked = false;
        }
    };

    public SlidePanel(@NonNull Activity activity, @NonNull View decorView, @Nullable SlideConfig config) {
        super(activity);
        this.decorView = decorView;
        this.config = config != null ? config : new SlideConfig();
        this.dragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    }

    public void setOnPanelSlideListener(OnPanelSlideListener listener) {
        this.listener = listener;
    }

    public PagerLock getDefaultInterface() {
        return defaultInterface;
    }

    private boolean canDragFromEdge(MotionEvent ev) {
        return !config.isEdgeOnly() || ev.getX() <= getWidth() * config.getEdgeSize();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (locked) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            edgeTouched = canDragFromEdge(ev);
        }
        if (!edgeTouched) {
            return false;
        }
        try {
            return dragHelper.shouldInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked || !edgeTouched) {
            return false;
        }
        try {
            dragHelper.processTouchEvent(event);
        } catch (IllegalArgumentException e) {
            return false;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            return !locked && child == decorView;
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            return Math.max(0, Math.min(left, getWidth()));
        }

        @Override
        public int getViewHorizontalDragRange(@NonNull View child) {
            return getWidth();
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            int width = getWidth();
            int left = releasedChild.getLeft();
            boolean close = xvel > config.getVelocityThreshold()
                    || (xvel >= 0 && left > width * config.getDistanceThreshold());
            dragHelper.settleCapturedViewAt(close ? width : 0, releasedChild.getTop());
            invalidate();
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            int width = getWidth();
            float percent = width == 0 ? 1f : 1f - (float) left / width;
            if (listener != null) {
                listener.onSlideChange(percent);
            }
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (listener != null) {
                listener.onStateChanged(state);
            }
            if (state == ViewDragHelper.STATE_IDLE && listener != null) {
                if (decorView.getLeft() == 0) {
                    listener.onOpened();
                } else if (decorView.getLeft() >= getWidth()) {
                    listener.onClosed();
                }
            }
        }
    }
}
