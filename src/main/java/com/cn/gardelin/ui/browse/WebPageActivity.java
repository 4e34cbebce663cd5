/*
 * Shows a single page in a PageWebView, taking its title and URL from the launching intent. The
 * toolbar menu can open the URL in another app, copy it to the clipboard, or reload it. The back
 * key walks the page's history before leaving the activity. The inner WebView is paused, resumed
 * and destroyed along with the activity.
 */
package com.cn.gardelin.ui.browse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import com.cn.zenlenix.app.BaseActivity2;
import com.cn.zenlenix.widget.ToolbarHelper;
import com.cn.gardelin.R;
import com.cn.gardelin.widget.PageWebView;

import app.util2.WebViewUtils;

import app.util.ClipboardUtils;

public class WebPageActivity extends BaseActivity2 {

    private PageWebView webView;
    private String loadUrl;
    /**
     * Passes the title and URL as the "Title" and "LoadURL" extras that initView reads. A context
     * that is not an Activity cannot start an activity without FLAG_ACTIVITY_NEW_TASK.
     */
    public static void start(Context context, String title, String result) {
        Intent intent = new Intent(context, WebPageActivity.class);
        intent.putExtra("Title", title);
        intent.putExtra("LoadURL", result);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.browse_activity_web;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        String t = getIntent().getStringExtra("Title");
        loadUrl = getIntent().getStringExtra("LoadURL");
        toolbarHelper.setTitle(t);
        webView = (PageWebView) findView(R.id.webView_web);
        webView.webView.loadUrl(loadUrl);
    }

    /**
     * Returns true only for the three handled items, so any other id is left to default handling.
     */
    private boolean handleMenuItem(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.action_open_by_browse) {
            Uri parse = Uri.parse(loadUrl);
            // An ACTION_VIEW intent with the raw URL, left for the system to resolve.
            Intent intent = new Intent("android.intent.action.VIEW", parse);
            startActivity(intent);
            return true;
        } else if (itemId == R.id.action_copy_link) {
            ClipboardUtils.copy(loadUrl, getString(R.string.browse_word_link));
            return true;
        } else if (itemId == R.id.action_refresh) {
            webView.webView.reload();
            return true;
        }
        return false;
    }

    @Override
    protected ToolbarHelper createToolbarHelper() {
        return new ToolbarHelper.Builder()
                .setMenu(R.menu.browse_activity_web, this::handleMenuItem)
                .build();
    }

    @Override
    protected void configureWindow() {
        // This does not call super, unlike BrowseShortCut.
        addUiFlags(UiConfig.WHITE_NAVIGATION);
    }
    @Override
    public void onBackPressed() {
        // Steps back through pages inside the WebView first; only at the first page does back
        // close the activity.
        if (webView.webView.canGoBack()) {
            webView.webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, so the WebView is torn down last.
        WebViewUtils.destroy(webView.webView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the pause to the WebView so it stops page work while the activity is hidden.
        webView.webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.webView.onResume();
    }
}
