package com.cn.telbetec.denglu;

import android.webkit.WebView;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * The device's web engine, as far as the browser sees it (a Robolectric shadow): Robolectric's
 * ShadowWebView records what a page is asked to load and run; here every load also completes at
 * once, so the page callbacks (started, title, progress, finished) reach the app's clients and the
 * progress reads 100. No page is fetched and no script runs.
 */
@Implements(WebView.class)
public class ShadowLoadedWebView extends ShadowWebView {
    private Object bridgeAtLoad;

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        bridgeAtLoad = getJavascriptInterface("android");
        performSuccessfulPageLoadClientCallbacks();
        super.loadUrl(url, additionalHttpHeaders);
    }

    @Implementation
    protected int getProgress() {
        return 100;
    }

    /** The page's "android" script bridge as it stood when the last page began to load. */
    public Object getBridgeAtLoad() {
        return bridgeAtLoad;
    }
}
