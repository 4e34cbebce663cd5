/*
 * A text view centred on both axes and made clickable and focusable, so it takes press states and
 * keyboard focus like a button.
 */
package com.cn.telbetec.denglu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A flat button of an icon and a label (the layout gives the icon as drawableStart and the text);
 * callers set its background and click listener.
 */
public class IconTextButton extends AppCompatTextView {

    public IconTextButton(Context context) {
        this(context, null);
    }

    public IconTextButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        // Clickable so a state-list background shows its pressed state even before a click
        // listener is set.
        setClickable(true);
        setFocusable(true);
    }
}
