/*
 * Click listener that passes a click to onSingleClick unless the same view already had a click
 * accepted within the last 1000 ms. The last view and time are static, so every instance shares
 * one window.
 */
package com.cn.zenlenix.widget;

import android.view.View;

import java.lang.ref.WeakReference;

public abstract class DebouncedClickListener implements View.OnClickListener {
    private static WeakReference<Object> lastClickView;
    private static long lastClickTime;

    /**
     * The time is updated only when a click is accepted: clicks at 0, 800 and 1200 ms on one view
     * run, skip, run, because 1200 − 0 exceeds 1000.
     */
    public static boolean isDoubleClick(View v) {
        long time = System.currentTimeMillis();
        if (lastClickView != null && v == lastClickView.get()
                && (time - lastClickTime) <= 1000) {
            return true;
        } else {
            lastClickView = new WeakReference<>(v);
            lastClickTime = time;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        if (!isDoubleClick(view)) {
            onSingleClick(view);
        }
    }

    /**
     * 不被快速双击的辅助影响
     */
    public abstract void onSingleClick(View view);
}
