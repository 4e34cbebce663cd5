/*
 * Manages app WebViews: clearing their on-disk data, configuring settings in a fuller or a basic
 * profile, and tearing a view down. cachePaths is built from the application context when the
 * class loads, so AppContextHolder must already hold a context before any first use. clearCache
 * deletes the WebView databases and then each cache path. setupSettings and setupBasicSettings
 * apply mostly the same file-access and zoom settings. setupSettings also sets caching, database
 * storage, mixed-content blocking and Safe Browsing.
 */
package app.util2;

import android.graphics.Color;
import android.os.Build;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewFeature;

import app.util.AppContextHolder;
import app.util.FileUtils;
import app.util.LogUtils;

import java.io.File;

public class WebViewUtils {
    /**
     * The array is public and mutable, so clearCache deletes whatever paths it holds at call time.
     */
    public static String[] cachePaths;

    static {
        // The first entry is the whole app cache directory, so clearing removes every cached file
        // of the app, not only the WebView's. The second is the app_webview folder under the
        // package's data directory.
        cachePaths = new String[]{
                AppContextHolder.getContext().getCacheDir().getAbsolutePath(),
                "/data/data/" + AppContextHolder.getContext().getPackageName() + "/app_webview"
        };
    }

    public static boolean clearCache() {
        // Database deletion failures are only logged, so directory deletion still runs.
        try {
            AppContextHolder.getContext().deleteDatabase("webview.db");
            AppContextHolder.getContext().deleteDatabase("webviewCache.db");
        } catch (Exception exception){
            exception.printStackTrace();
        }

        boolean delete = false;
        // Stops at the first path that fails to delete and returns false, leaving later paths
        // untouched. It returns true only if every path is deleted.
        for (String path : cachePaths) {
            delete = FileUtils.deleteFile(new File(path));
            if (delete == false) {
                return false;
            }
        }
        return delete;
    }

    public static void destroy(@NonNull WebView webView) {
        // Clients are detached first so no callbacks reach app code during teardown, and empty
        // content then replaces the current page.
        webView.setWebViewClient(null);
        webView.setWebChromeClient(null);
        webView.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null);
        webView.clearHistory();
        webView.clearSslPreferences();
        ((ViewGroup) webView.getParent()).removeView(webView);
        // By this point the view is already detached from its parent, and destroy() must be the
        // last call made on it.
        webView.removeAllViews();
        webView.destroy();
    }

    private static void logSafeBrowsing(Boolean started) {
        // started reports whether Safe Browsing initialization succeeded; the only effect is a log
        // line.
        if (started) {
            LogUtils.logWithTag("WebViewUtils", "URL loads are guaranteed to be protected by Safe Browsing");
        } else {
            LogUtils.logWithTag("WebViewUtils", "URL loads are not guaranteed to be protected by Safe Browsing");
        }
    }

    public static void setupSettings(@NonNull WebView webView) {
        final int version = Build.VERSION.SDK_INT;

        // This switch is process-wide and affects every WebView, not just this one.
        WebView.setWebContentsDebuggingEnabled(false);

        webView.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
        webView.setWillNotCacheDrawing(false);
        webView.setDrawingCacheEnabled(true);

        WebSettings webSettings = webView.getSettings();

        webSettings.setGeolocationEnabled(false);
        // File access is turned off, and so is access from file URLs to other files or any origin,
        // so pages cannot read local files through this view.
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);

        // Blocks insecure HTTP subresources from loading on HTTPS pages.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        // Pinch zoom works through the built-in controls, which are enabled below, while the
        // on-screen zoom buttons stay hidden.
        webSettings.setDisplayZoomControls(false);

        // JavaScript and DOM storage are enabled while file access stays off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSavePassword(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // Safe Browsing starts only when the installed WebView supports it. The per-settings
        // toggle additionally requires Android O (API 26).
        if (WebViewFeature.isFeatureSupported(WebViewFeature.START_SAFE_BROWSING)) {
            if (version >= Build.VERSION_CODES.O) {
                webSettings.setSafeBrowsingEnabled(true);
            }
            // Uses the application context rather than the view's context, since the start call
            // applies to the whole process.
            WebViewCompat.startSafeBrowsing(webView.getContext().getApplicationContext(), started -> logSafeBrowsing(started));
        }
    }

    /**
     * Applies the same file and zoom restrictions as setupSettings, but with NORMAL layout and
     * images loaded automatically. Mixed-content mode, cache mode, database storage and Safe
     * Browsing are left at WebView defaults.
     */
    public static void setupBasicSettings(@NonNull WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setGeolocationEnabled(false);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setDisplayZoomControls(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
    }

}
