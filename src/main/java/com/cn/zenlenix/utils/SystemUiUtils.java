/*
 * Static helpers for drawing behind the status bar and sizing views to it. They make the window
 * lay out under a transparent status bar, give colours to the system bars, and keep a placeholder,
 * margin, height or padding equal to the top inset, first from the platform's status_bar_height
 * dimension and then from window inset callbacks. Because setSystemBarsStyle replaces the decor's
 * visibility flags, light-bar modes from setSystemUiMode must be applied after it.
 */
package com.cn.zenlenix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.cn.zenlenix.R;

import ui.EditTextUtil;

import util.ThemeUtils;
import app.util.AppContextHolder;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SystemUiUtils {
    /**
     * -1 means not yet loaded; the colour is read from resources on first use and then reused.
     */
    private static int deepWindowBgColor = -1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface SystemUiMode {
        int NORMAL = 0;
        int LIGHT_NAVIGATION = 1;
        int LIGHT_STATUS = 2;
    }

    /**
     * Adds a coloured view as tall as the status bar to the parent and gives params the same top
     * margin; the insets listener later corrects both to the real top inset. A colour of 0 selects
     * the theme's default status bar colour.
     */
    public static void addStatusBarPlaceholder(final Activity activity, final ViewGroup parent,
                                        CoordinatorLayout.LayoutParams params, @ColorInt int statusBarColor) {
        final View placeHolderView = new View(activity);
        if (statusBarColor == 0) {
            placeHolderView.setBackgroundColor(ThemeUtils.getDefaultStatusBarColor(activity));
        } else {
            placeHolderView.setBackgroundColor(statusBarColor);
        }
        // -1 is MATCH_PARENT, so the placeholder spans the parent's width.
        parent.addView(placeHolderView, new CoordinatorLayout.LayoutParams(-1, getStatusBarHeight(activity)));
        params.setMargins(0, getStatusBarHeight(activity), 0, 0);
        ViewCompat.setOnApplyWindowInsetsListener(parent,
                (v, insets) -> applyInsetMargin(placeHolderView, params, v, insets));
    }

    private static int getDeepWindowBgColor(Context context) {
        if (deepWindowBgColor == -1) {
            deepWindowBgColor = ContextCompat.getColor(AppContextHolder.getContext(), R.color.base_colorDeepWindowBg);
        }
        return deepWindowBgColor;
    }

    /**
     * 获取状态栏的高度
     */
    public static int getStatusBarHeight(Context context) {
        // Asks the platform for its status_bar_height dimension; returns 0 when the resource is
        // not found.
        int result = 0;
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Returns the insets unconsumed so other views still receive them.
     */
    private static WindowInsetsCompat applyInsetMargin(View placeHolderView, CoordinatorLayout.LayoutParams params,
                                                       View v, WindowInsetsCompat insets) {
        int topInset = insets.getSystemWindowInsetTop();
        placeHolderView.getLayoutParams().height = topInset;
        params.setMargins(0, topInset, 0, 0);
        return insets;
    }

    private static WindowInsetsCompat applyInsetHeight(final View v, WindowInsetsCompat insets) {
        int topInset = insets.getSystemWindowInsetTop();
        ViewGroup.LayoutParams vlp = v.getLayoutParams();
        vlp.height = topInset;
        v.setLayoutParams(vlp);
        return insets;
    }

    /**
     * Replaces all padding: left, right and bottom become 0 and top becomes the inset.
     */
    private static WindowInsetsCompat applyInsetPadding(final View v, WindowInsetsCompat insets) {
        int topInset = insets.getSystemWindowInsetTop();
        v.setPadding(0, topInset, 0, 0);
        return insets;
    }

    /**
     * 状态栏着色
     */
    public static void setStatusBarColor(@NonNull Activity activity, @ColorInt int statusBarColor) {
        activity.getWindow().setStatusBarColor(statusBarColor);
    }

    /**
     * 导航栏着色
     */
    public static void setNavigationBarColor2(@NonNull Activity activity, @ColorInt int navigationBarColor) {
        Window window = activity.getWindow();
        if (navigationBarColor != 0) {
            window.setNavigationBarColor(navigationBarColor);
        }
    }

    /**
     * Lays the window out under a transparent status bar. With a dark background and no
     * fullscreen-layout support it uses the translucent status flag instead. A navigation colour
     * of 0 selects the cached deep window background colour.
     */
    public static void setSystemBarsStyle(Activity activity, int navigationBarColor, boolean isDarkBackground) {
        Window window = activity.getWindow();
        if (isDarkBackground) {
            if (EditTextUtil.isFullscreenLayoutSupported()) {
                // setSystemUiVisibility replaces the whole flag set, so any light status or
                // navigation flag set earlier is cleared here.
                window.getDecorView()
                        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                window.addFlags(
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        } else {
            window.getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        window.setStatusBarColor(Color.TRANSPARENT);
        if (navigationBarColor != 0) {
            window.setNavigationBarColor(navigationBarColor);
        } else {
            window.setNavigationBarColor(getDeepWindowBgColor(activity.getApplicationContext()));
        }
    }

    public static void bindInsetHeight(final @NonNull View v, final @NonNull Activity activity) {
        ViewCompat.setOnApplyWindowInsetsListener(v, (v1, insets) -> applyInsetHeight(v1, insets));
    }

    /**
     * Each mode edits the current flags: NORMAL clears the light flags, the others add one.
     * Calling LIGHT_STATUS then LIGHT_NAVIGATION leaves both set. A null activity is ignored.
     */
    public static void setSystemUiMode(Activity activity, @SystemUiMode int mode) {
        if (activity == null) {
            return;
        }
        final View decorView = activity.getWindow().getDecorView();
        switch (mode) {
            case SystemUiMode.NORMAL:
                int flag;
                // The light navigation bar flag exists only from API 26, so older versions clear
                // just the status flag.
                if (Build.VERSION.SDK_INT >= 26) {
                    flag = decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                } else {
                    flag = decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decorView.setSystemUiVisibility(flag);
                break;
            case SystemUiMode.LIGHT_NAVIGATION:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                }
                break;
            case SystemUiMode.LIGHT_STATUS:
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                break;
        }
    }

    /** Moves the toolbar's content below a transparent status bar: its top padding and height grow by the bar's height. */
    public static void fitToolbar(Activity activity, androidx.appcompat.widget.Toolbar toolbar) {
        int statusBarHeight = getStatusBarHeight(activity);
        ViewGroup.LayoutParams params = toolbar.getLayoutParams();
        // Only a fixed pixel height is grown; wrap_content and match_parent are negative and grow
        // through the extra padding instead. Example: 168 px high with a 72 px bar becomes 240 px,
        // with 72 px more top padding.
        if (params != null && params.height > 0) {
            params.height += statusBarHeight;
            toolbar.setLayoutParams(params);
        }
        toolbar.setPadding(toolbar.getPaddingLeft(), toolbar.getPaddingTop() + statusBarHeight,
                toolbar.getPaddingRight(), toolbar.getPaddingBottom());
    }

    public static void bindInsetPadding(final Context context, final View v) {
        ViewCompat.setOnApplyWindowInsetsListener(v, (view, insets) -> applyInsetPadding(view, insets));
    }
}
