/*
 * Password field built on IconEditText, where tapping the right-side icon switches between masked
 * and plain text. It starts with the closed-eye icon supplied by getActionRightDrawable and with
 * passwordVisible set to false. Each tap swaps the icon and the transformation method, keeps the
 * cursor in place, then flips the flag.
 */
package com.cn.telbetec.denglu.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.leinardi.android.speeddial.R;

import app.util.LogUtils;

public class PassEditText extends IconEditText {
    private boolean passwordVisible = false;

    public PassEditText(Context context) {
        this(context, null);
    }

    public PassEditText(Context context, AttributeSet attrs) {
        // The default style attribute comes from the R class imported here, which belongs to the
        // speed-dial library; app drawables are referenced by their fully qualified R.
        this(context, attrs, R.attr.editTextStyle);
    }

    public PassEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupRightClickListener();
    }

    private void setupRightClickListener() {
        this.setRightClickListener(() -> {
            togglePasswordVisibility();
        });
    }

    private void togglePasswordVisibility() {
        // The cursor position is captured before the transformation method changes and restored
        // afterwards, so toggling leaves the cursor where the user left it.
        int cursorPos = getSelectionStart();
        if (!passwordVisible) {
            setDrawableRight(com.cn.telbetec.denglu.R.drawable.svg_eye_open);
            LogUtils.logWithTag("PassEditText", "onClick: 设置显示图标");
            setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            setDrawableRight(com.cn.telbetec.denglu.R.drawable.svg_eye_close);
            LogUtils.logWithTag("PassEditText", "onClick: 设置隐藏图标");
            setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        setSelection(cursorPos);
        // The flag is flipped after the branch, because the branch must read the state from before
        // the tap.
        passwordVisible = !passwordVisible;
    }

    @Override
    protected Drawable getActionRightDrawable() {
        return ContextCompat.getDrawable(getContext(), com.cn.telbetec.denglu.R.drawable.svg_eye_close);
    }
}
