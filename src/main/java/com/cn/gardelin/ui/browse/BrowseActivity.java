/*
 * Runs an in-app browser: a BrowseWebView placed in a coordinator layout under the app bar, a
 * title bar, a bottom navigation bar, a find-in-page bar, and two hidden fragment panels for
 * search and the menu. The panels never touch the web view directly. They write to the shared
 * BrowseVM, and this activity observes its LiveData (safety check, desktop mode, search query,
 * finder visibility) and applies each change to the web view. Page callbacks flow the other way:
 * they push the url and title into the view model and refresh the back and forward buttons.
 * initView must create the web view before the listeners, extras and first load that use it.
 */
package com.cn.gardelin.ui.browse;

import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.cn.zenlenix.app.BaseActivity2;
import com.cn.zenlenix.dialog.MaterialBottomDialog;
import com.cn.zenlenix.utils.SystemUiUtils;
import com.cn.zenlenix.widget.TitleBar;
import com.cn.gardelin.R;
import com.cn.gardelin.data.local.BrowseSettings;
import com.cn.gardelin.viewmodel.BrowseVM;
import com.cn.gardelin.widget.BrowseBottomBar;
import com.cn.gardelin.widget.BrowseWebView;
import com.cn.gardelin.widget.FinderBar;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import callback.Dismissible;
import app.util.ConfirmDialogUtils;
import cn.denglu1.app.aidl.WebFillInfo;
import app.util.KeyboardUtils;
import app.util.ToastUtils;
import app.util2.WebViewUtils;

@Deprecated
public class BrowseActivity extends BaseActivity2 {

    /**
     * Scoped to this activity, so the panels' ViewModelProvider(requireActivity()) calls get this
     * same instance; it carries state between them and the web view.
     */
    private BrowseVM viewModel;

    /**
     * ui related field
     */
    private TitleBar titleBar;
    private BrowseWebView webView;
    private BrowseBottomBar bottomBar;
    private FinderBar finderBar;
    private SearchFragment searchFragment;
    private MenuFragment menuFragment;
    /**
     * data related field
     */
    private final List<Dismissible> backHandlers = new ArrayList<>();
    /**
     * Time in milliseconds of the last back press that showed the exit toast; a second press
     * within 2000 ms of it closes the app.
     */
    long lastBackPressTime;
    /**
     * Url from the launching or the newest intent; null or empty means the bundled home page on
     * first load.
     */
    private String url;
    /**
     * Built when the activity is constructed, so posted work runs on the activity's thread; used
     * to delay showing the keyboard.
     */
    private Handler handler = new Handler();
    /**
     * Set by the home button; the next onPageFinished2 clears the web view's history and resets
     * it.
     */
    private boolean clearHistoryPending = false;

    /** Opens the older browser at the url, or at its home page when the url is empty. */
    public static void start(Context context, String url) {
        // Null credentials make setLoginFormInfo return without installing a fill listener.
        start(context, url, null, null);
    }

    /** Opens the older browser at the url; the login form of the page is filled with the user name and password. */
    public static void start(Context context, String url, String userName, String password) {
        Intent intent = new Intent(context, BrowseActivity.class)
                .putExtra("url", url).putExtra("userName", userName).putExtra("password", password);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.browse_activity_browse;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Initialised before the panels are added, because MenuFragment reads the same singleton
        // through getInstance.
        BrowseSettings.getInstance().init(getApplicationContext());
        //init views
        initWebView();
        initTitleBar();
        findBottomBar();
        findFinderBar();

        // Fetched before addPanels and setupListeners, whose callbacks call into it.
        viewModel = new ViewModelProvider(this).get(BrowseVM.class);
        addPanels();
        setupListeners();

        // Runs after initWebView because setLoginFormInfo attaches a listener to the web view, and
        // before loadInitialPage, which reads url.
        onSetupExtras();
        loadInitialPage(false);
        webView.setDownloadListener(new BrowseDownloadListener(this));

        // Observers are registered last, once the web view, bars and panels they touch all exist.
        observeViewModel();
    }

    /** Reads the launching intent: the page to open and the login that fills its form. */
    public void onSetupExtras() {
        String userName = getIntent().getStringExtra("userName");
        String password = getIntent().getStringExtra("password");
        setLoginFormInfo(userName, password);

        url = getIntent().getStringExtra("url");
    }

