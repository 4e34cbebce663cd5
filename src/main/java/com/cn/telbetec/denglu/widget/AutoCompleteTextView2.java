/*
 * An auto-complete text field with two switches on top of the stock behaviour: one stops typed
 * text from being filtered against the adapter, and the other stops a picked suggestion from being
 * written into the field.
 */
package com.cn.telbetec.denglu.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

public class AutoCompleteTextView2 extends AppCompatAutoCompleteTextView {

    /**
     * While true, performFiltering returns early, so typing runs no filter and the suggestion list
     * is not refreshed.
     */
    private boolean shieldFilter = false;

    /**
     * When false, both convertSelectionToString and replaceText return early, so the user's typed
     * text stays in place after a pick.
     */
    private boolean replaceSelectionText = true;

    public AutoCompleteTextView2(Context context) {
        super(context);
    }

    public AutoCompleteTextView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoCompleteTextView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface CustomFilterListener {
    }

    public void setCustomFilterListener(CustomFilterListener listener) {
    }

    public void setShieldFilter(boolean shieldFilter) {
        this.shieldFilter = shieldFilter;
    }

    public void setReplaceSelectionText(boolean replace) {
        replaceSelectionText = replace;
    }


    @Override
    protected CharSequence convertSelectionToString(Object item) {
        if (!replaceSelectionText) {
            // Null here means no text is derived from the chosen item.
            return null;
        }
        return super.convertSelectionToString(item);
    }


    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }


    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        if (shieldFilter) {
            return;
        }
        super.performFiltering(text, keyCode);
    }

    @Override
    protected void replaceText(CharSequence text) {
        if (!replaceSelectionText) {
            return;
        }
        super.replaceText(text);
    }
}
