/*
 * Provides the screen for binding and unbinding an NFC security tag. Tags reach the screen through
 * onNewIntent, which stores the latest one in tag and tints the logo and visible buttons. The bind
 * and unbind buttons pass that stored tag to ThingManagerViewModel. The view model's LiveData
 * streams then drive dialogs, toasts, visibility and the bound id. initView must assign
 * nfcForegroundBinder before the bindState observer runs, because applyBindState reads it, and it
 * calls loadBindState last, after every observer is registered.
 */
package com.cn.telbetec.denglu.ui.thing

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Bundle
import android.provider.Settings
import android.app.Dialog
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.lifecycle.ViewModelProvider
import com.cn.zenlenix.app.BaseActivity2
import com.cn.zenlenix.utils.SnackbarUtils
import com.cn.zenlenix.utils.SystemUiUtils
import com.cn.zenlenix.widget.ToolbarHelper
import com.cn.gardelin.ui.browse.WebActivity
import com.cn.telbetec.denglu.R
import com.cn.telbetec.denglu.function.thing.NfcProtocolException
import com.cn.telbetec.denglu.ui.main.IRefreshReceiver
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import app.nfc.BindIdFormatter
import app.util.DrawableUtils
import app.util.ToastUtils
import dialog.DialogUtils
import kotlin.jvm.JvmStatic

class ThingManagerAT : BaseActivity2() {
    /**
     * Most recently scanned tag; set only in onNewIntent and never reset here, so once a tag is
     * seen both buttons keep using it.
     */
    private var tag: Tag? = null
    private lateinit var viewModel: ThingManagerViewModel
    /**
     * Kept so that a later loading=false emission can dismiss the dialog created by the last
     * loading=true emission.
     */
    private var progressDialog: Dialog? = null
    /**
     * Lateinit: applyBindState reads isNfcReady, so this must be assigned before any bindState
     * emission is observed.
     */
    private lateinit var nfcForegroundBinder: NfcForegroundBinder
    private lateinit var btn_bind_security_thing: MaterialButton
    private lateinit var btn_guide_secure_thing: MaterialButton
    private lateinit var btn_unbind_security_thing: MaterialButton
    private lateinit var layer_bind_info: ConstraintLayout
    private lateinit var logo_security_thing: AppCompatImageView
    private lateinit var secure_thing_guide: View
    private lateinit var tv_bind_thing_id: TextView
    private lateinit var tv_not_support_nfc: TextView
    private lateinit var tv_tip_nfc_things: TextView

    override fun createToolbarHelper(): ToolbarHelper {
        return ToolbarHelper.Builder()
            .setIconColor(Color.WHITE)
            .build()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_thing_manager
    }

