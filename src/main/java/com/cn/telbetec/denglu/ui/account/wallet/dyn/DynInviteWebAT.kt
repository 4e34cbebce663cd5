/*
 * Shows a campaign web page in a WebView and gives its script the exchange address and, for pages
 * on the campaign's host, the signed-in user's id and token. start passes the address and
 * InviteActivityInfo as Intent extras; initView reads them, sets the title, registers the bridge
 * as "android" and loads the campaign URL. A loading dialog is created while progress is below 100
 * and dismissed half a second after it reaches 100. The bridge's host check compares against
 * loadUrl, which initView sets before the page loads.
 */
package com.cn.telbetec.denglu.ui.account.wallet.dyn

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.webkit.JavascriptInterface
import androidx.appcompat.app.AlertDialog
import com.cn.zenlenix.app.BaseActivity2
import com.cn.zenlenix.utils.SystemUiUtils
import com.cn.zenlenix.widget.ToolbarHelper
import com.cn.gardelin.widget.PageWebView
import com.cn.telbetec.denglu.R
import com.cn.telbetec.denglu.entity.InviteActivityInfo
import dialog.DialogUtils
import app.database2.DataCenter
import java.util.concurrent.FutureTask

class DynInviteWebAT : BaseActivity2() {
    private lateinit var mPageWebView: PageWebView

    private lateinit var loadUrl: String
    private lateinit var exchangeAddress: String
    private val handler = Handler()

    private var progressDialog: AlertDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_dyn_invite_web
    }

    override fun createToolbarHelper(): ToolbarHelper {
        // Assigned here so that both the refresh menu action and initView can use the same
        // WebView.
        mPageWebView = findViewById(R.id.webView_web)
        return ToolbarHelper.Builder()
                .setFlatten(true)
                .setIconColor(Color.WHITE)
                .setNavigationIcon(R.drawable.ic_back)
                .setBackgroundColor(Color.parseColor("#18000000"))
                .setStyle(0)
                .setMenu(R.menu.toolbar_dyn_invite) { item ->
                    if (item.itemId == R.id.menu_dyn_invite_refresh) {
                        mPageWebView.webView.reload()
                        return@setMenu true
                    }
                    return@setMenu false
                }
                .build()
    }

    override fun configureWindow() {
        addUiFlags(UiConfig.AUTO_RESIZE)
    }

    override fun initView(savedInstanceState: Bundle?) {
        SystemUiUtils.setSystemUiMode(this, 0)

        // 获取参数
        binding.lock()
        // Both extras are required; if either is missing, an exception is thrown and the activity
        // cannot open.
        exchangeAddress = intent.getStringExtra("address")
            ?: throw IllegalArgumentException("Lack necessary parameter, address is null")

        val dynActivityInfo = intent.getParcelableExtra<InviteActivityInfo>("activityInfo")
            ?: throw IllegalArgumentException("dynActivityInfo can not be null")

        loadUrl = dynActivityInfo.url

        // A null or empty campaign title falls back to the loading title string.
        if (dynActivityInfo.title.isNullOrEmpty()) {
            toolbarHelper.setTitle(getString(R.string.dyn_invite_page_loading_title))
        } else {
            toolbarHelper.setTitle(dynActivityInfo.title)
        }

        // Registered before loadUrl, so the first page's scripts can already reach window.android.
        mPageWebView.webView.addJavascriptInterface(JsBridge(), "android")
        mPageWebView.webView.loadUrl(loadUrl)
        mPageWebView.setProgressListener { progress ->
            if (progress == 100) {
                // Waits 500 ms after the page reaches 100 before hiding the dialog.
                handler.postDelayed({ dismissProgress() }, 500L)
            } else {
                // The dialog is created at most once; the field is never reset, so later loads do
                // not create another one.
                if (progressDialog == null) {
                    progressDialog = DialogUtils.createLoadingDialog(this@DynInviteWebAT, R.string.dyn_loading) as AlertDialog
                }
            }
        }
    }

    private fun dismissProgress() {
        progressDialog?.dismiss()
    }

    companion object {

        fun start(
            context: Activity,
            address: String,
            activityInfo: InviteActivityInfo
        ) {
            val intent = Intent(context, DynInviteWebAT::class.java)
            intent.putExtra("address", address)
            intent.putExtra("activityInfo", activityInfo)
            context.startActivity(intent)
        }
    }

    /**
     * JS方法
     */
    inner class JsBridge {

        /**
         * Whether the calling page is on the campaign's host. The bridge runs on the page's script
         * thread, so the page address is read on the main thread.
         */
        private fun isCampaignPage(): Boolean {
            // WebView.getUrl must run on the UI thread, so the read is queued there and get()
            // blocks the bridge thread until it finishes.
            val pageUrl = FutureTask { mPageWebView.webView.url }
            runOnUiThread(pageUrl)
            val host = Uri.parse(pageUrl.get() ?: "").host
            return host != null && host == Uri.parse(loadUrl).host
        }

        /**
         * 获取交易所地址
         */
        @JavascriptInterface
        fun onJsGetExchangeAddress(): String {
            return exchangeAddress
        }

        /**
         * 获取当前用户登录账户id
         */
        @JavascriptInterface
        fun onJsGetUserId(): String {
            // Pages on any other host get an empty string instead of the user id; the token getter
            // below does the same.
            return if (isCampaignPage()) DataCenter.getUser().uid else ""
        }

        /**
         * 获取当前用户登录账户token
         */
        @JavascriptInterface
        fun onJsGetUserToken(): String {
            return if (isCampaignPage()) DataCenter.getUser().token else ""
        }
    }
}
