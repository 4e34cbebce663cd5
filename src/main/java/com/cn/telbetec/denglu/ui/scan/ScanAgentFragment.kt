/*
 * Turns a scanned QR code into the app action it describes. The fragment is added without a
 * container through newInstance, and a caller then invokes startScan. That may first show a
 * one-time camera explanation, then runs the AndPermission request, and once access is granted
 * opens ScanQrActivity through scanLauncher. The scanned text goes to the caller's
 * ScanResultCallback if one was passed; otherwise handleScanContent tries formats in order: digits
 * only, JSON with name and origin, ScanResult, encrypted LoginAccountQR, NulsTransfer, NulsApiQR,
 * then a plain text menu dialog. The view models fetched in onAttach back the network and database
 * steps, and each Rx subscription is registered with addDisposable.
 */
package com.cn.telbetec.denglu.ui.scan

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.MainThread
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cn.zenlenix.app.BaseFragment2
import com.cn.zenlenix.config.AppKVs
import com.cn.zenlenix.dialog.ContextMenuDialog
import com.cn.zenlenix.widget.DividerItemDecoration
import com.cn.telbetec.denglu.R
import com.cn.telbetec.denglu.entity.LoginAccountQR
import com.cn.telbetec.denglu.entity.NulsApiQR
import com.cn.telbetec.denglu.entity.NulsSignHex
import com.cn.telbetec.denglu.entity.NulsTransfer
import com.cn.telbetec.denglu.entity.ScanDetail
import com.cn.telbetec.denglu.entity.ScanResult
import com.cn.telbetec.denglu.ui.account.login.EditAccountLoginAT
import com.cn.telbetec.denglu.ui.account.wallet.nuls.NulsLoginConfirmAT
import com.cn.telbetec.denglu.ui.account.wallet.nuls.NulsSignatureAT
import com.cn.telbetec.denglu.ui.account.wallet.nuls.NulsTransactionAT
import com.cn.telbetec.denglu.ui.main.PluginViewModel
import com.cn.telbetec.denglu.ui.main.fragment.AccountListViewModel
import com.cn.telbetec.denglu.ui.privacy.DemoForLeakInfoAT
import com.cn.telbetec.denglu.ui.privacy.PrivacyAuthAT
import com.cn.telbetec.denglu.ui.push.UPushManager
import com.google.gson.Gson
import com.king.zxing.CameraScan
import com.yanzhenjie.permission.AndPermission
import app.api.GatewayRpcService
import app.backup.CryptoUtils
import com.cn.gardelin.ui.browse.BrowseActivity2
import app.database2.DataCenter
import dialog.DialogUtils
import io.reactivex.Observable
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import observer.ApiObserver
import rx.ErrorConsumer3
import org.json.JSONException
import org.json.JSONObject
import permission.PermissionUtils
import app.util.ClipboardUtils
import app.util.LogUtils
import app.util.ToastUtils
import app.util.ValidateUtils

class ScanAgentFragment : BaseFragment2() {

    companion object {
        private const val TAG = "ScanAgentFragment"

        /**
         * Adds a new instance under TAG with no container, so it has no view of its own. commit()
         * is asynchronous, so the fragment attaches only when the transaction runs. onAttach must
         * have run before the handlers below dereference the view models.
         */
        @JvmStatic
        fun newInstance(fragmentManager: FragmentManager): ScanAgentFragment {
            return ScanAgentFragment().also { fragment ->
                fragmentManager.beginTransaction()
                    .add(fragment, TAG)
                    .commit()
            }
        }
    }

    /**
     * Both view models are scoped to the host activity in onAttach and stay null until then; the
     * !! uses below assume the fragment is attached.
     */
    private var scanDetailViewModel: PluginViewModel? = null
    private var accountViewModel: AccountListViewModel? = null
    /**
     * Replaced on every startScan call, so passing null switches result handling back to
     * handleScanContent.
     */
    private var resultCallback: ScanResultCallback? = null
    private val gson = Gson()

