/*
 * Keeps a bottom FrameLayout in step with an AppBarLayout in a CoordinatorLayout: as the app bar
 * moves up, the bar is translated down by the same distance, and it moves back as the app bar
 * returns.
 */
package com.cn.gardelin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class BottomBarBehavior extends CoordinatorLayout.Behavior<FrameLayout> {

    /**
     * -1 marks that the app bar's first top has not been recorded yet; the first change sets it.
     */
    private int initialTop = -1;

    public BottomBarBehavior(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent,
                                   @NonNull FrameLayout child,
                                   @NonNull View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent,
                                          @NonNull FrameLayout child,
                                          @NonNull View dependency) {
        // Slide the bar down as far as the app bar has moved up from its first position.
        if (initialTop == -1) initialTop = dependency.getTop();
        // Example: first top 0 and the app bar now at -56 give a translation of 56, so the bar
        // slides 56 pixels down.
        child.setTranslationY(-dependency.getTop() + initialTop);
        return true;
    }
}