    private void setLoginFormInfo(String userName, String password) {
        // Both values are required; if either is missing, no fill listener is set and pages load
        // without auto-fill.
        if (userName == null || password == null) return;
        // String.valueOf turns a missing url into the text "null", which parses with no host, so
        // loginHost is null and the listener returns early.
        String loginHost = Uri.parse(String.valueOf(getIntent().getStringExtra("url"))).getHost();
        webView.setWebFillListener((userId, pwdId, domain) -> {
            // Runs on the JavaScript bridge thread; domain is the host of the page that finished
            // loading, and it must be the saved site or one of its subdomains.
            if (loginHost == null) return;
            String site = loginHost.toLowerCase(Locale.ROOT).replaceFirst("^www\\.", "");
            String page = domain.toLowerCase(Locale.ROOT);
            if (!page.equals(site) && !page.endsWith("." + site)) return;
            // Only a page that passed the host check gets the credentials, wrapped into a script
            // for the field ids the page reported.
            WebFillInfo info = new WebFillInfo();
            info.username = userName;
            info.password = password;
            info.domain = domain;
            webView.tryFillForm(webView.buildFillScript(userId, pwdId, info));
        });
    }

    /** The search page and the menu, added hidden over the page; showFragment shows them. */
    private void addPanels() {
        // commitNow attaches both panels at once, so they exist before any click calls
        // showFragment; hidden, their isShowing reports false.
        searchFragment = new SearchFragment();
        menuFragment = new MenuFragment();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.function_fragment_container, searchFragment).hide(searchFragment)
                .add(R.id.function_fragment_container, menuFragment).hide(menuFragment)
                .commitNow();
    }

    private void initWebView() {
        AppBarLayout appBarLayout = (AppBarLayout) findView(R.id.app_bar);
        // State list animators need API 21, so older devices keep the app bar's default elevation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            appBarLayout.setStateListAnimator(AnimatorInflater.loadStateListAnimator(getApplicationContext(), R.animator.browse_appbar_elevation));
        }

        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findView(R.id.coordinator_browse);
        CoordinatorLayout.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(
                CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.MATCH_PARENT);
        // ScrollingViewBehavior lays the web view out below the AppBarLayout and lets its
        // scrolling move the app bar.
        layoutParams.setBehavior(new AppBarLayout.ScrollingViewBehavior());
        webView = new BrowseWebView(this);
        webView.setLayoutParams(layoutParams);
        // Index 1 inserts the web view after the coordinator's first child, which fixes its place
        // in drawing order.
        coordinatorLayout.addView(webView, 1);
    }

    private void initTitleBar() {
        titleBar = (TitleBar) findView(R.id.titleBar_browse);
        // The status bar strip takes the title bar's color so the two look like one bar.
        findView(R.id.view_status).setBackgroundColor(titleBar.getBackgroundColor());
        SystemUiUtils.bindInsetHeight(findView(R.id.view_status), this);
        titleBar.setCenterClickListener(this::showSearch);
        titleBar.getRightButton().setOnClickListener(this::toggleLoading);
    }

    private void showSearch(View view) {
        showFragment(searchFragment);
    }

    private void toggleLoading(View view) {
        // onProgress also rewrites isLoading; flipping it here makes a second tap before the next
        // progress callback do the opposite action.
        if (viewModel.isLoading) {
            webView.stopLoading();
            viewModel.isLoading = false;
        } else {
            webView.reload();
            viewModel.isLoading = true;
        }
    }

    private void findFinderBar() {
        finderBar = (FinderBar) findView(R.id.finder_bar);
        // The finder bar is the only Dismissible registered here, so onBackPressed closes it first
        // when it is showing.
        backHandlers.add(finderBar);
    }

    private void findBottomBar() {
        bottomBar = (BrowseBottomBar) findView(R.id.bottom_bar_browse);
    }

    private void observeViewModel() {
        viewModel.safeVerifyResult.observe(this, this::showSafeVerifyDialog);
        viewModel.getDesktopMode().observe(this, this::setDesktopUserAgent);
        viewModel.getSearchQuery().observe(this, this::applySearchQuery);
        viewModel.getFinderVisible().observe(this, this::showFinderBar);
    }

    private void showSafeVerifyDialog(Boolean isSafe) {
        // Only a false result shows the warning; its confirm button replaces the page with the
        // home page.
        if (!isSafe) {
            //show warning dialog,make sure user know that page he/she is browsing if fishing page
            new MaterialBottomDialog()
                    .setTitleRes(R.string.browse_title_warning)
                    .setContent(getString(R.string.browse_tip_fishing_website))
                    .setPositiveText(R.string.browse_close_page)
                    .setNegativeText(R.string.browse_ignore)
                    .setConfirmListener(this::loadHomePage)
                    .show(getSupportFragmentManager(), "SafeVerify");
        }
    }

    private void loadHomePage(MaterialBottomDialog x) {
        webView.loadUrl("file:///android_asset/home.html");
    }

    private void setDesktopUserAgent(Boolean isDesktopModeOn) {
        if (isDesktopModeOn)
            webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/43.0.2357.134 Safari/537.36");
        else
            webView.getSettings().setUserAgentString(WebSettings.getDefaultUserAgent(getApplicationContext()));
        // The reload makes the current page fetch again with the new user agent.
        webView.reload();
    }

    private void applySearchQuery(String query) {
        webView.loadUrl(query);
    }

    private void showFinderBar(Boolean isVisible) {
        // A false value does nothing here; closing goes through onFinderClosed, which clears
        // matches and resets the padding.
        if (isVisible) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            finderBar.setVisibility(View.VISIBLE);
            // The keyboard is requested 60 ms later, after the bar has been made visible.
            handler.postDelayed(this::showKeyboard, (long) 60);
            // Bottom padding keeps page content clear of the finder bar; onFinderClosed sets it
            // back to 0.
            webView.setPaddingBottom(100);
        }
    }

    private void showKeyboard() {
        KeyboardUtils.showSoftInput(finderBar.getEtKeyWords());
    }

    private void setupListeners() {
        bottomBar.setMenuClickListener(new BrowseBottomBar.MenuClickListener() {
            @Override
            public void onMenuClick() {        //show menu
                showFragment(menuFragment);
            }

            @Override
            public void onHomeClick() {        // back home page
                // On the home page nothing reloads, so the pending clear waits for the next page
                // that finishes loading.
                if (!webView.isHomePage())
                    webView.loadUrl("file:///android_asset/home.html");
                clearHistoryPending = true;
                bottomBar.setBackEnable(false);
                bottomBar.setForwardEnable(false);
            }

            @Override
            public void onBackClick() {        //turn to last page
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }

            @Override
            public void onForwardClick() {    // turn to next page
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }

            @Override
            public void onStopClick() {    // to stop loading page
                webView.stopLoading();
            }
        });

        webView.setOnPageStateChangeListener(new BrowseWebView.PageStateListener() {

            @Override
            public void onIconReceived(WebView view, Bitmap favicon) {
            }

            @Override
            public void onPageStarted2(WebView view, String url) {
                viewModel.updateUrl(url);
                // The home page and other pages go to different view model handlers.
                if (!"file:///android_asset/home.html".equals(url))
                    viewModel.handlePageCommitted(url);
                else
                    viewModel.handleHomePageCommitted();
                bottomBar.setBackEnable(webView.canGoBack());
                bottomBar.setForwardEnable(webView.canGoForward());
            }

            @Override
            public void onPageFinished2(WebView view, String url) {
                viewModel.updateUrl(url);
                bottomBar.setBackEnable(webView.canGoBack());
                bottomBar.setForwardEnable(webView.canGoForward());
                // A page is marked only when pageMarked holds false; null, meaning no value yet,
                // skips marking.
                if (!url.equals("file:///android_asset/home.html")) {
                    Boolean pagemark = viewModel.getPageMarked().getValue();
                    if (pagemark != null && !pagemark) {
                        viewModel.markPage();
                    }
                } else {
                    // On the home page back stays disabled even if the web view still has entries
                    // to go back to.
                    bottomBar.setBackEnable(false);
                }

                // History is cleared only after the home page finishes loading, then the flag
                // resets so later pages keep their history.
                if (clearHistoryPending) {
                    webView.clearHistory();
                    clearHistoryPending = false;
                }
            }

            @Override
            public void onTitleReceived(WebView view, String title) {
                titleBar.setCenterTextContent(title);
                viewModel.updateTitle(title);
                // getUrl can be null, which would throw here. A URL counts as secure only if
                // its scheme is https.
                if (view.getUrl().equals("file:///android_asset/home.html"))
                    titleBar.getLeftButton().setImageResource(R.drawable.browse_ic_safe_browse);
                else if (!view.getUrl().toLowerCase().startsWith("https://"))
                    titleBar.getLeftButton().setImageResource(R.drawable.browse_ic_not_safe_website);
                else
                    titleBar.getLeftButton().setImageResource(R.drawable.browse_ic_safe_website);
            }

            @Override
            public void onProgress(WebView view, int newProgress) {
                // Progress below 100 counts as loading: the right button shows a close icon that
                // stops the load, and at 100 a refresh icon that reloads.
                viewModel.isLoading = newProgress != 100;
                if (newProgress == 100) {
                    titleBar.getRightButton().setImageResource(R.drawable.browse_ic_refresh_24dp);
                } else {
                    titleBar.getRightButton().setImageResource(R.drawable.browse_ic_close_white_24dp);
                }
            }

            @Override
            public void onLoadError(WebResourceRequest request, WebResourceError error) {
            }

            /**
             * 处理SSL错误
             * handler   SSL错误处理器
             * error     SSL错误信息
             */
            @Override
            public void onSslError(SslErrorHandler handler, SslError error) {
                // Inside this method, handler is the SslErrorHandler parameter, which shadows the
                // activity's Handler field. The dialog's confirm button calls cancel and its
                // cancel button calls proceed.
                titleBar.getLeftButton().setImageResource(R.drawable.browse_ic_dangerous_website);
                // error包含了错误的错误码和对应的错误信息
                String errorMessage = getString(R.string.browse_ssl_error_auth_failed);
                switch (error.getPrimaryError()) {
                    case SslError.SSL_NOTYETVALID:
                        // 证书尚未生效
                        errorMessage = getString(R.string.browse_ssl_error_not_yet_valid);
                        break;
                    case SslError.SSL_EXPIRED:
                        // 证书已过期
                        errorMessage = getString(R.string.browse_ssl_error_expired);
                        break;
                    case SslError.SSL_IDMISMATCH:
                        // 主机名不匹配
                        errorMessage = getString(R.string.browse_ssl_error_id_miss_match);
                        break;
                    case SslError.SSL_UNTRUSTED:
                        // 证书不是授信机构颁发的
                        errorMessage = getString(R.string.browse_ssl_error_untrusted);
                        break;
                    case SslError.SSL_DATE_INVALID:
                        // 证书日期无效
                        errorMessage = getString(R.string.browse_ssl_error_date_invalid);
                        break;
                    case SslError.SSL_INVALID:
                        // 一般错误
                        errorMessage = getString(R.string.browse_ssl_error_invalid);
                        break;
                }
                new MaterialBottomDialog()
                        .setTitleRes(R.string.browse_title_safe_warning)
                        .setContent(String.format(getString(R.string.browse_tip_safe_warning), errorMessage))
                        .setPositiveText(R.string.browse_cancel_visit)
                        .setNegativeText(R.string.browse_continue_visit)
                        .setConfirmListener(x -> handler.cancel())
                        .setCancelListener(x -> handler.proceed())
                        .show(getSupportFragmentManager(), "HandleSslError");
            }
        });

        finderBar.setFinderListener(new FinderBar.FinderListener() {
            @Override
            public void onFinderClosed() {
                // Closing removes the highlights and undoes the bottom padding added in
                // showFinderBar.
                webView.clearMatches();
                webView.setPaddingBottom(0);
            }

            @Override
            public void onFindNext() {
                // true searches forward and false searches backward from the active match.
                webView.findNext(true);
            }

            @Override
            public void onFindPrevious() {
                webView.findNext(false);
            }

            @Override
            public void onFindQuery(CharSequence query) {
                // Leading and trailing spaces are trimmed; results arrive asynchronously through
                // updateFindMatches.
                webView.findAllAsync(query.toString().trim());
            }
        });

        webView.setFindListener(this::updateFindMatches);
    }

    private void showFragment(Fragment fragment) {
        // commit is asynchronous, so the panel appears on a later frame, not within this call.
        getSupportFragmentManager().beginTransaction()
                .show(fragment)
                .commit();
    }

    private void updateFindMatches(int activeIndex, int totalMatches, boolean isFinished) {
        // The FindListener index is 0-based and shown 1-based: the first of 5 matches displays as
        // 1 of 5.
        finderBar.setMatchesNumber(activeIndex + 1, totalMatches);
    }

    @Override
    public void onBackPressed() {
        // Back goes first to the first showing Dismissible, then to web history, and only then to
        // the double-press exit.
        for (Dismissible handler : backHandlers) {
            if (handler.isShowing()) {
                handler.dismiss();
                return;
            }
        }
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            // Example: a press at 10000 ms shows the toast and stores 10000; a press at 11500
            // (1500 ≤ 2000) finishes and ends the process; a press at 12500 would show the toast
            // again.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                ToastUtils.show(R.string.browse_exit);
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            ConfirmDialogUtils.showSnackbar(findViewById(android.R.id.content), getString(R.string.browse_exit));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tears down the web view after the base class's own destroy work.
        WebViewUtils.destroy(webView);
    }

    @Override
    protected void configureWindow() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        View decorView = getWindow().getDecorView();
        // Adds the flag to the existing system UI flags so the layout may extend under the
        // navigation bar.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        url = intent.getStringExtra("url");
        // force = true: a new intent with no url keeps the current page instead of going home.
        loadInitialPage(true);
    }

    private void loadInitialPage(boolean force) {
        // Null and empty url are treated alike.
        if (url == null || url.length() == 0) {
            if (!force)
                webView.loadUrl("file:///android_asset/home.html");
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the web view's processing while the activity is paused; onResume restarts it.
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }
}