    /**
     * Receives the return from the settings screen opened by showSettingDialog. The result itself
     * is ignored; the camera permission is checked anew and the scanner opens only if it is now
     * granted.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { r ->
        LogUtils.logWithTag(TAG, "forATResultSetPermission")
        if (AndPermission.hasPermissions(this, Manifest.permission.CAMERA)) {
            launchScanner()
        } else {
            ToastUtils.show(R.string.permission_denied)
        }
    }
    /**
     * Both launchers are registered as field initializers, because the Activity Result API needs
     * registration before the fragment reaches STARTED. A cancelled scan or a missing intent is
     * dropped silently.
     */
    private val scanLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { r ->
        if (r.data == null || r.resultCode != Activity.RESULT_OK) return@registerForActivityResult

        val result = CameraScan.parseScanResult(r.data)
        if (result.isNullOrEmpty()) {
            ToastUtils.show("扫码结果为空！")
            return@registerForActivityResult
        }

        // Copied to a local so that the null check and the call see the same value.
        val callback = resultCallback
        if (callback != null) {
            callback.onScanned(result)
        } else {
            handleScanContent(result)
        }
    }


    /**
     * toRequest decides whether the explanation dialog may appear. With true, the dialog shows
     * until the user has confirmed it once, a fact persisted in AppKVs; with false, the code goes
     * straight to the system request.
     */
    fun startScan(toRequest: Boolean, callback: ScanResultCallback?) {
        this.resultCallback = callback
        if (toRequest) {
            if (AppKVs.getInstance().isCameraPermissionExplained()) {
                requestCameraPermission()
            } else {
                DialogUtils.showConfirm(requireActivity(), R.string.tip_camera_permission_info) { dialog, _ ->
                    dialog.dismiss()
                    // The flag is set only inside this confirm callback, so the explanation keeps
                    // appearing until the user confirms it.
                    AppKVs.getInstance().setCameraPermissionExplained(true)
                    requestCameraPermission()
                }
            }
        } else {
            requestCameraPermission()
        }
    }

    /**
     * On denial, the settings dialog gets permissionLauncher, so coming back from the settings
     * screen re-checks the permission and can still open the scanner.
     */
    private fun requestCameraPermission() {
        AndPermission.with(this)
            .runtime()
            .permission(Manifest.permission.CAMERA)
            .rationale(PermissionUtils.DefaultRationale())
            .onGranted { launchScanner() }
            .onDenied { PermissionUtils.showSettingDialog(this, it, permissionLauncher) }
            .start()
    }

    private fun launchScanner() {
        scanLauncher.launch(Intent(requireActivity(), ScanQrActivity::class.java))
        // Runs right after launch, so the scanner enters with anim_edit_show and the current
        // screen has no exit animation.
        requireActivity().overridePendingTransition(R.anim.anim_edit_show, 0)
    }

