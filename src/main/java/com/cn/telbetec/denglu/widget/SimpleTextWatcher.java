/*
 * An abstract adapter that implements all three TextWatcher callbacks as no-ops, so subclasses
 * override only the callbacks they use.
 */
package com.cn.telbetec.denglu.widget;

import android.text.Editable;
import android.text.TextWatcher;

/** A TextWatcher whose subclasses override only the callbacks they need; the others do nothing. */
public abstract class SimpleTextWatcher implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * The code watchers override only this callback.
     */
    @Override
    public void afterTextChanged(Editable s) {
    }
}
