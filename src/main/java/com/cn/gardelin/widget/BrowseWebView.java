/*
 * Extends a nested-scrolling WebView into a small browser view that turns typed text into a URL or
 * a search query, draws a thin progress bar across its top and forwards page events to a
 * PageStateListener. After each fully loaded page other than the home page it runs the findform.js
 * asset, whose result comes back through the JsInterface bridge and goes to the WebFillListener
 * with the field ids and the page host. buildFillScript fills the fillform.js asset with escaped
 * credentials and selectors, and tryFillForm runs the result. The page client also blocks requests
 * that AdBlockManager rejects, and the chrome client shows JavaScript dialogs as native dialogs.
 */
package com.cn.gardelin.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SafeBrowsingResponse;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cn.denglu1.app.aidl.WebFillInfo;

import com.cn.gardelin.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import com.cn.gardelin.data.AdBlockManager;
import com.cn.gardelin.data.local.BrowseSettings;
import app.util2.WebUtil;
import app.util2.WebViewUtils;

import dialog.DialogUtils;

import app.util.DensityUtils;
import app.util.LogUtils;
import app.util.ToastUtils;
import app.util.ValidateUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.executor.AppExecutors;

public class BrowseWebView extends NestedWebView {
    /**
     * Indexed by the engine value from BrowseSettings, so that value must be 0 to 3; resolveInput
     * appends the URI-encoded query to the chosen prefix.
     */
    private static final String[] searchEngines = new String[]{
            "https://www.baidu.com/s?wd=",
            "https://m.sogou.com/web/searchList.jsp?s_from=pcsearch&keyword=",
            "https://cn.bing.com/search?q=",
            "https://www.google.com.hk/search?hl=zh-CN&source=hp&q="
    };
    private ProgressBar progressBar;
    private PageStateListener pageStateListener;
    /**
     * Set only when a page finishes at 100% progress; reload and the form lookup both read it.
     */
    private String lastUrl;
    private WebFillListener webFillListener;
    /**
     * onProgressChanged hides the progress bar only when the reported progress equals this value.
     */
    private final int maxProgress = 100;

    /**
     * Receives the username field id, the password field id and the page host once findform.js
     * reports both ids.
     */
    public interface WebFillListener {
        void fillForm(@NonNull String userId, @NonNull String pwdId, @NonNull String domain);
    }

    public void setWebFillListener(WebFillListener webFillListener) {
        this.webFillListener = webFillListener;
    }

    /**
     * Goes through the overridden loadUrl, so bridge input is resolved into a URL or a search just
     * like typed input.
     */
    public void loadUrlFromJs(String url) {
        loadUrl(url);
    }
    public BrowseWebView(Context context) {
        this(context, null);
    }
    public BrowseWebView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    public BrowseWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    // Input that is not a URL is sent to the configured search engine
    private String resolveInput(String url) {
        if (url.startsWith("http://") || url.startsWith("https://") ||
                url.startsWith("file:///android_asset") || url.startsWith("chrome://"))
            return url;
        if (ValidateUtils.isEmail(url) || ValidateUtils.isChineseText(url))
            return "http://" + url;
        // Anything else becomes a search; with engine 2, "hello world" gives the third prefix
        // followed by "hello%20world".
        int sei = BrowseSettings.getInstance().getEngine();
        return searchEngines[sei] + Uri.encode(url);
    }

