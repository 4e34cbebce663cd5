/*
 * Starting through start() with a mode, the screen reads that mode once in initView, titles itself
 * and connects the view model's LiveData to the activity result, while onNewIntent passes each
 * scanned tag to the view model call for that mode. NfcForegroundBinder follows the activity's
 * lifecycle and reports missing or disabled NFC through the two status callbacks. Each success
 * observer sets the mode as the result code and finishes. Errors only show a toast, so the screen
 * stays open for another scan.
 */
package com.cn.telbetec.denglu.ui.thing

import android.app.Activity
import android.content.Intent
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.util.ToastUtils
import com.cn.telbetec.denglu.R
import com.cn.telbetec.denglu.function.thing.NfcProtocolException
import com.cn.zenlenix.app.BaseActivity2
import com.google.android.material.button.MaterialButton

/**
 * Waits for the security key and runs one action with it: 11 binds it, 12 unbinds it, 13 decrypts
 * every password it encrypted. The mode comes back as the result code, with "isBind" (11, 12) or
 * "batch_decrypt_result" (13, total and decrypted counts).
 */
class ThingActionAT : BaseActivity2(), NfcForegroundBinder.NfcStatusCallback {
    private lateinit var viewModel: ThingActionVM
    private lateinit var nfcForegroundBinder: NfcForegroundBinder
    private lateinit var mCancelBtn: MaterialButton
    /**
     * Read from the "mode" extra in initView, where any value other than 11, 12 or 13 throws
     * IllegalArgumentException; onNewIntent ignores tags for any other value.
     */
    private var mode = 0

    override fun getLayoutId(): Int = R.layout.activity_thing_action

    override fun configureWindow() {
        addUiFlags(UiConfig.SLIDE_BACK, UiConfig.SUPPORT_EYE_CARE)
    }

    override fun initView(savedInstanceState: Bundle?) {
        mode = intent.getIntExtra("mode", 0)
        val titleTv: TextView = findViewById(R.id.tv_title_thing_action)
        mCancelBtn = findViewById(R.id.btn_cancel_thing_action)
        titleTv.setText(
            when (mode) {
                11 -> R.string.title_thing_bind
                12 -> R.string.title_thing_unbind
                13 -> R.string.title_thing_batch_decrypt
                else -> throw IllegalArgumentException("unknown mode = $mode")
            }
        )
        viewModel = ViewModelProvider(this).get(ThingActionVM::class.java)
        // The binder is added as a lifecycle observer so it follows this activity; its status
        // callbacks land in onNfcUnavailable and onNfcDisabled.
        nfcForegroundBinder = NfcForegroundBinder(this)
        nfcForegroundBinder.setStatusCallback(this)
        lifecycle.addObserver(nfcForegroundBinder)
        mCancelBtn.setOnClickListener {
            finish()
        }
        // The screen cannot be left while the key is being talked to.
        viewModel.progress.observe(this) {
            mCancelBtn.isEnabled = !it
        }
        viewModel.secureThing.observe(this) {
            ToastUtils.showSuccess(R.string.result_thing_bound)
            // Binding always reports isBind true, while the unbind observer passes the view
            // model's Boolean through as it was emitted.
            setResult(11, Intent().putExtra("isBind", true))
            finish()
        }
        viewModel.unbindSuccess.observe(this) {
            setResult(12, Intent().putExtra("isBind", it))
            finish()
        }
        viewModel.decryptResult.observe(this) {
            // The pair is packed in order, first then second, so 5 encrypted with 4 decrypted
            // becomes [5, 4].
            setResult(13, Intent().putExtra("batch_decrypt_result", intArrayOf(it.first, it.second)))
            finish()
        }
        viewModel.error.observe(this) {
            showError(it)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Intents that carry no NFC tag extra are ignored.
        val tag = intent?.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG) ?: return
        when (mode) {
            11 -> viewModel.bind(tag)
            12 -> viewModel.unbind(tag)
            13 -> viewModel.batchDecrypt(tag)
        }
    }

    override fun onNfcUnavailable() {
        ToastUtils.showWarning(R.string.nfc_unavailable)
    }

    override fun onNfcDisabled() {
        ToastUtils.showWarning(R.string.nfc_not_enabled)
    }

    /**
     * Protocol codes 2001 to 2004 map to fixed messages. Any other code, and any other throwable,
     * shows its own message, and nothing is shown when that message is null.
     */
    private fun showError(e: Throwable) {
        if (e is NfcProtocolException) {
            when (e.code) {
                2001 -> ToastUtils.showError(R.string.nfc_not_same)
                2002 -> ToastUtils.showError(R.string.thing_bound_elsewhere)
                2003 -> ToastUtils.showError(R.string.nfc_not_relation)
                2004 -> ToastUtils.showError(R.string.nfc_command_not_support)
                else -> e.message?.let { ToastUtils.showError(it) }
            }
        } else {
            e.message?.let { ToastUtils.showError(it) }
        }
    }

    companion object {
        @JvmStatic
        fun start(activity: Activity, mode: Int) {
            val intent = Intent(activity, ThingActionAT::class.java)
            intent.putExtra("mode", mode)
            // The caller's onActivityResult must match request code 273, and the result code then
            // tells which mode finished.
            activity.startActivityForResult(intent, 273)
        }
    }
}
