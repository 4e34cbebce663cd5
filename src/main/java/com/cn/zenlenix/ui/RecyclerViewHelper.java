/*
 * Two static helpers: one turns off a view's over-scroll effect, and the other returns a wrapped,
 * mutated drawable, so tint changes do not reach other users of the same drawable state.
 */
package com.cn.zenlenix.ui;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;

/** Small helpers for scrolling lists and their row icons. */
public final class RecyclerViewHelper {

    /**
     * Only static helpers, so no instances are made.
     */
    private RecyclerViewHelper() {
    }

    /** A scrolling container of the older screens: no over-scroll glow at its ends. */
    public static void setup(View scrollingView) {
        scrollingView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /** A tintable copy of the drawable, so tinting one row's icon leaves the shared one alone. */
    @Nullable
    public static Drawable mutate(@Nullable Drawable drawable) {
        // Null passes through; mutate gives the wrapper its own state for tinting.
        return drawable == null ? null : DrawableCompat.wrap(drawable).mutate();
    }
}
