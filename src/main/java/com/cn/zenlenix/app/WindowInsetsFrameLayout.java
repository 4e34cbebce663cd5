/*
 * FrameLayout that asks for window insets to be dispatched again each time a child view is added.
 * This lets newly shown children receive the current insets. All constructors chain to the
 * three-argument one, which installs the hierarchy listener.
 */
package com.cn.zenlenix.app;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class WindowInsetsFrameLayout extends FrameLayout {
    public WindowInsetsFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public WindowInsetsFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WindowInsetsFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final OnHierarchyChangeListener listener = new OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // requestApplyInsets exists only from API 21, so older versions skip it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    requestApplyInsets();
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {

            }
        };
        // A ViewGroup keeps a single hierarchy listener, so setting another listener later
        // replaces this one and stops the insets requests.
        setOnHierarchyChangeListener(listener);
    }
}
