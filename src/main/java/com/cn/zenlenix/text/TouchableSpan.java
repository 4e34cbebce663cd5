/*
 * Link span that draws in the app's accent colour with no underline, switching to a translucent
 * accent background while marked pressed. The pressed flag is set from outside and is read only
 * when the text is redrawn.
 */
package com.cn.zenlenix.text;

import android.text.TextPaint;
import android.text.style.URLSpan;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.cn.zenlenix.R;

import app.util.AppContextHolder;

public abstract class TouchableSpan extends URLSpan {
    private boolean pressed;
    /**
     * Colours are resolved once per span at construction from the application context.
     */
    private int normalColor = ContextCompat.getColor(AppContextHolder.getContext(), R.color.base_colorAccent);
    private int pressedColor = normalColor;
    /**
     * Alpha 60 out of 255 over the accent gives a faint highlight behind pressed text.
     */
    private int pressedBgColor = ColorUtils.setAlphaComponent(pressedColor, 60);

    public TouchableSpan(String url) {
        super(url);
    }

    /**
     * Only stores the flag; the new look appears on the next redraw of the text.
     */
    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(pressed ? pressedColor : normalColor);
        // A bgColor of 0 is fully transparent, so no background is painted when not pressed.
        ds.bgColor = pressed ? pressedBgColor : 0;
        ds.setUnderlineText(false);
    }
}
