/*
 * Hosts the browser screen. On a first start it adds the first web page and three hidden panels,
 * then maps panel modes to those fragments and reacts to BrowseVM2's live data. Bottom bar and
 * search bar clicks only set the menu mode, and showPage shows the matching panel and hides the
 * others. Navigation, find-in-page and the bar texts all act on the web view the view model
 * currently holds. The bound fill service is handed to the view model. The back key works in
 * layers: open panel, find bar, page history, then a timed double press to leave.
 */
package com.cn.gardelin.ui.browse

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import aidl.IWebFill
import app.util.KeyboardUtils
import app.util.ToastUtils
import com.cn.gardelin.R
import com.cn.gardelin.data.local.BrowseSettings
import com.cn.gardelin.ui.tab.TabFragment
import com.cn.gardelin.ui.tab.UrlProvider
import com.cn.gardelin.widget.BrowseBottomBar2
import com.cn.zenlenix.app.BaseActivity2

/**
 * The tabbed browser ("safe browsing", process ':browse'). Every tab is a WebFragment; the tab
 * panel, the menu and the search page lie over them and are opened and closed through
 * BrowseVM2's menu mode. Started with an optional address in the extra "url".
 */
open class BrowseActivity2 : BaseActivity2() {

    private lateinit var viewModel: BrowseVM2
    private lateinit var searchBar: TextView
    private lateinit var bottomBar: BrowseBottomBar2
    private lateinit var finderBar: View
    private lateinit var finderInput: EditText
    private lateinit var finderMatches: TextView
    /**
     * Maps MODE_TAB, MODE_MENU and MODE_SEARCH to their panels. MODE_NONE has no entry, so that
     * mode hides every panel.
     */
    private val pages = HashMap<Int, BrowseBaseFragment>()
    /**
     * Time of the last back press that showed the exit hint; 0 means none yet.
     */
    private var lastBackPressTime = 0L
    /**
     * Set only when bindService succeeded, so onDestroy unbinds only a real binding.
     */
    private var fillServiceBound = false

