/*
 * Every dialog here comes from builder, so all of them share the appcompat AlertDialog. The show
 * methods build, show and return the dialog, while builder and confirmBuilder return builders that
 * the caller must show itself. Overloads that take resource ids resolve them with context.getText
 * and hand the text on, or set the ids directly. Cancel buttons have no listener, so they only
 * close the dialog. createLoadingDialog builds its own view and is dismissed by its caller, as
 * ApiObserver does.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import app.util.DensityUtils;

/** Builds and shows the app's alert, confirm and loading dialogs. */
public class DialogUtils {

    /** A builder of the app's alert dialog, for callers that set it up themselves. */
    public static AlertDialog.Builder builder(@NonNull Context context) {
        // This is the single place that picks the dialog class, so a change of style or theme here
        // reaches every dialog in this class.
        return new AlertDialog.Builder(context);
    }

    /** A builder with Cancel and OK set; the listener runs on OK. The caller adds title or message. */
    public static AlertDialog.Builder confirmBuilder(@NonNull Context context,
                                                     DialogInterface.OnClickListener onConfirm) {
        // Nothing is shown yet: the caller still calls show or create, and may add a title,
        // message or view first.
        return builder(context)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, onConfirm);
    }

    /** A dialog with a spinning progress bar and a message, shown at once; the caller dismisses it. */
    public static Dialog createLoadingDialog(@NonNull Context context, @StringRes int messageResId) {
        // One padding value serves the four sides of the row and also the gap before the message.
        int padding = DensityUtils.dp2px(context, 20);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        ProgressBar progressBar = new ProgressBar(context);
        // The progress bar gets a fixed square size of 36 from the same conversion, so the row
        // height does not follow the text.
        content.addView(progressBar, new LinearLayout.LayoutParams(
                DensityUtils.dp2px(context, 36), DensityUtils.dp2px(context, 36)));
        TextView messageView = new TextView(context);
        messageView.setPadding(padding, 0, 0, 0);
        // A zero id leaves the text empty and gives a spinner with no words; setText with id 0
        // would throw a resource-not-found error.
        if (messageResId != 0) {
            messageView.setText(messageResId);
        }
        content.addView(messageView);
        AlertDialog dialog = builder(context).setView(content).create();
        // The dialog is shown before it is returned, and the user can still cancel it unless the
        // caller turns that off, as ApiObserver does.
        dialog.show();
        return dialog;
    }

    /** Asks to confirm the message; the listener runs on OK, cancel just closes the dialog. */
    public static AlertDialog showConfirm(@NonNull Context context, @StringRes int messageResId,
                                          DialogInterface.OnClickListener onConfirm) {
        return builder(context)
                .setMessage(messageResId)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, onConfirm)
                .show();
    }

    /**
     * Gives the same dialog as the id version, routed through showConfirmDialog with the platform
     * OK text on the positive button.
     */
    public static AlertDialog showConfirm(@NonNull Context context, CharSequence message,
                                          DialogInterface.OnClickListener onConfirm) {
        return showConfirmDialog(context, message, context.getText(android.R.string.ok), onConfirm);
    }

    public static AlertDialog showConfirm(@NonNull Context context, @StringRes int titleResId,
                                          @StringRes int messageResId,
                                          DialogInterface.OnClickListener onConfirm) {
        return builder(context)
                .setTitle(titleResId)
                .setMessage(messageResId)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, onConfirm)
                .show();
    }

    /** Asks to confirm the message; the positive button has its own text and runs the listener. */
    public static AlertDialog showConfirmDialog(@NonNull Context context, @StringRes int messageResId,
                                                @StringRes int positiveResId,
                                                DialogInterface.OnClickListener onPositive) {
        return showConfirmDialog(context, context.getText(messageResId), context.getText(positiveResId), onPositive);
    }

    public static AlertDialog showConfirmDialog(@NonNull Context context, CharSequence message,
                                                CharSequence positiveText,
                                                DialogInterface.OnClickListener onPositive) {
        return builder(context)
                .setMessage(message)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(positiveText, onPositive)
                .show();
    }

    /** Shows a message with a single OK button. */
    public static AlertDialog showMessage(@NonNull Context context, CharSequence message) {
        // A null title leaves the dialog without a title.
        return showMessage(context, null, message);
    }

    public static AlertDialog showMessage(@NonNull Context context, CharSequence title, CharSequence message) {
        return builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static AlertDialog showMessage(@NonNull Context context, @StringRes int messageResId) {
        // getText keeps any styling in the string resource, which getString would drop.
        return showMessage(context, context.getText(messageResId));
    }
}