    @MainThread
    private fun handleScanContent(content: String) {
        // A digits-only payload, e.g. "123456", is only shown as text. isDigitsOnly is also true
        // for an empty string, but scanLauncher filters that out first.
        if (TextUtils.isDigitsOnly(content)) {
            showScanResultDialog(content)
        } else if (content.contains("name") && content.contains("origin")) {
            // The substring test is only a cheap prefilter. If the text is not a JSON object or
            // lacks either key, the exception is printed and no other format is tried.
            try {
                val json = JSONObject(content)
                val name = json.getString("name")
                val origin = json.getString("origin")
                DemoForLeakInfoAT.start(requireActivity(), name, origin)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        } else {
            // Try each known QR format in turn, falling back to a plain text dialog
            try {
                LogUtils.logWithTag(TAG, content)
                // An exception from parsing or from converting version to Int moves on to the
                // encrypted login format. A parsed payload whose version is not 105 shows a dialog
                // and stops here instead of falling through.
                val scanResult = ScanResult.parse(content)
                if (!checkPluginVersion(scanResult.version.toInt())) {
                    handleScanResult(scanResult)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                try {
                    // The whole text is decrypted before Gson reads it, so a plain JSON login
                    // payload fails here and moves on.
                    val qrC = CryptoUtils.decrypt(content)
                    val loginAccountQR = gson.fromJson(qrC, LoginAccountQR::class.java)
                    if (!checkPluginVersion(loginAccountQR.version.toInt())) {
                        handleLoginAccountQr(loginAccountQR)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Gson does not check required fields, so isComplete is what decides; an
                    // incomplete transfer is passed on to the next format.
                    try {
                        val transferQR = gson.fromJson(content, NulsTransfer::class.java)
                        if (transferQR.isComplete) {
                            handleNulsTransfer(transferQR)
                        } else {
                            // error() throws IllegalStateException, which the catch below treats
                            // like any parse failure.
                            error("not a NULS transfer")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        try {
                            // Last structured attempt: an object whose hasData() is false, or a
                            // parse failure, falls back to showScanResultDialog.
                            gson.fromJson(content, NulsApiQR::class.java).apply {
                                if (hasData()) handleNulsApiQr(this)
                                else showScanResultDialog(content)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            showScanResultDialog(content)
                        }
                    }
                }
            }
        }
    }

    private fun handleLoginAccountQr(qr: LoginAccountQR) {
        accountViewModel!!.addLoginQr(qr)
            .subscribe({
                // The view model reports a status code. 1 shows the import-success message, -1 the
                // expired message and -2 the type-mismatch message; any other value shows nothing.
                when (it) {
                    1 -> ToastUtils.showLong(R.string.message_import_login_success)
                    -1 -> ToastUtils.showLong(R.string.message_login_account_expired)
                    -2 -> ToastUtils.show(R.string.message_account_type_match_fail)
                }
            }, ErrorConsumer3())
            .also { addDisposable(it) }
    }


    /**
     * Checks on the io thread whether a NULS wallet account exists, then decides on the main
     * thread. The chain stops with the set-API tip if there is none, or opens NulsLoginConfirmAT
     * when c.get is null. Only when both checks pass does it fetch the sign hex for c.url and
     * c.get on io and open NulsSignatureAT with it.
     */
    private fun handleNulsApiQr(c: NulsApiQR) {
        //1. 校验是否设置api
        Observable.just(c)
            .map {
                DataCenter.getWalletAccountDao().hasNulsAccount()
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .filter {
                if (!it) {
                    DialogUtils.showMessage(requireActivity(), R.string.tip_plz_latelyset_nuls_api)
                    return@filter false
                }
                // Returning false ends the chain before flatMap, so the login-confirm path never
                // makes the gateway request.
                if (c.get == null) {
                    NulsLoginConfirmAT.start(requireActivity(), c)
                    return@filter false
                }
                true
            }
            .observeOn(Schedulers.io())
            .flatMap {
                // The gateway's Flowable is bridged into this Observable chain with a buffering
                // strategy.
                Observable.fromPublisher(GatewayRpcService.getInstance().getSignHex(c.url, c.get).toFlowable(BackpressureStrategy.BUFFER))
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : ApiObserver<NulsSignHex>(requireActivity(), 2131886798) {
                override fun onSuccess(nsh: NulsSignHex) {
                    NulsSignatureAT.start(requireActivity(), nsh, c)
                }
            })
            .also {
                addDisposable(it)
            }
    }

    /**
     * Runs the same account check as handleNulsApiQr but makes no network call. An existing
     * account opens NulsTransactionAT with a null third argument; otherwise the set-API tip is
     * shown.
     */
    private fun handleNulsTransfer(j: NulsTransfer) {
        Observable.just(j)
            .map {
                DataCenter.getWalletAccountDao().hasNulsAccount()
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : ApiObserver<Boolean>(requireActivity(), 2131886798) {
                override fun onSuccess(value: Boolean) {
                    if (value) {
                        NulsTransactionAT.start(requireActivity(), j, null)
                    } else {
                        DialogUtils.showMessage(requireActivity(), R.string.tip_plz_latelyset_nuls_api)
                    }
                }
            })
            .also {
                addDisposable(it)
            }
    }

    private fun handleScanResult(result: ScanResult) {
        // Routing by type: "extension" opens PluginStateActivity with the token. "open" with
        // operate stu_info or id_info opens PrivacyAuthAT with 0 or 1. Every other combination
        // fetches the ScanDetail and hands it to showScanDetail.
        when (result.type) {
            "extension" -> PluginStateActivity.start(requireActivity(), true, result.token)
            "open" -> {
                when (result.operate) {
                    "stu_info" -> PrivacyAuthAT.start(requireActivity(), result, 0)
                    "id_info" -> PrivacyAuthAT.start(requireActivity(), result, 1)
                    else -> scanDetailViewModel!!.fetchScanDetail(result)
                        .subscribeWith(object : ApiObserver<ScanDetail>(requireActivity(), 2131886798) {
                            override fun onSuccess(t: ScanDetail) {
                                showScanDetail(t)
                            }
                        })
                        .also {
                            addDisposable(it)
                        }
                }
            }
            else -> scanDetailViewModel!!.fetchScanDetail(result)
                .subscribeWith(object : ApiObserver<ScanDetail>(requireActivity(), 2131886798) {
                    override fun onSuccess(t: ScanDetail) {
                        showScanDetail(t)
                    }
                })
                .also {
                    addDisposable(it)
                }
        }
    }

    /**
     * Only these two literal prefixes match; the same sites under another scheme or host do not.
     */
    private fun isWeixinUrl(url: String): Boolean {
        return url.startsWith("http://weixin.qq.com/") || url.startsWith("https://u.wechat.com/")
    }

    private fun checkPluginVersion(pluginVersion: Int): Boolean {
        // Returns true when the payload is rejected, and callers then stop. Only 105 passes; e.g.
        // 104 shows the plugin-too-old tip and 106 the app-too-old tip.
        return if (pluginVersion == 105) false else {
            DialogUtils.showMessage(requireActivity(), if (pluginVersion < 105) {
                R.string.tip_plugin_version_low
            } else {
                R.string.tip_app_version_low
            })
            true
        }
    }

    /**
     * Builds a non-cancelable menu dialog titled with the raw text. Every menu entry, close
     * included, dismisses it, since that is the way out of a non-cancelable dialog.
     */
    private fun showScanResultDialog(result: String) {
        // Inflated with a null parent because the dialog supplies its own window.
        val contentView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_context_menu, null)
        contentView.findViewById<TextView>(R.id.tv_title).text = result

        val recyclerView = contentView.findViewById<RecyclerView>(R.id.rv_content)
        val layoutManager = LinearLayoutManager(requireContext())
        recyclerView.layoutManager = layoutManager
        val decoration = DividerItemDecoration(requireContext(), layoutManager.orientation)
        // A 1x1 rectangle filled with the divider color draws a one-pixel line between menu rows.
        decoration.setDivider(
            GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                setSize(1, 1)
                setColor(ContextCompat.getColor(requireContext(), R.color.divider))
            }
        )
        recyclerView.addItemDecoration(decoration)
        recyclerView.overScrollMode = View.OVER_SCROLL_NEVER

        val builder = DialogUtils.builder(requireActivity())
            .setCancelable(false)
            .setView(contentView)
            .show()
        // Set after show(), when the window exists; e.g. a 1080 px wide screen gives a dialog 810
        // px wide.
        builder.window?.setLayout((resources.displayMetrics.widthPixels * 0.75F).toInt(), android.view.ViewGroup.LayoutParams.WRAP_CONTENT)

        // The four-item menu with open-URL and safety-check entries appears only when
        // isChineseText accepts the text and it has neither WeChat prefix. Otherwise only copy and
        // close are offered.
        if (ValidateUtils.isChineseText(result) && !isWeixinUrl(result)) {
            ContextMenuDialog.MenuAdapter(arrayOf(getString(R.string.action_open_url), getString(R.string.website_safe_check), getString(R.string.action_copy), getString(R.string.close)), true).apply {
                recyclerView.adapter = this
                // Positions follow the array order above, so reordering the labels requires
                // updating these indexes.
                setOnItemClickListener { _, pos ->
                    when (pos) {
                        0 -> {
                            BrowseActivity2.launcher.launch(requireActivity(), result)
                            builder.dismiss()
                        }
                        1 -> {
                            AXSActivity.start(requireActivity(), result)
                            builder.dismiss()
                        }
                        2 -> {
                            ClipboardUtils.copy(result, getString(R.string.app_name))
                            builder.dismiss()
                        }
                        3 -> builder.dismiss()
                    }
                }
            }
        } else {
            ContextMenuDialog.MenuAdapter(arrayOf(getString(R.string.action_copy), getString(R.string.close)), true).apply {
                recyclerView.adapter = this
                setOnItemClickListener { _, pos ->
                    when (pos) {
                        0 -> {
                            ClipboardUtils.copy(result, getString(R.string.app_name))
                            builder.dismiss()
                        }
                        1 -> builder.dismiss()
                    }
                }
            }
        }
        // A transparent window background lets the inflated layout's own background show instead
        // of the default dialog frame.
        builder.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Scoped to requireActivity(), so these instances are shared with the host activity and
        // any fragment that asks for the same classes there.
        scanDetailViewModel = ViewModelProvider(requireActivity())[PluginViewModel::class.java]
        accountViewModel = ViewModelProvider(requireActivity())[AccountListViewModel::class.java]
    }

    @MainThread
    fun showScanDetail(scanDetail: ScanDetail) {
        // Routing by operate: "login" checks isMatched, "register" opens registration directly,
        // and "change_psw" needs a matched account. Any other operate value does nothing.
        when (scanDetail.operate) {
            "login" -> {
                if (scanDetail.isMatched) {
                    LoginConfirmActivity.start(requireActivity(), scanDetail)
                } else {
                    // For an unmatched "open" scan, registration is offered. Otherwise the user is
                    // offered to match the title and url to an existing account.
                    if (scanDetail.scanType == "open") {
                        DialogUtils.showConfirmDialog(requireActivity(), R.string.tip_no_registered, R.string.text_go) { dialog, _ ->
                            dialog.dismiss()
                            ScanRegisterActivity.start(requireActivity(), scanDetail)
                        }
                    } else {
                        DialogUtils.showConfirmDialog(requireActivity(), R.string.tip_no_matched, R.string.text_to_matching) { dialog, _ ->
                            dialog.dismiss()
                            EditAccountLoginAT.startWithScan(requireActivity(), scanDetail.title to scanDetail.url)
                        }
                    }
                    // Runs right after the confirm dialog is shown, not after the user acts on it,
                    // and only on the unmatched login path.
                    UPushManager.cancelNotification(requireContext())
                }

            }
            "register" -> ScanRegisterActivity.start(requireActivity(), scanDetail)
            "change_psw" -> {
                if (scanDetail.isMatched) {
                    ScanChangePswActivity.start(requireActivity(), scanDetail)
                } else {
                    ToastUtils.showLong(R.string.tip_the_account_does_not_exit)
                }
            }
        }
    }

    /**
     * Passing an implementation to startScan hands the raw scanned text to the caller and bypasses
     * all parsing in handleScanContent.
     */
    interface ScanResultCallback {

        fun onScanned(value: String)
    }

}