    private val fillConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // On disconnect, null is passed so the view model drops the dead binder.
            viewModel.setFillService(IWebFill.Stub.asInterface(service))
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            viewModel.setFillService(null)
        }
    }

    override fun getLayoutId(): Int = R.layout.browse_activity_browse2

    override fun configureWindow() {
        super.configureWindow()
        addUiFlags(UiConfig.AUTO_RESIZE)
    }

    override fun initView(savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(this)[BrowseVM2::class.java]
        searchBar = findViewById(R.id.placeHolder_searchBar)
        bottomBar = findViewById(R.id.bottom_bar_browse)
        finderBar = findViewById(R.id.finder_bar)
        finderInput = findViewById(R.id.et_key_finder)
        finderMatches = findViewById(R.id.tv_matches_number_finder)

        val manager = supportFragmentManager
        // Only on a first start. After recreation, the fragment manager restores the fragments
        // with their tags, and the lookups below find them again.
        if (savedInstanceState == null) {
            viewModel.pendingUrl = intent.getStringExtra("url")
            // The default URL also serves as the fragment tag of the first WebFragment.
            val tag = UrlProvider.defaultUrl()
            val tab = TabFragment.newInstance()
            val menu = MenuFragment2.newInstance()
            val search = SearchFragment2.newInstance()
            // commitNow makes the fragments findable by tag at once; with a plain commit, the
            // lookups below would find nothing on a first start.
            manager.beginTransaction()
                .add(R.id.web_fragment_container, WebFragment.newInstance(tag, viewModel.pendingUrl), tag)
                .add(R.id.tab_fragment_container, tab, TabFragment.getTag())
                .hide(tab)
                .add(R.id.function_fragment_container, menu, MenuFragment2.TAG)
                .hide(menu)
                .add(R.id.function_fragment_container, search, SearchFragment2.getTag())
                .hide(search)
                .commitNow()
        }
        // These casts need each panel class to extend BrowseBaseFragment.
        pages[MODE_TAB] = manager.findFragmentByTag(TabFragment.getTag()) as BrowseBaseFragment
        pages[MODE_MENU] = manager.findFragmentByTag(MenuFragment2.TAG) as BrowseBaseFragment
        pages[MODE_SEARCH] = manager.findFragmentByTag(SearchFragment2.getTag()) as BrowseBaseFragment

        searchBar.setOnClickListener { viewModel.setMenuMode(MODE_SEARCH) }
        bottomBar.setMenuClickListener(object : BrowseBottomBar2.MenuClickListener {
            override fun onBackClick() {
                // Back and forward do nothing when no web view is known yet or its history has no
                // step in that direction.
                val webView = viewModel.getWebView().value ?: return
                if (webView.canGoBack()) webView.goBack()
            }

            override fun onForwardClick() {
                val webView = viewModel.getWebView().value ?: return
                if (webView.canGoForward()) webView.goForward()
            }

            override fun onHomeClick() {
                viewModel.getWebView().value?.loadUrl(UrlProvider.HOME_URL)
            }

            override fun onTabClick() {
                viewModel.setMenuMode(MODE_TAB)
            }

            override fun onMenuClick() {
                viewModel.setMenuMode(MODE_MENU)
            }
        })
        bindFinder()
        observeViewModel()
        bindFillService()
    }

    private fun observeViewModel() {
        viewModel.menuMode.observe(this) { mode -> showPage(mode) }
        viewModel.tabBeans.observe(this) { tabs -> bottomBar.tvNum.text = tabs.size.toString() }
        viewModel.getWebView().observe(this) { updatePageState() }
        // The bar and title refresh on every state change; only state 2 can record a visit.
        viewModel.fillState.observe(this) { state ->
            updatePageState()
            // a finished page other than the home page is recorded unless no-trace mode is on
            if (state == 2 && viewModel.getWebView().value?.isHomePage == false && !BrowseSettings.getInstance().isScriptEnabled) {
                viewModel.addHistory()
            }
        }
        // Any non-empty value goes to loadUrl unchanged.
        viewModel.searchValue.observe(this) { value ->
            if (!value.isNullOrEmpty()) {
                viewModel.getWebView().value?.loadUrl(value)
            }
        }
        // Only an explicit false shows the warning; true and null do nothing.
        viewModel.verifyResult.observe(this) { clear ->
            if (clear == false) showPhishingWarning()
        }
        // progressVisible drives the find bar, and titleLive carries its match count text.
        viewModel.progressVisible.observe(this) { visible -> showFinder(visible == true) }
        viewModel.titleLive.observe(this) { matches -> finderMatches.text = matches }
    }

    private fun updatePageState() {
        val webView = viewModel.getWebView().value ?: return
        bottomBar.setBackEnable(webView.canGoBack())
        bottomBar.setForwardEnable(webView.canGoForward())
        // The home page shows an empty bar; other pages show their title, or their URL when the
        // title is null.
        searchBar.text = if (webView.isHomePage) "" else (webView.title ?: webView.url)
    }

    private fun showPage(mode: Int) {
        val manager = supportFragmentManager
        // A panel is shown only if it is hidden, so repeating a mode does not replay its enter
        // animation. Every other panel runs hideAnimated, which returns at once for one already
        // hidden.
        for ((pageMode, page) in pages) {
            if (pageMode == mode) {
                if (page.isHidden) manager.beginTransaction().show(page).commit()
            } else {
                page.hideAnimated(manager)
            }
        }
        // The keyboard stays up only for the search panel, where typing goes on.
        if (mode != MODE_SEARCH) {
            KeyboardUtils.hideSoftInputForActivity(this)
        }
    }

    private fun bindFinder() {
        finderInput.imeOptions = EditorInfo.IME_ACTION_SEARCH
        finderInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                viewModel.getWebView().value?.findAllAsync(s.toString().trim())
            }
        })
        findViewById<ImageButton>(R.id.imb_next_finder).setOnClickListener {
            viewModel.getWebView().value?.findNext(true)
        }
        findViewById<ImageButton>(R.id.imb_previous_finder).setOnClickListener {
            viewModel.getWebView().value?.findNext(false)
        }
        findViewById<ImageButton>(R.id.imb_close_finder).setOnClickListener {
            viewModel.setProgressVisible(false)
        }
    }

    private fun showFinder(visible: Boolean) {
        if (visible) {
            finderBar.visibility = View.VISIBLE
            finderInput.requestFocus()
            KeyboardUtils.showSoftInput(finderInput)
        } else if (finderBar.visibility == View.VISIBLE) {
            finderBar.visibility = View.GONE
            finderInput.setText("")
            finderMatches.text = ""
            viewModel.getWebView().value?.clearMatches()
            KeyboardUtils.hideSoftInput(finderInput)
        }
    }

    private fun showPhishingWarning() {
        AlertDialog.Builder(this)
            .setTitle(R.string.browse_title_warning)
            .setMessage(R.string.browse_tip_fishing_website)
            .setPositiveButton(R.string.browse_close_page) { _, _ ->
                viewModel.getWebView().value?.loadUrl(UrlProvider.HOME_URL)
            }
            .setNegativeButton(R.string.browse_ignore, null)
            .show()
    }

    /** Saved accounts come from WebFillService in the main process. */
    private fun bindFillService() {
        // Bound by explicit class name within this package; BIND_AUTO_CREATE creates the service
        // if it is not running.
        val intent = Intent().setClassName(packageName, FILL_SERVICE)
        fillServiceBound = bindService(intent, fillConnection, Context.BIND_AUTO_CREATE)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        for (page in pages.values) {
            // Only panels that implement BrowsePage take part. The first one found showing is
            // dismissed, and the press ends there.
            if (page is BrowsePage && page.isShowing()) {
                page.dismiss()
                return
            }
        }
        if (finderBar.visibility == View.VISIBLE) {
            viewModel.setProgressVisible(false)
            return
        }
        val webView = viewModel.getWebView().value
        if (webView != null && webView.canGoBack()) {
            webView.goBack()
            return
        }
        // Example: presses at 0 s and 1.5 s finish the activity, while presses 2.5 s apart each
        // show the hint again and restart the window.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            ToastUtils.show(R.string.browse_exit)
            lastBackPressTime = System.currentTimeMillis()
        } else {
            finish()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent in step with the latest launch. A null or empty url leaves the
        // current page as it is.
        setIntent(intent)
        val url = intent.getStringExtra("url")
        if (!url.isNullOrEmpty()) {
            viewModel.getWebView().value?.loadUrl(url)
        }
    }

    override fun onDestroy() {
        // Unbinding before super.onDestroy releases the connection while the activity is still
        // valid.
        if (fillServiceBound) {
            unbindService(fillConnection)
            fillServiceBound = false
        }
        super.onDestroy()
    }

    companion object launcher {
        /** No panel open. */
        const val MODE_NONE = 17
        const val MODE_MENU = 18
        const val MODE_TAB = 19
        const val MODE_SEARCH = 20
        private const val FILL_SERVICE = "com.cn.telbetec.denglu.ui.autofill.WebFillService"

        /** Opens the browser at [url], or at its home page when [url] is null or empty. */
        @JvmStatic
        fun launch(context: Context, url: String?) {
            val intent = Intent(context, BrowseActivity2::class.java)
            intent.putExtra("url", url)
            // A context that is not an activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