    override fun initView(savedInstanceState: Bundle?) {
        btn_bind_security_thing = findViewById(R.id.btn_bind_security_thing)
        btn_guide_secure_thing = findViewById(R.id.btn_guide_secure_thing)
        btn_unbind_security_thing = findViewById(R.id.btn_unbind_security_thing)
        layer_bind_info = findViewById(R.id.layer_bind_info)
        logo_security_thing = findViewById(R.id.logo_security_thing)
        secure_thing_guide = findViewById(R.id.secure_thing_guide)
        tv_bind_thing_id = findViewById(R.id.tv_bind_thing_id)
        tv_not_support_nfc = findViewById(R.id.tv_not_support_nfc)
        tv_tip_nfc_things = findViewById(R.id.tv_tip_nfc_things)
        viewModel = ViewModelProvider(this).get(ThingManagerViewModel::class.java)
        SystemUiUtils.setStatusBarColor(this, 0)
        toolbarHelper.toolbar.setTitleTextColor(Color.WHITE)
        val secondaryColor = ContextCompat.getColor(applicationContext, R.color.colorNfcThingSecondary)
        // An alpha of 60 out of 255 leaves the error tint at roughly 24% opacity, lighter than the
        // opaque secondary color used for the other two backgrounds.
        val errorTipTintColor = ColorUtils.setAlphaComponent(
            ContextCompat.getColor(applicationContext, R.color.colorNfcThing_21),
            60
        )
        tv_not_support_nfc.setBackground(DrawableUtils.createRoundedDrawable(8f, errorTipTintColor))
        tv_tip_nfc_things.setBackground(DrawableUtils.createRoundedDrawable(8f, secondaryColor))
        layer_bind_info.setBackground(DrawableUtils.createRoundedDrawable(8f, secondaryColor))
        // Binding needs a scanned tag; without one the user gets a message and the view model is
        // not called.
        btn_bind_security_thing.setOnClickListener {
            val tag = this.tag
            if (tag == null) {
                DialogUtils.showMessage(this, R.string.do_not_detect_sec_thing)
                return@setOnClickListener
            }
            viewModel.bind(tag)
        }
        // Unbinding needs both a scanned tag and a bound thing. A missing tag shows a tip, while a
        // missing bound thing returns silently. Otherwise this only asks the view model to
        // prepare, and the actual unbind waits for the unbindConfirm observer below.
        btn_unbind_security_thing.setOnClickListener {
            val tag = this.tag
            val thing = viewModel.boundThing().value
            if (tag == null) {
                DialogUtils.showMessage(this, R.string.unBindWithoutNfcThingTip)
                return@setOnClickListener
            }
            thing ?: return@setOnClickListener
            viewModel.prepareUnbind()
        }
        // The tag is read again when the value arrives; if it is null nothing is shown. true leads
        // to a plain confirmation and unbind, and false leads to the safety confirmation and
        // safetyUnbind.
        viewModel.unbindConfirm().observe(this) { state ->
            val tag = this.tag ?: return@observe
            if (state) {
                DialogUtils.confirmBuilder(this) { _, _ ->
                    viewModel.unbind(tag)
                }.setTitle(R.string.unBindDialogTitle).show()
            } else {
                DialogUtils.showConfirm(this, R.string.safetyUnBindDialogTitle) { _, _ ->
                    viewModel.safetyUnbind(tag)
                }
            }
        }
        btn_guide_secure_thing.setOnClickListener {
            WebActivity.start(
                this,
                getString(R.string.tutorial),
                "https://guide.example/secure_thing_guide.html"
            )
        }
        // Registered as a lifecycle observer so the binder follows this activity's lifecycle, and
        // it reports NFC problems back through the callback below.
        nfcForegroundBinder = NfcForegroundBinder(this).also {
            it.setStatusCallback(object : NfcForegroundBinder.NfcStatusCallback {
                override fun onNfcDisabled() {
                    val snackbar = SnackbarUtils.make(btn_bind_security_thing, getString(R.string.nfcDis))
                    // Indefinite so the prompt stays until the user acts on it; the action opens
                    // the system NFC settings screen.
                    snackbar.setDuration(BaseTransientBottomBar.LENGTH_INDEFINITE)
                    (snackbar as Snackbar).setAction(getString(R.string.go)) {
                        startActivity(Intent(Settings.ACTION_NFC_SETTINGS))
                    }
                    snackbar.show()
                }


                // Shows the unsupported label and hides the bind button, since no tag can ever be
                // scanned on this device.
                override fun onNfcUnavailable() {
                    tv_not_support_nfc.visibility = View.VISIBLE
                    ToastUtils.showLong(R.string.noNfcDeviceTip)
                    // 设备不支持 NFC
                    btn_bind_security_thing.visibility = View.GONE
                }
            })
            lifecycle.addObserver(it)
        }

        viewModel.loading().observe(this) { loading ->
            if (loading) {
                // A new dialog is created for each true value and only the latest one is held for
                // dismissal.
                progressDialog = DialogUtils.createLoadingDialog(this, R.string.loading_please_wait_twist)
            } else {
                progressDialog?.dismiss()
            }
        }
        viewModel.bindState().observe(this) { bind ->
            applyBindState(bind)
        }
        // Formats the bound thing's bindId for display in the bind info panel.
        viewModel.boundThing().observe(this) {
            tv_bind_thing_id.text = BindIdFormatter.format(it.bindId)
        }

        // Protocol exceptions get code-specific handling in showNfcError; any other error is
        // toasted only when it carries a message.
        viewModel.error().observe(this) {
            if (it is NfcProtocolException) {
                showNfcError(it)
            } else {
                it.message?.let { msg ->
                    ToastUtils.show(msg)
                }
            }
        }

        // first and second are both formatted into the result message. A positive second, for
        // example 2, also sends a refresh broadcast with 0.
        viewModel.checkResult().observe(this) {
            DialogUtils.showMessage(this, getString(R.string.check_sec_thing_over_result, it.first, it.second))
            if (it.second > 0) {
                IRefreshReceiver.sendRefreshBroadcast(applicationContext, 0)
            }
        }
        // Called last so that every observer registered above is already in place to receive the
        // loaded state.
        viewModel.loadBindState()
    }

