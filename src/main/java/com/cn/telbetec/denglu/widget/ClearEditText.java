/*
 * An icon edit field whose right-hand action empties the text. It supplies that action's drawable
 * and, outside the layout editor, registers a click handler that sets the text to an empty string.
 */
package com.cn.telbetec.denglu.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.leinardi.android.speeddial.R;

/**
 * 带清空文字的输入框
 */
public class ClearEditText extends IconEditText {

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setupClearListener();
    }

    private void setupClearListener() {
        // The layout editor preview gets the drawable but no click handler.
        if (isInEditMode()) {
            return;
        }
        setRightClickListener(() -> clearText());
    }

    private void clearText() {
        setText("");
    }

    @Override
    protected Drawable getActionRightDrawable() {
        return ContextCompat.getDrawable(getContext(), 2131230936);
    }
}
