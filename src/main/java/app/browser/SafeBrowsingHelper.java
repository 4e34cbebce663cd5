/*
 * Keeps a process-wide started flag, guarded by the class lock. After a successful start, later
 * calls answer true at once. Every other call asks WebView again, including one made while an
 * earlier start is still pending.
 */
package app.browser;

import android.content.Context;
import android.webkit.ValueCallback;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.webkit.WebViewCompat;

/**
 * Starts the WebView's Safe Browsing once per process; the callback learns whether it started.
 * Callers check WebViewFeature.START_SAFE_BROWSING first.
 */
public final class SafeBrowsingHelper {
    private static boolean started;

    private SafeBrowsingHelper() {
    }

    public static synchronized void init(@NonNull Context context, @Nullable ValueCallback<Boolean> callback) {
        if (started) {
            if (callback != null) {
                callback.onReceiveValue(true);
            }
            return;
        }
        WebViewCompat.startSafeBrowsing(context, success -> {
            synchronized (SafeBrowsingHelper.class) {
                // A failed start leaves the flag false, so the next init call tries again.
                started = Boolean.TRUE.equals(success);
            }
            if (callback != null) {
                callback.onReceiveValue(success);
            }
        });
    }
}
