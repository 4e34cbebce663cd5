/*
 * A ViewGroup with the three standard constructors and an empty onLayout, so any child added to it
 * is given no position.
 */
package com.cn.telbetec.denglu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class FloatActionMenu extends ViewGroup {
    public FloatActionMenu(Context context) {
        super(context);
    }

    public FloatActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatActionMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }
}
