/*
 * Screen that shows whether a hardware item is bound and lets the user bind, unbind, sync, reset
 * or open a guide. initView finds the views, wires the buttons, observes ThingPanelVM's LiveData
 * for loading, bound state, the bound item, the unbind outcome and errors, and then asks the view
 * model to load. Actions go to ThingActionAT with a number, and results with request code 273 come
 * back to onActivityResult, which updates the views or reloads through the view model.
 * NfcForegroundBinder follows the activity lifecycle and reports missing or disabled NFC through
 * callbacks. Its isNfcReady flag decides whether updateBindViews swaps the bind and unbind
 * buttons.
 */
package com.cn.telbetec.denglu.ui.thing

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.app.Dialog
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Barrier
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.lifecycle.ViewModelProvider

import com.cn.zenlenix.app.BaseActivity2
import com.cn.zenlenix.utils.SystemUiUtils
import com.cn.zenlenix.widget.ToolbarHelper
import com.cn.gardelin.ui.browse.WebPageActivity
import com.cn.telbetec.denglu.R
import com.cn.telbetec.denglu.ui.main.IRefreshReceiver
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar

import dialog.DialogUtils
import rx.ErrorConsumer3
import app.nfc.BindIdFormatter
import app.util.DrawableUtils
import app.util.ToastUtils
import com.cn.zenlenix.utils.SnackbarUtils

import kotlin.jvm.JvmStatic

class ThingPanelAT : BaseActivity2(), NfcForegroundBinder.NfcStatusCallback {

    /**
     * Set each time the loading LiveData emits true and dismissed when it emits false. It stays
     * null until the first true.
     */
    private var loadingDialog: Dialog? = null
    private lateinit var nfcForegroundBinder: NfcForegroundBinder
    private lateinit var errorConsumerActivity: ErrorConsumer3

    private lateinit var mNFCNotSupportTv: AppCompatTextView
    private lateinit var mNFCTipTv: TextView
    private lateinit var mBindInfoCl: ConstraintLayout
    private lateinit var mSecurityBarrier: Barrier
    private lateinit var mBindSecurityBtn: MaterialButton
    private lateinit var mUnbindSecurityBtn: MaterialButton
    private lateinit var mSyncSecurityBtn: MaterialButton
    private lateinit var mGuideSecureBtn: MaterialButton
    private lateinit var mBindIdTv: TextView


    /**
     * Non-null while the tag dialog from onNewIntent is open, so a repeated tag intent does not
     * stack a second dialog. Only that dialog's positive button clears it.
     */
    private var unbindDialog: AlertDialog? = null

    private lateinit var viewModel: ThingPanelVM

    override fun createToolbarHelper(): ToolbarHelper {
        return ToolbarHelper.Builder()
            .setTransparent(true)
            .setIconColor(Color.WHITE)
            .setMenu(R.menu.menu_thing_panel) {
                when (it.itemId) {
                    R.id.action_link_help -> {
                        WebPageActivity.start(
                            this,
                            getString(R.string.help_faq),
                            "https://www.vendor.example/secure_thing_guide.html"
                        )
                        true
                    }
                    R.id.action_panel_reset -> {
                        // Reset needs two confirmations: the general confirm, then ShareUtils'
                        // confirmation, before resetBind runs.
                        DialogUtils.showConfirm(this, R.string.tip_reset_thing_panel) { _: DialogInterface?, _: Int ->
                            DialogUtils.showConfirm(
                                this,
                                getString(R.string.thing_current_tip)
                            ) { _, _ ->
                                viewModel.resetBind()
                            }
                        }
                        false
                    }
                    else -> {
                        false
                    }
                }
            }
            .build()
    }

    // 不支持nfc回调
    override fun onNfcUnavailable() {
        // The bind button is hidden here. updateBindViews changes button visibility only when
        // nfcForegroundBinder.isNfcReady is true.
        mNFCNotSupportTv.visibility = View.VISIBLE
        mBindSecurityBtn.visibility = View.GONE
    }

