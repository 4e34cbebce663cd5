/*
 * A text watcher that trims a number field's text after each change, so it stays an integer, or a
 * decimal of limited precision.
 */
package com.cn.telbetec.denglu.ui.account.wallet.nuls;

import android.text.Editable;

import com.cn.telbetec.denglu.widget.SimpleTextWatcher;

/**
 * Keeps a number field to its type: an integer drops any decimal point, a decimal keeps one point
 * and at most the given number of digits after it. A leading point becomes "0.".
 */
public class DecimalInputTextWatcher extends SimpleTextWatcher {

    public enum Type {
        integer,
        decimal
    }

    private final Type type;
    private final int decimalDigits;

    public DecimalInputTextWatcher(Type type, int decimalDigits) {
        this.type = type;
        this.decimalDigits = decimalDigits;
    }

    @Override
    public void afterTextChanged(Editable s) {
        final String text = s.toString();
        final int point = text.indexOf('.');
        if (point < 0) {
            return;
        }
        // An integer field drops the first point and everything after it; for example, "12.5"
        // becomes "12".
        if (type == Type.integer) {
            s.delete(point, s.length());
            return;
        }
        if (point == 0) {
            // The insert changes the Editable, which calls this watcher again on "0.…", and that
            // second pass trims the decimals.
            s.insert(0, "0");
            return;
        }
        // a second point, and digits past the allowed ones, are cut off
        final int second = text.indexOf('.', point + 1);
        int end = second < 0 ? text.length() : second;
        // With decimalDigits 2, "12.3456" has point 2, so end is min(7, 5) = 5 and the text
        // becomes "12.34"; "1.2.3" stops at the second point and gives "1.2".
        end = Math.min(end, point + 1 + decimalDigits);
        if (end < text.length()) {
            s.delete(end, s.length());
        }
    }
}
