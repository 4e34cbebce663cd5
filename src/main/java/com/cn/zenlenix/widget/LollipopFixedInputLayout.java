/*
 * TextInputLayout subclass whose shorter constructors chain to the full one with the
 * textInputStyle default attribute, so code-created instances are styled like inflated ones. It
 * stores a 12 dp padding value in pixels, and addView passes straight through to the base class.
 */
package com.cn.zenlenix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.cn.zenlenix.R;
import com.google.android.material.textfield.TextInputLayout;

import app.util.DensityUtils;

public class LollipopFixedInputLayout extends TextInputLayout {
    private int paddingPx;

    public LollipopFixedInputLayout(Context context) {
        this(context, null);
    }

    public LollipopFixedInputLayout(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.textInputStyle);
    }

    public LollipopFixedInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Converted once at construction through DensityUtils from 12 dp.
        paddingPx = DensityUtils.dp2px(context, 12.0F);
    }

    @Override
    public void addView(@NonNull View child, int index, @NonNull ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
    }
}