    override fun onNfcDisabled() {
        // An indefinite snackbar stays until it is dismissed or its action is used, and the action
        // opens the system NFC settings screen.
        SnackbarUtils.make(mBindSecurityBtn, getString(R.string.tip_nfc_disabled))
            .setDuration(Snackbar.LENGTH_INDEFINITE)
            .setAction(getString(R.string.setting)) {
                startActivity(Intent(Settings.ACTION_NFC_SETTINGS))
            }
            .show()
    }

    override fun getLayoutId(): Int = R.layout.activity_thing_panel

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 273 is handled. Other request codes reach only the superclass.
        if (requestCode == 273) {
            when (resultCode) {
                // A missing data intent or missing extra counts as not bound. A reload is started
                // only when the extra reports bound, and the views are updated in both cases.
                11 -> {
                    val isBind = data?.getBooleanExtra("isBind", false) ?: false
                    if (isBind) {
                        // 重新拉取数据
                        viewModel.loadBindThing(false)
                    }
                    updateBindViews(isBind)
                }
                // Here the views are updated first, and the view model refreshes only when the
                // extra reports not bound.
                12 -> {
                    val isBind = data?.getBooleanExtra("isBind", false) ?: false
                    updateBindViews(isBind)
                    if (!isBind) {
                        viewModel.refreshBindThing()
                    }
                }
                13 -> {
                    // Indices 0 and 1 are read, so the array must hold at least two ints. For
                    // example, [5, 2] shows a toast with 5 and 2 and sends the refresh broadcast,
                    // while [5, 0] shows only the toast.
                    val result = data?.getIntArrayExtra("batch_decrypt_result")
                    if (result != null) {
                        val pair = Pair(result[0], result[1])
                        ToastUtils.show(
                            getString(
                                R.string.tip_batch_decrypt_success_template,
                                pair.first,
                                pair.second
                            )
                        )
                        if (pair.second > 0) {
                            // 通知刷新
                            IRefreshReceiver.sendRefreshBroadcast(applicationContext, 0)
                        }
                    }
                }
                else -> {
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Any new intent carrying an NFC tag extra opens the dialog, whatever the tag is.
        if (intent?.getParcelableExtra<Tag?>(NfcAdapter.EXTRA_TAG) != null) {
            if (unbindDialog == null) {
                unbindDialog = DialogUtils.builder(this)
                    .setTitle(R.string.tip_device_removed)
                    .setPositiveButton(R.string.ok) { _, _ ->
                        unbindDialog = null
                    }
                    .show()
            }
        }
    }

    override fun initView(bundle: Bundle?) {
        mNFCNotSupportTv = findViewById(R.id.tv_not_support_nfc)
        mNFCTipTv = findViewById(R.id.tv_tip_nfc_things)
        mBindInfoCl = findViewById(R.id.layer_bind_info)
        mSecurityBarrier = findViewById(R.id.barrier_security_thing)
        mBindSecurityBtn = findViewById(R.id.btn_bind_security_thing)
        mUnbindSecurityBtn = findViewById(R.id.btn_unbind_security_thing)
        mSyncSecurityBtn = findViewById(R.id.btn_sync_security_thing)
        mGuideSecureBtn = findViewById(R.id.btn_guide_secure_thing)
        mBindIdTv = findViewById(R.id.tv_bind_thing_id)

        // Scoped to this activity, so the same ThingPanelVM instance survives configuration
        // changes.
        viewModel = ViewModelProvider(this).get(ThingPanelVM::class.java)

        SystemUiUtils.setSystemUiMode(this, 0)
        toolbarHelper.toolbar.setTitleTextColor(Color.WHITE)

        val cardColor = ContextCompat.getColor(applicationContext, R.color.theme_card_bg)
        // Alpha 60 of 255 (about 24% opacity) turns the warning color into a tinted card
        // background.
        val cardAlphaColor = ColorUtils.setAlphaComponent(
            ContextCompat.getColor(applicationContext, R.color.theme_warning),
            60
        )
        mNFCNotSupportTv.background = DrawableUtils.createRoundedDrawable(8f, cardAlphaColor)
        mNFCTipTv.background = DrawableUtils.createRoundedDrawable(8f, cardColor)
        mBindInfoCl.background = DrawableUtils.createRoundedDrawable(8f, cardColor)
        // The barrier follows both the bind and unbind buttons, so its position moves with
        // whichever one updateBindViews leaves visible.
        mSecurityBarrier.referencedIds = intArrayOf(mBindSecurityBtn.id, mUnbindSecurityBtn.id)

        nfcForegroundBinder = NfcForegroundBinder(this)
        nfcForegroundBinder.setStatusCallback(this)
        // The binder must exist before any LiveData value reaches updateBindViews, because that
        // method reads isNfcReady from this lateinit field.
        lifecycle.addObserver(nfcForegroundBinder)


        mBindSecurityBtn.setOnClickListener {
            // The numbers passed to ThingActionAT here and in the unbind-result dialogs (11, 12,
            // 13) match the result codes that onActivityResult handles.
            ThingActionAT.start(this, 11)
        }
        mUnbindSecurityBtn.setOnClickListener {
            viewModel.preUnBind()
        }
        mSyncSecurityBtn.setOnClickListener {
            viewModel.syncBindInfo()
        }
        mGuideSecureBtn.setOnClickListener {
            WebPageActivity.start(
                this,
                getString(R.string.help_faq),
                "https://www.vendor.example/secure_thing_guide.html"
            )
        }

        // Each true emission creates a new loading dialog through DialogUtils, and a false
        // emission dismisses the most recently stored one.
        viewModel.getLoading().observe(this) {
            if (it) {
                loadingDialog = DialogUtils.createLoadingDialog(this, R.string.loading)
            } else {
                loadingDialog?.dismiss()
            }
        }
        viewModel.getBound().observe(this) {
            updateBindViews(it)
        }
        viewModel.getBindThing().observe(this) { thing ->
            if (thing != null && !thing.isUnbound) {
                mBindIdTv.text = BindIdFormatter.format(thing.bindId)
            }
        }
        // A true value offers action 13 behind a cancellable dialog. A false value asks for
        // confirmation before action 12.
        viewModel.getUnbindResult().observe(this) { isForce ->
            if (isForce) {
                DialogUtils.builder(this)
                    .setMessage(R.string.tip_unbind_thing_unknown)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(R.string.forget_go_batch_decrypt) { _, _ ->
                        ThingActionAT.start(this, 13)
                    }
                    .show()
            } else {
                DialogUtils.showConfirm(this, R.string.tip_unbind_thing_failed) { _, _ ->
                    ThingActionAT.start(this, 12)
                }
            }
        }
        // Errors from the view model are passed to ErrorConsumer3, which is created with this
        // activity.
        errorConsumerActivity = ErrorConsumer3(this)
        // 错误显示
        viewModel.getError().observe(this) {
            errorConsumerActivity.accept(it)
        }

        // Called last, after the binder and every observer are in place, so each emission the load
        // produces is handled.
        viewModel.loadBindThing(true)
    }

    /**
     * The info layer always follows isBind, while the two buttons swap only when NFC is ready. For
     * example, isBind true with NFC ready shows unbind and the info layer and hides bind. Without
     * NFC ready, the buttons keep whatever visibility they had.
     */
    private fun updateBindViews(isBind: Boolean) {
        if (isBind) {
            if (nfcForegroundBinder.isNfcReady) {
                mUnbindSecurityBtn.visibility = View.VISIBLE
                mBindSecurityBtn.visibility = View.GONE
            }
            mBindInfoCl.visibility = View.VISIBLE
        } else {
            if (nfcForegroundBinder.isNfcReady) {
                mUnbindSecurityBtn.visibility = View.GONE
                mBindSecurityBtn.visibility = View.VISIBLE
            }
            mBindInfoCl.visibility = View.GONE
        }
    }

    companion object {

        @JvmStatic
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, ThingPanelAT::class.java))
        }
    }
}
