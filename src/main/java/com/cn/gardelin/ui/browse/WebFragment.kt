/*
 * Hosts one browser tab as a WebView fragment and keeps an activity-scoped view model in step with
 * it. On creation it either restores WebView state and the tab tag from a saved bundle, or reads
 * the tag and URL from its arguments, loads the page and appends a tab entry to the view model's
 * tab list. A page-state listener then passes load stages, titles, favicons, SSL errors and safety
 * checks to the view model. Visibility changes mark the tab selected or unselected and give the
 * view model this WebView. Form-fill callbacks look up saved accounts for a domain and either fill
 * at once or let the user pick one first.
 */
package com.cn.gardelin.ui.browse

import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider

import cn.denglu1.app.aidl.WebFillInfo

import com.cn.zenlenix.app.BaseFragment2
import com.cn.zenlenix.dialog.MaterialBottomDialog
import com.cn.gardelin.R
import com.cn.gardelin.entity.TabBean
import com.cn.gardelin.widget.BrowseWebView

import dialog.DialogUtils
import app.favicon.FaviconCache
import kotlin.jvm.internal.Ref
import app.util2.WebViewUtils

class WebFragment : BaseFragment2(), BrowseWebView.WebFillListener {
    private lateinit var browseWebView: BrowseWebView
    private lateinit var viewModel: BrowseVM2
    private var tabTag: String? = null
    private var targetUrl: String? = null
    /**
     * True only when initView found a saved bundle; initData uses it to skip loading a page and
     * adding a new tab entry.
     */
    private var restored = false
    /**
     * Set once the account chooser is shown and cleared on its dismiss, so repeated fillForm
     * callbacks cannot stack dialogs.
     */
    private var choiceDialogShowing = false
    /**
     * Main-thread handler used to show the chooser dialog from fillForm.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun getLayoutId(): Int = R.layout.browse_fragment_web

    override fun initView(
        root: View,
        savedInstanceState: Bundle?
    ) {
        browseWebView =
            root.findViewById(R.id.browse_WebView)
        browseWebView.setWebFillListener(this)
        // The view model is scoped to the activity, so every WebFragment shares the same tab list,
        // current tag and active WebView.
        viewModel = ViewModelProvider(
            requireActivity()
        )[BrowseVM2::class.java]

        if (savedInstanceState != null) {
            restored = true
            browseWebView.restoreState(savedInstanceState)
            // Key must match the one written in onSaveInstanceState.
            tabTag = savedInstanceState.getString("mTag")
        } else {
            restored = false
            val args = arguments
            args?.let {
                // These keys are the ones written by newInstance.
                tabTag = it.getString("tag")
                targetUrl = it.getString("targetUrl")
            }
        }
        initData()
    }

    private fun initData() {
        if (restored) {
            val fragmentManager = requireActivity().supportFragmentManager
            // On restore, the active WebView is taken from the fragment registered under the view
            // model's current tag, which may be a different tab than this one.
            val targetFragment =
                fragmentManager.findFragmentByTag(viewModel.currentTag) as WebFragment
            viewModel.setWebView(targetFragment.getBrowseWebView())
        } else {
            // Marks this tab as the current one before any page events arrive.
            viewModel.currentTag = tabTag ?: ""
            val url = targetUrl
            // A null or empty target URL falls back to the bundled home page.
            if (url.isNullOrEmpty()) {
                browseWebView.loadUrl("file:///android_asset/home.html")
            } else {
                browseWebView.loadUrl(url)
            }
            val tabs = viewModel.tabBeans.value!!
            // The tab entry is built right after loadUrl with the WebView's url and title at that
            // moment; the title is replaced later in onTitleReceived. tabTag must be non-null
            // here, which newInstance guarantees.
            var tab = TabBean(browseWebView.url, browseWebView.title, tabTag!!, true)
            tabs.add(tab)
            // Sets the list again after mutating it in place, so observers of tabBeans are
            // notified.
            viewModel.setTabBeans(tabs)
            viewModel.setWebView(browseWebView)
        }

        setupListeners()
    }

    private fun setupListeners() {
        browseWebView.setDownloadListener(
            BrowseDownloadListener(
                requireActivity() as AppCompatActivity
            )
        )
        // Switches between a desktop user agent and the default one
        viewModel.adBlockEnabled.observe(this) { isAdWeb: Boolean ->
            if (isAdWeb) {
                // A true value switches to this fixed desktop string; reload applies the new user
                // agent to the current page.
                getBrowseWebView().settings.userAgentString =
                    "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/43.0.2357.134 Safari/537.36"
            } else {
                getBrowseWebView().settings.userAgentString =
                    WebSettings.getDefaultUserAgent(requireActivity())
            }
            getBrowseWebView().reload()
        }
        browseWebView.setOnPageStateChangeListener(object :
            BrowseWebView.PageStateListener {
            override fun onPageStarted2(
                view: WebView?,
                url: String?
            ) {
                // Each page event sets its own fill-state code: 3 on start, 2 on finish, 5 on SSL
                // error, 6 on load error, 1 on title, 4 on progress.
                viewModel.setFillState(3)

                // The bundled home page is neither safety-checked nor given a favicon; instead any
                // pending verification is cancelled.
                if ("file:///android_asset/home.html" != url) {
                    url?.let {
                        viewModel.verifySafety(it)
                        FaviconCache.getInstance(
                            this@WebFragment.requireContext()
                        ).fetchIcon(it)

                        // The icon is read right after the fetch is requested, so it may only be
                        // found when the page finishes and onPageFinished2 reads it again.
                        val bitmap =
                            FaviconCache.getInstance(
                                this@WebFragment.requireContext()
                            ).getIcon(it)
                        if (bitmap != null) {
                            setTabBitmap(
                                bitmap
                            )
                        }
                    }
                } else {
                    viewModel.cancelPendingVerify()
                }
            }

            override fun onPageFinished2(
                view: WebView?,
                url: String?
            ) {
                viewModel.setFillState(2)
                val bitmap =
                    FaviconCache.getInstance(
                        this@WebFragment.requireContext()
                    ).getIcon(url)
                if (bitmap != null) {
                    setTabBitmap(
                        bitmap
                    )
                }
            }

            override fun onSslError(
                handler: SslErrorHandler,
                error: SslError
            ) {
                viewModel.setFillState(5)
                // Falls back to the auth-failed text when the primary error matches none of the
                // cases below.
                var certErrorInfo = getString(R.string.browse_ssl_error_auth_failed)
                when (error.primaryError) {
                    SslError.SSL_DATE_INVALID -> certErrorInfo = getString(R.string.browse_ssl_error_date_invalid)
                    SslError.SSL_EXPIRED -> certErrorInfo = getString(R.string.browse_ssl_error_expired)
                    SslError.SSL_IDMISMATCH ->  certErrorInfo = getString(R.string.browse_ssl_error_id_miss_match)
                    SslError.SSL_INVALID -> certErrorInfo = getString(R.string.browse_ssl_error_invalid)
                    SslError.SSL_NOTYETVALID -> certErrorInfo = getString(R.string.browse_ssl_error_not_yet_valid)
                    SslError.SSL_UNTRUSTED -> certErrorInfo  = getString(R.string.browse_ssl_error_untrusted)
                }

                // The positive button, labelled to cancel the visit, calls handler.cancel(); the
                // negative one, labelled to continue, calls handler.proceed().
                MaterialBottomDialog()
                    .setTitleRes(R.string.browse_title_safe_warning)
                    .setContent(
                        String.format(
                            getString(R.string.browse_tip_safe_warning),
                            certErrorInfo
                        )
                    )
                    .setPositiveText(R.string.browse_cancel_visit)
                    .setNegativeText(R.string.browse_continue_visit)
                    .setConfirmListener { dialog: MaterialBottomDialog? -> handler.cancel() }
                    .setCancelListener { dialog: MaterialBottomDialog? -> handler.proceed() }
                    .show(this@WebFragment.requireActivity().supportFragmentManager, "HandleSslError")
            }

            override fun onLoadError(
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                viewModel.setFillState(6)
            }

            override fun onIconReceived(
                view: WebView?,
                icon: Bitmap?
            ) = Unit

            override fun onTitleReceived(
                view: WebView?,
                title: String?
            ) {
                viewModel.setFillState(1)
                // Updates the title on every entry whose tag matches this tab, then sets the list
                // again to notify observers.
                val tabBeans = viewModel.tabBeans.value!!
                for (bean in tabBeans) {
                    if (bean.tag == tabTag) {
                        bean.title = title
                    }
                }
                viewModel.setTabBeans(tabBeans)
            }

            override fun onProgress(
                view: WebView?,
                newProgress: Int
            ) {
                // The flag is true while loading and false only at exactly 100, so progress 40
                // gives true and 100 gives false.
                viewModel.isFromShortcut = newProgress != 100
                viewModel.setFillState(4)
            }
        })
        getBrowseWebView()
            .setFindListener { index: Int, total: Int, res: Boolean ->
                val newIndex = index + 1
                viewModel.titleLive.value = "$newIndex/$total"
            }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            // Nothing happens to the tab list when no entry has this tab's tag; only visibility
            // changes.
            if (viewModel.findTabByTag(
                    tabTag
                ) != null
            ) {
                val nowTabX = viewModel.findTabByTag(
                    tabTag
                )
                nowTabX!!.selected = false
                viewModel.setTabBeans(viewModel.tabBeans.value!!)
            }
            browseWebView.visibility = View.GONE
        } else {
            // Becoming visible makes this tab the current one and hands its WebView to the view
            // model, so later actions through the view model reach this page.
            viewModel.currentTag = tabTag ?: ""
            if (viewModel.findTabByTag(
                    tabTag
                ) != null
            ) {
                val nowTabX = viewModel.findTabByTag(
                    tabTag
                )
                nowTabX!!.selected = true
                viewModel.setTabBeans(viewModel.tabBeans.value!!)
            }
            viewModel.setWebView(browseWebView)
            browseWebView.visibility = View.VISIBLE
        }
    }

    private fun getBrowseWebView(): BrowseWebView = browseWebView

    override fun onPause() {
        super.onPause()
        // Pauses the WebView along with the fragment; onResume resumes it.
        browseWebView.onPause()
    }

    override fun onResume() {
        super.onResume()
        browseWebView.onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The WebView is torn down with the view; onSaveInstanceState must run before this for
        // restoreState to work.
        WebViewUtils.destroy(browseWebView)
    }

    private fun setTabBitmap(bitmap: Bitmap) {
        val tabBeans = viewModel.tabBeans
        val beans = tabBeans.value!!
        // Only the first entry with this tab's tag gets the icon.
        for (bean in beans) {
            if (bean.tag == tabTag) {
                bean.icon = bitmap
                break
            }
        }
        tabBeans.value = beans
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        browseWebView.saveState(outState)
        // Saved under the key that initView reads on restore.
        outState.putString("mTag", tabTag)
    }

    override fun fillForm(usernameId: String, passwordId: String, domain: String) {
        if (choiceDialogShowing) {
            return
        }

        val items = viewModel.loadWebFillInfos(domain)
        // Null or empty results leave the form alone.
        if (items.isNullOrEmpty()) return

        // With several saved accounts the user picks one by username; with exactly one it is
        // filled at once.
        if (items.size > 1) {
            val choiceNameItems = ArrayList<String>()
            items.forEach { item -> choiceNameItems.add(item.username) }
            mainHandler.post { showAccountChooser(this, choiceNameItems, usernameId, passwordId, items) }
        } else {
            fillCredentials(usernameId, passwordId, items[0])
        }
    }

    private fun showAccountChooser(
        fragment: WebFragment,
        choiceNameItems: ArrayList<String>,
        usernameId: String,
        passwordId: String,
        list: List<WebFillInfo>
    ) {
        // The holder starts at 0, matching the preselected first item, so pressing OK without
        // touching the list fills the first account.
        val choiceIndex = Ref.IntRef()
        DialogUtils.builder(fragment.requireActivity()).setTitle(R.string.browse_title_choice_fill_account)
            .setSingleChoiceItems(choiceNameItems.toTypedArray(), 0) { di, i ->
                choiceIndex.element = i
            }
            .setPositiveButton(android.R.string.ok) { di, i ->
                fragment.fillCredentials(usernameId, passwordId, list[choiceIndex.element])
                di.dismiss()
            }
            .setNegativeButton(android.R.string.cancel) { n, i -> n.dismiss() }
            .setCancelable(false)
            .setOnDismissListener { n -> fragment.choiceDialogShowing = false }
            .show()
        // Set after show() returns; the dismiss listener resets it on both OK and Cancel, since
        // each button dismisses the dialog.
        fragment.choiceDialogShowing = true
    }

    private fun fillCredentials(usernameId: String, passwordId: String, item: WebFillInfo) {
        // The WebView builds a script from the two field ids and the chosen account, then runs it
        // in the page.
        val jsParam = browseWebView.buildFillScript(usernameId, passwordId, item)
        browseWebView.tryFillForm(jsParam)
    }

    companion object {
        /**
         * The tag identifies this tab's entry in the shared tab list; a null targetUrl opens the
         * home page.
         */
        fun newInstance(tag: String, targetUrl: String?): WebFragment {
            val fragment = WebFragment()
            val bundle = Bundle()
            bundle.putString("tag", tag)
            bundle.putString("targetUrl", targetUrl)
            fragment.arguments = bundle
            return fragment
        }
    }

}
