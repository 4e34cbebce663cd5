/*
 * Shows one page in a PageWebView under a toolbar. The title and url come from the Title and
 * LoadURL extras that start puts on the intent. Toolbar items open the url in another app, copy
 * it, or reload the page. Back moves through web history before closing, and pause, resume and
 * destroy are passed on to the inner WebView.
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

import app.util.ClipboardUtils;
import app.util2.WebViewUtils;

/**
 * WebActivity用于展示WebView页面
 */
public class WebActivity extends BaseActivity2 {
    private PageWebView webView;
    private String url;

    public WebActivity() {
    }

    /**
     * Title and url travel as the Title and LoadURL extras that initView reads.
     */
    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("Title", title);
        intent.putExtra("LoadURL", url);
        if (!(context instanceof Activity)) {//if context is not of type Activity
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected ToolbarHelper createToolbarHelper() {
        return new ToolbarHelper.Builder()
                .setMenu(R.menu.browse_activity_web, this::onMenuItem)
                .build();
    }

    private boolean onMenuItem(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_open_by_browse) {
            // Opens and copies the url the activity was launched with, not the page shown after
            // any link was followed.
            Uri webContent = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, webContent);
            startActivity(intent);
            return true;
        }
        if (id == R.id.action_copy_link) {
            ClipboardUtils.copy(url, getString(R.string.browse_word_link));
            return true;
        }
        if (id == R.id.action_refresh) {
            webView.webView.reload();
            return true;
        }
        // false leaves any other menu id to default handling.
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.browse_activity_web;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        String title = getIntent().getStringExtra("Title");
        // Kept in a field because the menu actions reuse it after loading.
        url = getIntent().getStringExtra("LoadURL");
        toolbarHelper.setTitle(title);
        webView = (PageWebView) findView(R.id.webView_web);
        webView.webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page's history first and only closes the activity when there is
        // none left.
        if (webView.webView.canGoBack()) {
            webView.webView.goBack();
        } else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The inner WebView is destroyed after the base class's own destroy work.
        WebViewUtils.destroy(webView.webView);
    }

    @Override
    protected void configureWindow() {
        // Adds the white navigation bar option to the window's UI flags.
        addUiFlags(UiConfig.WHITE_NAVIGATION);
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.webView.onResume();
    }
}
