/*
 * Shows and hides the soft keyboard for an EditText or for an activity's focused view. Hiding goes
 * through InputMethodManager with a window token, or through WindowInsetsControllerCompat on the
 * activity window. Showing on API 30 and above focuses the field and asks its window insets
 * controller to show the IME, while older releases force it through InputMethodManager.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.RequiresApi;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

public class KeyboardUtils {

    public static void hideSoftInput(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }


    public static void hideSoftInputForActivity(Activity activity){
        View targetView = activity.getCurrentFocus();
        if (targetView == null) {
            // With nothing focused, a new unattached View is used so there is still a view whose
            // window token can be passed.
            targetView = new View(activity);
        }

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(targetView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.R)
    private static void showSoftInputApi30(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        // Focus is requested before showing so the IME is raised for this field.
        editText.requestFocus();

        WindowInsetsController controller = editText.getWindowInsetsController();
        controller.show(WindowInsets.Type.ime());
    }

    public static void controlImeInsets(Activity activity) {
        View targetView = activity.getCurrentFocus();
        if (targetView == null) {
            targetView = new View(activity);
        }

        WindowInsetsControllerCompat windowInsets = new WindowInsetsControllerCompat(activity.getWindow(), targetView);
        windowInsets.hide(WindowInsetsCompat.Type.ime());
    }

    public static void showSoftInput(EditText editText) {
        if (Build.VERSION.SDK_INT >= 30) {
            // post defers the call to the view's message queue, so it runs after the current
            // UI-thread work rather than immediately.
            editText.post(() -> showSoftInputApi30(editText));
        } else {
            InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }
    }

    public static void focusAndToggleSoftInput(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();

        // The IME service is looked up from AppContextHolder's context, not the field's, so that
        // holder must already hold a context.
        InputMethodManager imm = (InputMethodManager) AppContextHolder.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Being a toggle, this hides the keyboard if it is already showing rather than always
            // showing it.
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }
}
