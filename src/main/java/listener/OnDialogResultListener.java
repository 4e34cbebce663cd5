/*
 * Implemented by whatever hosts a dialog fragment, to learn which button closed it.
 */
package listener;

import androidx.fragment.app.DialogFragment;

/** The host (activity or parent fragment) of a dialog fragment, told which button closed it. */
public interface OnDialogResultListener {
    void onDialogResult(DialogFragment fragment, int whichButton);
}
