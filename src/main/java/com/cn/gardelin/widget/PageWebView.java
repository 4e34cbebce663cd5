/*
 * A FrameLayout that stacks a full-size web view with a 3dp horizontal progress bar pinned over
 * its top edge. The chrome client drives that bar from page-load progress. If a ProgressListener
 * is registered, the chrome client instead hides the bar and forwards each progress value to the
 * listener. The title starts as the URL when a page starts loading and is replaced by the page's
 * own title once a non-empty one arrives. When a page finishes, automatic image loading is
 * switched on if it was off.
 */
package com.cn.gardelin.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.cn.gardelin.R;

import app.util.DensityUtils;

import app.util2.WebViewUtils;

public class PageWebView extends FrameLayout {

    public LollipopFixedWebView webView;
    private ProgressBar progressBar;
    private String title;
    private ProgressListener progressListener;

    public PageWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    private void initView(Context context) {
        // Building the web view from the application context keeps it from holding the hosting
        // activity; the progress bar below still uses the given context so its theme and drawable
        // resolve normally.
        webView = new LollipopFixedWebView(context.getApplicationContext());
        // -1 is MATCH_PARENT, so the web view fills the frame in both directions.
        LayoutParams layoutParams = new LayoutParams(-1, -1);
        addView(webView, layoutParams);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Width MATCH_PARENT, height 3dp converted to pixels, gravity 48 (Gravity.TOP), so the bar
        // sits as a thin strip along the top edge.
        FrameLayout.LayoutParams MarginLayoutParams = new FrameLayout.LayoutParams(-1, DensityUtils.dp2px(context, 3.0f), 48);
        progressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.browse_top_progress_drawable));
        // Added after the web view so the FrameLayout draws the bar on top of the page content.
        addView(progressBar, MarginLayoutParams);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setWebViewClient(new PageViewClient());
        webView.setClickable(false);
        webView.setWebChromeClient(new PageChromeClient());
        WebViewUtils.setupBasicSettings(webView);
    }

    private class PageChromeClient extends WebChromeClient {
        /**
         * With a listener set, every callback hides the bar and passes the value on. Without one,
         * 100 hides the bar and any other value shows it and sets its level. For example, a load
         * reporting 30, then 70, then 100 shows the bar at 30 and then 70, then hides it.
         */
        @Override
        public void onProgressChanged(WebView webView, int i) {
            if (PageWebView.this.progressListener != null) {
                PageWebView.this.progressBar.setVisibility(View.GONE);
                PageWebView.this.progressListener.onProgress(i);
            } else if (i == 100) {
                PageWebView.this.progressBar.setVisibility(View.GONE);
            } else {
                if (PageWebView.this.progressBar.getVisibility() == View.GONE) {
                    PageWebView.this.progressBar.setVisibility(View.VISIBLE);
                }
                PageWebView.this.progressBar.setProgress(i);
            }
            super.onProgressChanged(webView, i);
        }

        /**
         * Null or empty titles are ignored, so the URL stored by onPageStarted remains as the
         * title.
         */
        @Override
        public void onReceivedTitle(WebView webView, String str) {
            super.onReceivedTitle(webView, str);
            if (str != null && str.length() != 0) {
                PageWebView.this.setTitle(str);
            }
        }
    }

    private class PageViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView webView, String str) {
            super.onPageFinished(webView, str);
            // If a page was loaded with automatic image loading off, it is turned on once the page
            // is done, so its images then load; it stays on for later pages.
            if (!PageWebView.this.webView.getSettings().getLoadsImagesAutomatically()) {
                PageWebView.this.webView.getSettings().setLoadsImagesAutomatically(true);
            }
        }

        @Override
        public void onPageStarted(WebView webView, String str, Bitmap bitmap) {
            super.onPageStarted(webView, str, bitmap);
            // The URL serves as the title until onReceivedTitle delivers a real one.
            PageWebView.this.title = str;
        }

        @Override
        public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
            super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
            return super.shouldOverrideUrlLoading(webView, webResourceRequest);
        }
    }

    private void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns null before any page has started, then the URL, and then the page title once one is
     * received.
     */
    public String getTitle() {
        return title;
    }

    /**
     * A non-null listener takes over progress reporting and the built-in bar stays hidden; passing
     * null brings the bar back on the next progress event.
     */
    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public interface ProgressListener {
        void onProgress(int i);
    }
}
