/*
 * Keeps its own start and end drawables and re-applies them as compound drawables whenever the
 * text, focus, drawables or always-visible flag change; isRightVisible decides whether the end
 * icon shows. onTouchEvent tests each ACTION_UP against the end icon's area and runs the listener
 * instead of passing that release on. The ready flag holds off updates until the constructor has
 * captured the drawables from the layout, because the super constructor already calls
 * onTextChanged.
 */
package com.cn.telbetec.denglu.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;
import android.view.MotionEvent;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * Edit field with an optional icon on the left and an action icon on the right. The action icon
 * (from {@link #getActionRightDrawable()} or {@link #setDrawableRight(int)}) shows while the field
 * has focus and text, or always after {@link #setAlwaysVisible(boolean)}; a tap on it runs the
 * listener given to {@link #setRightClickListener(Runnable)}.
 */
public class IconEditText extends AppCompatEditText {
    @Nullable
    private Drawable leftDrawable;
    @Nullable
    private Drawable rightDrawable;
    @Nullable
    private Runnable rightClickListener;
    private boolean alwaysVisible;
    /** False while the super constructor runs (it already calls onTextChanged). */
    private boolean ready;

    public IconEditText(Context context) {
        this(context, null);
    }

    public IconEditText(Context context, AttributeSet attrs) {
        // Using editTextStyle as the default style attribute keeps the theme's usual edit-text
        // look.
        this(context, attrs, androidx.appcompat.R.attr.editTextStyle);
    }

    public IconEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The relative array is start, top, end, bottom. Only start and end are kept, so top or
        // bottom drawables from the layout are dropped at the first update.
        Drawable[] drawables = getCompoundDrawablesRelative();
        leftDrawable = drawables[0];
        // An end drawable set in the layout takes priority over the subclass's action drawable.
        rightDrawable = drawables[2] != null ? drawables[2] : getActionRightDrawable();
        // Set only after the fields are filled: an earlier update would install nulls and wipe the
        // layout's drawables before they were read.
        ready = true;
        updateDrawables();
    }

    /** The drawable of the right-hand action; none here, subclasses give theirs. */
    @Nullable
    protected Drawable getActionRightDrawable() {
        return null;
    }

    public String getTextString() {
        Editable text = getText();
        // Returns "" rather than null when the editable is missing.
        return text == null ? "" : text.toString();
    }

    public void setDrawableLeft(@DrawableRes int resId) {
        leftDrawable = ContextCompat.getDrawable(getContext(), resId);
        updateDrawables();
    }

    public void setDrawableRight(@DrawableRes int resId) {
        rightDrawable = ContextCompat.getDrawable(getContext(), resId);
        updateDrawables();
    }

    public void setAlwaysVisible(boolean alwaysVisible) {
        this.alwaysVisible = alwaysVisible;
        updateDrawables();
    }

    public void setRightClickListener(@Nullable Runnable listener) {
        this.rightClickListener = listener;
    }

    private boolean isRightVisible() {
        // Example: focused with "ab" typed, the icon shows; empty or unfocused, it hides unless
        // alwaysVisible is set.
        return rightDrawable != null && (alwaysVisible || (hasFocus() && length() > 0));
    }

    private void updateDrawables() {
        if (!ready) {
            return;
        }
        // Intrinsic bounds give the icon its own width, which onTouchEvent uses to size the tap
        // area.
        setCompoundDrawablesRelativeWithIntrinsicBounds(leftDrawable, null,
                isRightVisible() ? rightDrawable : null, null);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Runs on every edit, so the icon appears with the first character and disappears when the
        // field is emptied.
        updateDrawables();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, @Nullable Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Losing focus hides the icon unless alwaysVisible is set.
        updateDrawables();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the release is tested, so DOWN and MOVE still reach the base class for focus and
        // cursor handling.
        if (event.getAction() == MotionEvent.ACTION_UP && isRightVisible() && rightClickListener != null) {
            // Example: width 600, right padding 24 and a 48 px icon make taps at x >= 528 hit the
            // icon.
            int iconStart = getWidth() - getPaddingRight() - rightDrawable.getIntrinsicWidth();
            boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            // In right-to-left layouts the end icon is on the left, so the hit zone runs from 0 to
            // the left padding plus the icon width.
            boolean onIcon = rtl
                    ? event.getX() <= getPaddingLeft() + rightDrawable.getIntrinsicWidth()
                    : event.getX() >= iconStart;
            if (onIcon) {
                rightClickListener.run();
                // Consuming the release keeps the base class from also handling this tap.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /** Gives each field the same start and end padding (the padding that a text input layout would replace). */
    public static void applyPaddingWorkaround(int padding, EditText... editTexts) {
        // Relative padding means that start is the right side in right-to-left layouts; the top
        // and bottom padding are kept.
        for (EditText editText : editTexts) {
            editText.setPaddingRelative(padding, editText.getPaddingTop(), padding, editText.getPaddingBottom());
        }
    }
}
