/*
 * Shows an OK/Cancel AlertDialog whose OK button runs the caller's listener, and a short Snackbar
 * on a given view.
 */
package app.util;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;

import dialog.DialogUtils;

/**
 * Confirmations that lead the user somewhere else, and short notices at the bottom of a screen.
 */
public final class ConfirmDialogUtils {
    private ConfirmDialogUtils() {
    }

    /** Asks with a title and a message; OK closes the dialog and runs the action with its button. */
    public static AlertDialog show(@NonNull Context context, CharSequence title, CharSequence message,
                                   @NonNull View.OnClickListener onConfirm) {
        AlertDialog dialog = DialogUtils.builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, null)
                .show();
        // The button only exists once show() has run, so its listener is set afterwards. It
        // replaces the dialog's own handler, which is why dismiss is called here before the action
        // runs.
        View positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positive.setOnClickListener(v -> {
            dialog.dismiss();
            // The action gets the OK button as its view.
            onConfirm.onClick(v);
        });
        return dialog;
    }

    public static void showSnackbar(@NonNull View anchor, CharSequence text) {
        Snackbar.make(anchor, text, Snackbar.LENGTH_SHORT).show();
    }
}