    /**
     * Maps the four known codes to fixed messages, and code 2004 also resets the tint to white
     * before its dialog. Any other code falls back to the exception's own message, and shows
     * nothing if that is null.
     */
    private fun showNfcError(it: NfcProtocolException) {
        when (it.code) {
            2001 -> {
                ToastUtils.show(R.string.bindThingIdError)
            }
            2002 -> {
                DialogUtils.showMessage(this, R.string.thingNotBelong2ThisDev)
            }
            2003 -> {
                ToastUtils.show(R.string.magicNotMatchNotoast)
            }
            2004 -> {
                applyTint(false)
                // 已经绑定其他安全app
                DialogUtils.showMessage(this, R.string.securityThingHasBindOtherApp)
            }
            else -> {
                it.message?.let { msg -> ToastUtils.show(msg) }
            }
        }
    }


    /**
     * Applies the bind state only while the binder reports NFC ready; otherwise the current
     * visibility is left untouched.
     */
    private fun applyBindState(bind: Boolean) {
        if (nfcForegroundBinder.isNfcReady) {
            if (bind) {
                btn_unbind_security_thing.visibility = View.VISIBLE
                btn_bind_security_thing.visibility = View.GONE
                layer_bind_info.visibility = View.VISIBLE
            } else {
                btn_unbind_security_thing.visibility = View.GONE
                btn_bind_security_thing.visibility = View.VISIBLE
                layer_bind_info.visibility = View.GONE
            }
        }
    }

    /**
     * true tints with colorNfcThing and false with white. Only buttons visible at call time are
     * recolored, so a button shown later keeps its old color until the next call.
     */
    private fun applyTint(ready: Boolean) {
        val tintColor = if (ready) {
            ContextCompat.getColor(
                applicationContext, R.color.colorNfcThing
            )
        } else {
            Color.WHITE
        }
        logo_security_thing.imageTintList = ColorStateList.valueOf(
            tintColor
        )
        if (btn_bind_security_thing.visibility == View.VISIBLE) {
            btn_bind_security_thing.setTextColor(tintColor)
            btn_bind_security_thing.iconTint = ColorStateList.valueOf(
                tintColor
            )
        }
        if (btn_unbind_security_thing.visibility == View.VISIBLE) {
            btn_unbind_security_thing.setTextColor(tintColor)
            btn_unbind_security_thing.iconTint = ColorStateList.valueOf(
                tintColor
            )
        }
    }


    /**
     * Intents without EXTRA_TAG are ignored, so the previously stored tag is kept and the tint
     * does not change.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            val tag = it.getParcelableExtra<Tag?>(NfcAdapter.EXTRA_TAG)
            if (tag != null) {
                this.tag = tag
                applyTint(true)
            }
        }
    }

    companion object Launcher {
        @JvmStatic
        fun launch(activity: Activity) {
            activity.startActivity(Intent(activity, ThingManagerAT::class.java))
        }
    }
}
