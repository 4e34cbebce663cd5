/*
 * Hosts the invite activity's web page in a PageWebView under a translucent toolbar whose menu can
 * reload the page. initView builds the URL from the passed InviteActivityInfo plus the current
 * user's uid and registers JsShareBridge as window.android. It then loads the page, showing a
 * loading dialog until progress reaches 100. The page calls onJsShareButtonClick with an invite
 * code, which opens a menu of share channels and dispatches the chosen index to the clipboard,
 * WeChat, the system share sheet or a share dialog. Back presses ask for confirmation before the
 * activity closes.
 */
package com.cn.telbetec.denglu.ui.invite

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.webkit.JavascriptInterface
import com.cn.zenlenix.app.BaseActivity2
import com.cn.zenlenix.dialog.ContextMenuDialog
import com.cn.zenlenix.utils.SystemUiUtils
import com.cn.zenlenix.widget.ToolbarHelper
import com.cn.gardelin.widget.PageWebView
import com.cn.telbetec.denglu.R
import com.cn.telbetec.denglu.entity.InviteActivityInfo
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import dialog.DialogUtils
import invite.ShareContentProvider
import app.backup.ShareUtils
import app.database2.DataCenter
import app.util.ClipboardUtils

/**
 * 邀请活动H5窗口
 */
class InviteWebAT : BaseActivity2() {
    private lateinit var mPageWebView: PageWebView
    private var progressDialog: Dialog? = null
    /**
     * Used only to delay dismissing the loading dialog; a no-argument Handler is bound to the
     * looper of the thread that creates the activity.
     */
    private val handler = Handler()
    /**
     * Assigned in initView; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var loadUrl: String

    override fun getLayoutId(): Int {
        return R.layout.activity_web_invite
    }

    override fun createToolbarHelper(): ToolbarHelper {
        // The web view is looked up here because the menu handler below uses it, and this runs
        // before initView.
        mPageWebView = findViewById(R.id.webView_web)
        return ToolbarHelper.Builder()
            .setFlatten(true)
            .setIconColor(Color.WHITE)
            .setNavigationIcon(R.drawable.ic_cancel)
            .setBackgroundColor(Color.parseColor("#18000000"))
            .setStyle(0)
            .setMenu(R.menu.invite_web_menu) {
                // Returning true marks the refresh item as handled; any other item returns false
                // and is left to default handling.
                when (it.itemId) {
                    R.id.menu_refresh -> {
                        mPageWebView.webView.reload()
                        true
                    }

                    else -> false
                }
            }
            .build()
    }

    override fun initView(savedInstanceState: Bundle?) {
        SystemUiUtils.setSystemUiMode(this, 0)
        binding.lock()
        val inviteInfo = intent.getParcelableExtra<InviteActivityInfo>(KEY_INFO)
            ?: throw IllegalArgumentException("Lack necessary parameter, InviteActivityInfo is null")
        // The uid is appended as a query parameter, for example a url ending in /invite with uid
        // 42 gives /invite?userId=42.
        loadUrl = inviteInfo.url + "?userId=" + DataCenter.getUser().uid

        toolbarHelper.setTitle(inviteInfo.title)

        // The bridge is registered before loadUrl, so the first page's scripts find window.android.
        mPageWebView.webView.addJavascriptInterface(JsShareBridge(), "android")
        mPageWebView.webView.loadUrl(loadUrl)
        // show a loading dialog while the page loads, dismiss it shortly after completion
        mPageWebView.setProgressListener {
            // At 100 the dismissal waits 500 ms. Any lower progress creates the loading dialog
            // only if none exists yet, so repeated progress updates reuse a single dialog.
            if (it == 100) {
                handler.postDelayed({
                    if (progressDialog != null) {
                        progressDialog!!.dismiss()
                    }
                }, 500L)
            } else {
                if (progressDialog == null) {
                    progressDialog = DialogUtils.createLoadingDialog(this, R.string.loading_text)
                }
            }
        }
    }

    override fun onBackPressed() {
        // The dialog cannot be cancelled, so the user must choose a button; only the positive
        // button runs the superclass back handling that closes the activity.
        DialogUtils.builder(this)
            .setCancelable(false)
            .setTitle(R.string.app_name_v2)
            .setMessage(R.string.close_in_panel)
            .setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.dismiss() }
            .setPositiveButton(R.string.close) { _, _ -> super.onBackPressed() }
            .show()
    }

    /**
     * Declared inner so its methods can reach the activity's strings, its fragment manager and
     * manageDialog.
     */
    inner class JsShareBridge {
        private val wxApi: IWXAPI =
            WXAPIFactory.createWXAPI(applicationContext, "YOUR_WX_APP_ID")

        /**
         * Only methods carrying this annotation can be called from the page's JavaScript.
         */
        @JavascriptInterface
        fun onJsShareButtonClick(inviteCode: String) {
            ContextMenuDialog()
                .setMenuTitles(ShareContentProvider.getShareChannels())
                .setOnItemClickListener {
                    // title holds the invite URL built from the code, and content combines the
                    // code and that URL into the message used by the copy and system share
                    // channels.
                    val title = ShareContentProvider.buildInviteUrl(inviteCode)
                    val content = ShareContentProvider.buildInviteMessage(inviteCode, title)
                    // The indices must match the order of ShareContentProvider.getShareChannels(): 0
                    // copy, 1 WeChat, 2 system share sheet, 3 share dialog.
                    when (it) {
                        0 -> {
                            ClipboardUtils.copy(content, getString(R.string.already_copy_invite_content))
                        }

                        1 -> {
                            // WeChat receives the invite URL as a web page link with fixed title
                            // and description text, not the content message.
                            ShareUtils.shareWebPageToWechat(applicationContext, wxApi, title, "填写邀请码注册，一起赚积分", "简洁易用的账号密码管理器")
                        }

                        2 -> {
                            ShareUtils.shareText(this@InviteWebAT, content, getString(R.string.share_invite_info))
                        }

                        3 -> {
                            // This channel builds its dialog from title and resource strings
                            // rather than from content.
                            manageDialog(ShareUtils.createShareDialog(
                                this@InviteWebAT,
                                title,
                                getString(R.string.error_info_share_title),
                                getString(R.string.invite_dialog_content_template)
                            ))
                        }
                    }
                }.show(supportFragmentManager, "ShareDialog")
        }
    }

    companion object WebLauncher {
        /**
         * Same key as the one read in initView; callers must go through launch so that the extra
         * is present.
         */
        private const val KEY_INFO = "InviteActivityInfo"

        fun launch(context: Activity, info: InviteActivityInfo) {
            val intent = Intent(context, InviteWebAT::class.java)
            intent.putExtra(KEY_INFO, info)
            context.startActivity(intent)
        }
    }
}
