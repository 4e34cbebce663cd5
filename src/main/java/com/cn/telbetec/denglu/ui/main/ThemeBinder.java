/*
 * Colours a content view, and an optional hint view, for the light or the dark style. It then
 * binds the content view's height to PluginViewModel's pending count for as long as the given
 * LifecycleOwner is active.
 */
package com.cn.telbetec.denglu.ui.main;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;

import app.util.AppContextHolder;

import ui.EditTextUtil;

public class ThemeBinder {

    /**
     * The view must already have LayoutParams, which means it was inflated with a parent;
     * otherwise lp is null. A null Integer would fail on unboxing.
     */
    private static void setViewHeight(View view, Integer height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = height;
        view.setLayoutParams(lp);
    }

    public static void bindTheme(@Nullable final TextView hintView, @NonNull final View contentView, @NonNull final PluginViewModel pluginViewModel,
                                 @NonNull final LifecycleOwner lifecycleOwner) {
        if (!EditTextUtil.isLightStyle()) {
            if (hintView != null) {
                hintView.setTextColor(Color.WHITE);
                hintView.setBackgroundColor(ContextCompat.getColor(AppContextHolder.getContext(), 2131099681));
            }
            contentView.setBackgroundColor(ContextCompat.getColor(AppContextHolder.getContext(), 2131099681));
        } else {
            if (hintView != null) {
                hintView.setBackgroundColor(Color.WHITE);
            }
            contentView.setBackgroundColor(Color.WHITE);
        }

        // Each pending-count value becomes the height in pixels; the initial 0 collapses the view,
        // and setPendingCount(120) makes it 120 px tall.
        pluginViewModel.getPendingCount().observe(lifecycleOwner, height -> {
            setViewHeight(contentView, height);
        });
    }
}
