/*
 * Wraps the system ClipboardManager, taken from AppContextHolder's context on each call, so
 * AppContextHolder.init must have run first.
 */
package app.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import androidx.annotation.Nullable;

/** Copies text to and reads text from the system clipboard. */
public class ClipboardUtils {

    /**
     * Puts the text on the clipboard under the label, and shows the label as a toast (callers pass
     * the message that tells what was copied).
     */
    public static void copy(@Nullable CharSequence text, @Nullable CharSequence label) {
        ClipboardManager manager = (ClipboardManager) AppContextHolder.getContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Null text leaves the clipboard unchanged and shows no toast.
        if (manager == null || text == null) {
            return;
        }
        manager.setPrimaryClip(ClipData.newPlainText(label, text));
        ToastUtils.show(label);
    }

    /** The text of the clipboard's first item, or null when it holds none. */
    @Nullable
    public static CharSequence getText() {
        ClipboardManager manager = (ClipboardManager) AppContextHolder.getContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Each check guards the next: no clip, a null clip or an empty clip all give null.
        if (manager == null || !manager.hasPrimaryClip() || manager.getPrimaryClip() == null
                || manager.getPrimaryClip().getItemCount() == 0) {
            return null;
        }
        // coerceToText also turns a URI or intent item into text, not only plain text.
        return manager.getPrimaryClip().getItemAt(0).coerceToText(AppContextHolder.getContext());
    }
}