    private void initViews(Context context) {
        // WebView is an AbsoluteLayout, so the bar is placed as a child at x 0 and y 0, full width
        // and 3dp high, over the page content.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtils.dp2px(context, 3),
                0, 0);
        progressBar.setProgressDrawable(ContextCompat.getDrawable(context,
                R.drawable.browse_top_progress_drawable));
        addView(progressBar, layoutParams);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        // The layout preview stops here, before settings, clients, asset reads and the bridge are
        // set up.
        if (isInEditMode()) return;
        WebViewUtils.setupSettings(this);
        setWebViewClient(new BrowseWebViewClient());
        setWebChromeClient(new BrowseChromeClient());
        // The assets are read on the IO executor, so the two script fields stay empty until that
        // read finishes, and a page that finishes before then evaluates no lookup script.
        AppExecutors.get().io().execute(() -> loadScripts(context));
        // "JsInterface" is the global name that page scripts use to reach the bridge methods.
        addJavascriptInterface(new JsBridge(), "JsInterface");
    }

    private String findFormJs = "";
    private String fillFormJs = "";
    /**
     * Each match is three repeats of one digit, and that digit is the index into the values array
     * built in buildFillScript.
     */
    private static final Pattern FILL_PLACEHOLDER = Pattern.compile("000|111|222|333");

    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length() * 2);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    private void loadScripts(Context context) {
        findFormJs = readAsset(context, "findform.js");
        fillFormJs = readAsset(context, "fillform.js");
    }

    private static void onJsResult(String result) {
    }

    private void runJs(String js) {
        evaluateJavascript("javascript:" + js, BrowseWebView::onJsResult);
    }

    private static void onFindFormJsResult(String result) {
    }

    /**
     * Lines are joined with no separator, so a line comment inside the asset would swallow the
     * code after it; on an IOException it returns null after closing the reader.
     */
    private String readAsset(Context context, String assetsFileName) {
        BufferedReader reader = null;
        try {
            InputStream inputStream = context.getApplicationContext().getAssets().open(assetsFileName);
            reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder result = new StringBuilder();
            String line = reader.readLine();
            while (line != null) {
                result.append(line);
                line = reader.readLine();
            }
            return result.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Runs the lookup script, which reports back through JsInterface.onFindFormResult rather than
     * through the evaluate callback.
     */
    private void tryFindForm() {
        LogUtils.logErrorWithTag("BrowseWebView", "tryFindFormByJS");
        evaluateJavascript("javascript:" + findFormJs, BrowseWebView::onFindFormJsResult);
    }

    @Override
    public boolean canGoBack() {
        // Back navigation stops at the home page even when history holds earlier pages.
        if (isHomePage()) return false;
        return super.canGoBack();
    }

    /**
     * Placeholder digits map 0 to the username, 1 to the password, 2 to the username selector and
     * 3 to the password selector, and all four values are escaped first.
     */
    public String buildFillScript(@NonNull String uidSelector, @NonNull String pwdSelector, @NonNull WebFillInfo fillInfo) {
        String[] values = new String[]{
                escapeJsString(fillInfo.username),
                escapeJsString(fillInfo.password),
                escapeJsString(uidSelector),
                escapeJsString(pwdSelector)
        };
        Matcher matcher = FILL_PLACEHOLDER.matcher(fillFormJs);
        StringBuffer buffer = new StringBuffer();
        while (matcher.find()) {
            // For the match "222", '2' - '0' gives index 2, the escaped username selector.
            int index = matcher.group().charAt(0) - '0';
            // quoteReplacement is needed because the escaped values hold backslashes, which
            // appendReplacement would otherwise read as escape characters.
            matcher.appendReplacement(buffer, Matcher.quoteReplacement(values[index]));
        }
        matcher.appendTail(buffer);
        String realFillFormJS = buffer.toString();
        LogUtils.logErrorWithTag("BrowseWebView", "realFillFormJS");
        return realFillFormJS;
    }

    @Override
    public void loadUrl(@NonNull String url) {
        // Asking for the home page while it is already showing does nothing, so it is not
        // reloaded.
        if (Objects.equals(url, "file:///android_asset/home.html") && isHomePage()) return;
        super.loadUrl(resolveInput(url));
    }

    public boolean isHomePage() {
        return Objects.equals(getUrl(), "file:///android_asset/home.html");
    }

    @Override
    public void reload() {
        // Reloading replays the last fully loaded URL through loadUrl, and does nothing on the
        // home page or before any page has finished.
        if (!isHomePage() && !TextUtils.isEmpty(lastUrl))
            loadUrl(lastUrl);
    }

    public void setOnPageStateChangeListener(PageStateListener pageStateListener) {
        this.pageStateListener = pageStateListener;
    }

    public void setPaddingBottom(int paddingButton) {
        // Calls super.loadUrl directly, because the overridden loadUrl would pass this
        // "javascript:" string to resolveInput and turn it into a search.
        super.loadUrl("javascript:document.body.style.paddingBottom=\"" + DensityUtils.dp2px(getContext(), paddingButton) + "px\"; void 0");
    }

    /**
     * Bridge methods run on a WebView background thread rather than the UI thread, which is why
     * the ones that touch the view or show UI post their work.
     */
    private class JsBridge {
        private void loadUrlLater(String url) {
            loadUrlFromJs(url);
        }

        private static void showFillSuccess() {
            ToastUtils.showSuccess(R.string.browse_web_fill_success);
        }

        @JavascriptInterface
        public void search(String url) {
            // loadUrl must run on the UI thread, so the request is posted to this view.
            post(() -> loadUrlLater(url));
        }

        @JavascriptInterface
        public void onFillFormComplete() {
            BrowseWebView.this.post(JsBridge::showFillSuccess);
            LogUtils.logErrorWithTag("BrowseWebView", "onFillFormComplete");
        }

        @JavascriptInterface
        public void onFindFormResult(@NonNull String namePwd) {
            LogUtils.logErrorWithTag("BrowseWebView", "onFindFormResult");
            LogUtils.logErrorWithTag("BrowseWebView", "Thread->" + Thread.currentThread());
            // Expects "usernameId&&&passwordId", for example "user&&&pass" gives ["user","pass"];
            // any other shape or an empty part ends the lookup.
            String[] split = namePwd.split("&&&");
            if (split.length != 2 ||
                    TextUtils.isEmpty(split[1]) || TextUtils.isEmpty(split[0])) {
                LogUtils.logErrorWithTag("BrowseWebView", "没有找到需要填充的表单元素");
                return;
            }
            LogUtils.logErrorWithTag("BrowseWebView", "usernameId=" + split[0] + ", passwordId=" + split[1]);
            // The host comes from lastUrl, the page that finished last, not from the script; if
            // none can be derived no fill is requested.
            String host2 = WebUtil.INSTANCE.getHost2(lastUrl);
            if (TextUtils.isEmpty(host2)) {
                return;
            }
            // Not posted, so the listener runs on the bridge thread and must switch threads itself
            // before touching views.
            if (webFillListener != null)
                webFillListener.fillForm(split[0], split[1], host2);
        }
    }

    /**
     * Posted so the script runs on the UI thread whatever thread calls this, for example a fill
     * listener called from the bridge.
     */
    public void tryFillForm(@NonNull String fillFormJS) {
        LogUtils.logErrorWithTag("BrowseWebView", "tryFillFormByJS");
        post(() -> runJs(fillFormJS));
    }

    private class BrowseWebViewClient extends WebViewClient {
        private boolean shouldOpenExternally(String url) {
            if (TextUtils.isEmpty(url)) return true;
            if (url.startsWith("intent://"))
                return true;
            return !url.startsWith("http") && !url.startsWith("file://") && !url.startsWith("ftp://");
        }

        private void handleExternalUrl(Context context, String url) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // onPageFinished can also fire before loading is complete; only a call at 100%
            // progress notifies the listener, records lastUrl and starts the form lookup.
            if (view.getProgress() != 100) return;
            if (pageStateListener != null)
                pageStateListener.onPageFinished2(view, url);
            BrowseWebView.this.lastUrl = url;
            LogUtils.logErrorWithTag("BrowseWebView", "onPageFinished#url=" + url);
            if (!BrowseWebView.this.isHomePage()) {
                BrowseWebView.this.tryFindForm();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (pageStateListener != null)
                pageStateListener.onPageStarted2(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (pageStateListener != null)
                pageStateListener.onLoadError(request, error);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // super is not called, so whether to proceed or cancel is left entirely to the
            // listener through the handler.
            if (pageStateListener != null) {
                pageStateListener.onSslError(handler, error);
            }
        }

        @Override
        public void onSafeBrowsingHit(WebView view, WebResourceRequest request, int threatType, SafeBrowsingResponse callback) {
            // Safe Browsing callbacks exist from API 27, where the view goes back to safety with
            // reporting on and a toast tells the user.
            if (Build.VERSION.SDK_INT >= 27) {
                callback.backToSafety(true);
                ToastUtils.show("Unsafe web page blocked.");
            }
        }

        @TargetApi(21)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // A blocked request gets an empty text/plain body in place of the real resource, so
            // the page sees an empty load.
            WebResourceResponse EMPTY = new WebResourceResponse(
                    "text/plain", "utf-8",
                    new ByteArrayInputStream("".getBytes()));
            String url = request.getUrl().toString();
            if (AdBlockManager.getInstance(view.getContext()).isBlocked(url)) {
                return EMPTY;
            }
            return super.shouldInterceptRequest(view, request);
        }

        @TargetApi(17)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.logErrorWithTag("BrowseWebView", "url->" + url);
            boolean isExternal = shouldOpenExternally(url);
            if (isExternal) {
                handleExternalUrl(getContext(), url);
            }
            // Returning true keeps the WebView from loading an external URL itself; false lets it
            // load in place.
            return isExternal;
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            LogUtils.logErrorWithTag("BWV", "url->" + url);
            boolean isExternal = shouldOpenExternally(url);
            if (isExternal) {
                handleExternalUrl(getContext(), url);
            }
            return isExternal;
        }

        @Override
        @TargetApi(17)
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }
    }

    private class BrowseChromeClient extends WebChromeClient {
        @Override
        public void onCloseWindow(WebView window) {
            WebViewUtils.destroy(window);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // The popup WebView gets the same settings and clients, is added as a child of this
            // view, and is handed back through the transport message; returning true tells the
            // WebView a window was created.
            WebView newWebView = new WebView(getContext());
            WebViewUtils.setupSettings(newWebView);
            newWebView.setWebViewClient(new BrowseWebViewClient());
            newWebView.setWebChromeClient(new BrowseChromeClient());
            addView(newWebView);
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // A dialog needs an Activity window; with any other context the default handling is
            // used.
            if (getContext() instanceof Activity) {
                DialogUtils.builder(getContext())
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> result.confirm())
                        .show();
                return true;
            }
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            if (getContext() instanceof Activity) {
                DialogUtils.builder(getContext())
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> result.confirm())
                        .setCancelable(false)
                        .setNegativeButton(android.R.string.cancel, (dialog, which) -> result.cancel())
                        .setOnCancelListener(dialog -> result.cancel())
                        .setMessage(message)
                        .show();
                return true;
            }
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            if (getContext() instanceof Activity) {
                TextInputLayout textInputLayout = new TextInputLayout(getContext());
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                // 22dp padding on both sides and 18dp on top; the relative call repeats it so
                // right-to-left layouts match.
                int paddingDp = DensityUtils.dp2px(getContext(), 22);
                int paddingStartDp = DensityUtils.dp2px(getContext(), 18);
                textInputLayout.setLayoutParams(layoutParams);
                // The page's default value is shown as the hint, not prefilled, so OK with an
                // untouched field confirms an empty string.
                textInputLayout.setHint(defaultValue);
                textInputLayout.setPadding(paddingDp, paddingStartDp, paddingDp, 0);
                textInputLayout.setPaddingRelative(paddingDp, paddingStartDp, paddingDp, 0);
                TextInputEditText editText = new TextInputEditText(getContext());
                textInputLayout.addView(editText, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                ));
                DialogUtils.builder(getContext())
                        .setTitle(message)
                        .setView(textInputLayout)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                            Editable text = editText.getText();
                            // A null Editable is confirmed as an empty string, so the prompt
                            // always gets a non-null answer.
                            result.confirm(text != null ? text.toString() : "");
                        })
                        .setNegativeButton(android.R.string.cancel,
                                (dialog, which) -> result.cancel())
                        .setOnCancelListener(dialog -> result.cancel())
                        .show();
                return true;
            }
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onPermissionRequest(PermissionRequest request) {
            super.onPermissionRequest(request);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden; any lower value shows it again and updates its level, so a
            // new load brings it back.
            if (newProgress == maxProgress) {
                progressBar.setVisibility(GONE);
            } else {
                if (progressBar.getVisibility() == GONE) {
                    progressBar.setVisibility(VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
            if (pageStateListener != null)
                pageStateListener.onProgress(view, newProgress);
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
            if (pageStateListener != null)
                pageStateListener.onIconReceived(view, icon);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Null or empty titles are dropped before reaching the listener.
            if (title == null || title.length() == 0) return;
            if (pageStateListener != null)
                pageStateListener.onTitleReceived(view, title);
        }
    }

    /**
     * onPageFinished2 is only called at 100% progress, and onSslError leaves the handler decision
     * to the implementer.
     */
    public interface PageStateListener {
        void onTitleReceived(WebView view, String title);

        void onSslError(SslErrorHandler handler, SslError error);

        void onProgress(WebView view, int newProgress);

        void onLoadError(WebResourceRequest request, WebResourceError error);

        void onIconReceived(WebView view, Bitmap icon);

        void onPageFinished2(WebView view, String url);

        void onPageStarted2(WebView view, String url);
    }
}
