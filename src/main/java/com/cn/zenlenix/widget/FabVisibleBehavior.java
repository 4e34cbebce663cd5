/*
 * FAB behavior that hides the button while content scrolls toward its end and shows it when
 * scrolling back or when no further scroll is possible. It takes part only in purely vertical
 * nested scrolls. A hidden button is left INVISIBLE rather than GONE so it keeps receiving these
 * callbacks.
 */
package com.cn.zenlenix.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

@Deprecated
public class FabVisibleBehavior extends FloatingActionButton.Behavior {
    public FabVisibleBehavior() {
        super();
    }

    public FabVisibleBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout,
                                       @NonNull FloatingActionButton child, @NonNull View directTargetChild,
                                       @NonNull View target, int axes, int type) {
        // Exact equality: an axes value that also has the horizontal bit is rejected.
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout,
                                  @NonNull FloatingActionButton child, @NonNull View target, int dx, int dy,
                                  @NonNull int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
    }

    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout,
                               @NonNull FloatingActionButton child, @NonNull View target, int dxConsumed,
                               int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed,
                dyUnconsumed, type);

        // Positive dyConsumed means content moved toward its end. Once the target cannot scroll
        // further down, the button is shown so it is reachable at the bottom.
        if (dyConsumed > 0) {
            boolean canScroll = target.canScrollVertically(1);
            if (!canScroll) {
                child.show();
            } else {
                child.hide(
                        new FloatingActionButton.OnVisibilityChangedListener() {
                            @SuppressLint("RestrictedApi")
                            @Override
                            public void onHidden(FloatingActionButton fab) {
                                super.onHidden(fab);
                                // CoordinatorLayout skips GONE children for nested scroll events,
                                // so INVISIBLE keeps this behavior receiving the scroll that shows
                                // the button again.
                                fab.setVisibility(View.INVISIBLE);
                            }
                        });
            }
        } else if (dyConsumed < 0) {
            // Any upward scroll brings the button back.
            child.show();
        }
    }
}
