/*
 * Wraps Snackbar.make with a fixed long duration; the caller still has to call show().
 */
package com.cn.zenlenix.utils;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.snackbar.Snackbar;

/**
 * Snackbars of the app: made here, then given a duration or an action by the caller and shown.
 */
public class SnackbarUtils {

    /** A long snackbar with the text, found on the nearest suitable parent of the view. */
    @NonNull
    public static Snackbar make(@NonNull View view, @NonNull CharSequence text) {
        // Snackbar.make throws IllegalArgumentException when it finds no suitable parent for the
        // view.
        return Snackbar.make(view, text, Snackbar.LENGTH_LONG);
    }
}
