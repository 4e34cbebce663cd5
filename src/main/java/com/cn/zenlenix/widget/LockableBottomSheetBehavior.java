/*
 * Bottom sheet behavior whose user dragging can be turned off. While locked, every touch and
 * nested-scroll callback returns false or does nothing without reaching the base behavior, so the
 * sheet ignores finger drags and flings from nested scrolling children. Only these callbacks read
 * the flag; other state changes on the behavior pass through unchanged.
 */
package com.cn.zenlenix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class LockableBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {
    /**
     * Unlocked by default, so the sheet drags like a normal bottom sheet until setLocked(true).
     */
    private boolean locked =false;

    public LockableBottomSheetBehavior(){

    }

    public LockableBottomSheetBehavior(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    /**
     * Takes effect on the next callback; a gesture already in progress has its remaining callbacks
     * ignored from then on.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull MotionEvent event) {
        // When locked, the && skips the base call, so the base behavior does not see the event at
        // all.
        return !locked && super.onInterceptTouchEvent(parent, child, event);
    }

    @Override
    public boolean onNestedPreFling(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View target, float velocityX, float velocityY) {
        // Returning false while locked lets the fling go to the scrolling child rather than to the
        // sheet.
        return !locked && super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY);
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View target, int dx, int dy, @NonNull int[] consumed) {
        // Both the overloads without a type and the typed nested-scroll overloads are overridden,
        // so calls through either pass through these checks.
        if (!locked)
            super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        if (!locked)
            super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View directTargetChild, @NonNull View target, int axes) {
        // Refusing the start while locked means the sheet is not a nested scroll target for that
        // gesture.
        return !locked && super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        return !locked && super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type);
    }

    /**
     * Stop events are skipped when locked too, matching the ignored start and pre-scroll calls.
     */
    @Override
    public void onStopNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View target) {
        if (!locked)
            super.onStopNestedScroll(coordinatorLayout, child, target);
    }

    @Override
    public void onStopNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View target, int type) {
        if (!locked)
            super.onStopNestedScroll(coordinatorLayout, child, target, type);
    }

    /**
     * Returning false while locked reports the touch as unhandled by the sheet.
     */
    @Override
    public boolean onTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull MotionEvent event) {
        return !locked && super.onTouchEvent(parent, child, event);
    }
}
