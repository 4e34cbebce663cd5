/*
 * Static helper that turns a message into a one-off custom toast. Every public variant resolves a
 * string resource if needed and forwards to showStyled with a background colour, a length and a
 * place. The plain variants pass colour 0, and the default place is the screen centre. showStyled
 * drops empty text and posts the work to the main looper when called from another thread, so
 * showNow always runs there. showNow cancels the toast held in the shared field current, builds a
 * fresh ToastView with the optional icon set through init, and stores the new toast so the next
 * call or cancel can remove it.
 */
package app.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.cn.zenlenix.widget.ToastView;

/**
 * Shows short messages in a {@link ToastView} bubble. Each call replaces the toast on screen. It
 * may be called from any thread: the toast is shown on the main thread.
 */
public class ToastUtils {
    /**
     * Background colours of the styled variants, parsed once when the class loads; the plain
     * variants pass 0 to showNow instead.
     */
    @ColorInt private static final int COLOR_ERROR = Color.parseColor("#E6D93025");
    @ColorInt private static final int COLOR_SUCCESS = Color.parseColor("#E612A37C");
    @ColorInt private static final int COLOR_WARNING = Color.parseColor("#E6E08600");
    @ColorInt private static final int COLOR_INFO = Color.parseColor("#E61A73E8");

    /**
     * Bound to the main looper, so posted lambdas run on the UI thread whatever thread made the
     * call.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The toast shown last. It is read and written only on the main thread, in showNow and in the
     * posted body of cancel, so it needs no locking.
     */
    private static Toast current;
    /**
     * Stays false, with icon at 0, until init runs; showNow reads icon only when this is true.
     */
    private static boolean showIcon;
    @DrawableRes private static int icon;

    /** Called once at start: whether toasts carry a default icon, and which. */
    public static void init(boolean withIcon, @DrawableRes int iconRes) {
        showIcon = withIcon;
        icon = iconRes;
    }

    public static void show(CharSequence text) {
        showStyled(text, 0, Toast.LENGTH_SHORT);
    }

    public static void show(@StringRes int resId) {
        // The resource is resolved on the calling thread, before the thread check, so
        // AppContextHolder must already hold a context.
        show(getString(resId));
    }

    /** Shows the text at the given place of the screen instead of its centre. */
    public static void show(CharSequence text, int gravity, int xOffset, int yOffset) {
        showStyled(text, 0, Toast.LENGTH_SHORT, gravity, xOffset, yOffset);
    }

    public static void showInfo(CharSequence text) {
        showStyled(text, COLOR_INFO, Toast.LENGTH_SHORT);
    }

    public static void showInfo(@StringRes int resId) {
        showInfo(getString(resId));
    }

    public static void showLong(CharSequence text) {
        showStyled(text, 0, Toast.LENGTH_LONG);
    }

    public static void showLong(@StringRes int resId) {
        showLong(getString(resId));
    }

    public static void showError(CharSequence text) {
        showStyled(text, COLOR_ERROR, Toast.LENGTH_SHORT);
    }

    public static void showError(@StringRes int resId) {
        showError(getString(resId));
    }

    public static void showSuccess(CharSequence text) {
        showStyled(text, COLOR_SUCCESS, Toast.LENGTH_SHORT);
    }

    public static void showSuccess(@StringRes int resId) {
        showSuccess(getString(resId));
    }

    public static void showWarning(CharSequence text) {
        showStyled(text, COLOR_WARNING, Toast.LENGTH_SHORT);
    }

    public static void showWarning(@StringRes int resId) {
        showWarning(getString(resId));
    }

    /** Hides the toast on screen, if any. */
    public static void cancel() {
        // Posted even on the main thread, so the cancel runs after any show that a worker thread
        // queued before it.
        mainHandler.post(() -> {
            if (current != null) {
                current.cancel();
                current = null;
            }
        });
    }

    private static String getString(@StringRes int resId) {
        return AppContextHolder.getContext().getString(resId);
    }

    private static void showStyled(CharSequence text, @ColorInt int color, int duration) {
        showStyled(text, color, duration, Gravity.CENTER, 0, 0);
    }

    private static void showStyled(CharSequence text, @ColorInt int color, int duration, int gravity, int x, int y) {
        // Null or empty text shows nothing and leaves the current toast on screen.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // On the main thread the toast shows at once. From a worker thread the same arguments are
        // posted, with any string resource already resolved to text.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(text, color, duration, gravity, x, y);
        } else {
            mainHandler.post(() -> showNow(text, color, duration, gravity, x, y));
        }
    }

    @SuppressWarnings("deprecation")
    private static void showNow(CharSequence text, @ColorInt int color, int duration, int gravity, int x, int y) {
        Context context = AppContextHolder.getContext();
        // Cancelling the previous toast before building the new one keeps at most one toast from
        // this class on screen.
        if (current != null) {
            current.cancel();
        }
        ToastView view = new ToastView(context);
        if (showIcon) {
            view.setDefaultIcon(icon);
        }
        view.setText(text, color, 0);
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(duration);
        toast.setGravity(gravity, x, y);
        // Stored before show, so a cancel queued right after it finds this toast.
        current = toast;
        toast.show();
    }
}
