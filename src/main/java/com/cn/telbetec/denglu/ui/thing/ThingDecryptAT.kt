/*
 * Activity that waits for an NFC tag and decrypts the ciphertext passed in the "cipherText" extra.
 * NfcForegroundBinder is registered as a lifecycle observer and reports NFC availability through
 * this callback. Tags arrive through onNewIntent, and each one starts ThingDecryptVM.decrypt. A
 * result triggers a toast and then returnResult, which by default returns the plaintext as
 * RESULT_OK and finishes. Subclasses override returnResult to use the plaintext differently.
 * Protocol errors are mapped from their code to specific toasts.
 */
package com.cn.telbetec.denglu.ui.thing

import android.app.Activity
import android.content.Intent
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.cn.zenlenix.app.BaseActivity2
import com.cn.telbetec.denglu.R
import com.cn.telbetec.denglu.function.thing.NfcProtocolException
import com.google.android.material.button.MaterialButton
import app.util.ToastUtils

/**
 * Open so ThingDecrypt2AT can reuse the whole NFC flow and replace only returnResult.
 */
open class ThingDecryptAT : BaseActivity2(), NfcForegroundBinder.NfcStatusCallback {
    private lateinit var viewModel: ThingDecryptVM
    private lateinit var nfcForegroundBinder: NfcForegroundBinder
    private lateinit var cipherText: String
    private lateinit var mCancelBtn: MaterialButton

    override fun getLayoutId() = R.layout.activity_decrypt_thing

    override fun configureWindow() {
        addUiFlags(UiConfig.SLIDE_BACK, UiConfig.SUPPORT_EYE_CARE)
    }

    override fun initView(bundle: Bundle?) {
        mCancelBtn = findViewById(R.id.btn_cancel_thing_touch_decrypt)

        viewModel = ViewModelProvider(this).get(ThingDecryptVM::class.java)
        nfcForegroundBinder = NfcForegroundBinder(this)
        nfcForegroundBinder.setStatusCallback(this)
        lifecycle.addObserver(nfcForegroundBinder)

        mCancelBtn.setOnClickListener {
            finish()
        }

        // A missing or empty extra throws during initView, so the screen cannot start without
        // ciphertext.
        val password = intent.getStringExtra("cipherText")
        if (password.isNullOrEmpty()) {
            throw IllegalStateException("cipherText is NullOrEmpty")
        }
        cipherText = password
        // Disabling cancel while loading stops the user from finishing the screen in the middle of
        // a tag exchange.
        viewModel.loading.observe(this) { isProgress ->
            if (isProgress) {
                mCancelBtn.isEnabled = false
                ToastUtils.show(R.string.loading_wait)
            } else {
                mCancelBtn.isEnabled = true
            }
        }
        viewModel.result.observe(this) {
            ToastUtils.show(R.string.hint_scan_thing_success)
            returnResult(it)
        }

        viewModel.error.observe(this) {
            showError(it)
        }
    }

    /**
     * Needs initView to have run, since cipherText is lateinit; intents without a tag are ignored.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val tag = intent?.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG)
        if (tag != null) {
            viewModel.decrypt(tag, cipherText)
        }
    }

    /**
     * Back presses are swallowed, so the screen closes only through cancel, a result or a subclass
     * finish().
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // do nothing
    }

    override fun onNfcDisabled() {
        ToastUtils.showWarning(R.string.nfc_disabled)
    }

    override fun onNfcUnavailable() {
        ToastUtils.showWarning(R.string.nfc_unavailable)
    }

    open fun returnResult(result: String) {
        val intent = Intent()
        // Callers must read the result under this exact key spelling.
        intent.putExtra("plaintText", result)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }


    /**
     * Codes 2001, 2003 and 2004 get fixed messages; any other error shows its message, and nothing
     * is shown when the message is null.
     */
    private fun showError(e: Throwable) {
        if (e is NfcProtocolException) {
            when (e.code) {
                2001 -> ToastUtils.showError(R.string.hint_fake_key)
                2003 -> {
                    ToastUtils.showError(R.string.hint_turn_off_key)
                }
                2004 -> {
                    ToastUtils.showError(R.string.hint_device_not_bind)
                }
                else -> {
                    e.message?.let { ToastUtils.showError(it) }
                }
            }
        } else {
            e.message?.let { ToastUtils.showError(it) }
        }
    }

    companion object Starter {
        fun start(activity: Activity, cipherText: String) {
            val intent = Intent(activity, ThingDecryptAT::class.java)
            intent.putExtra("cipherText", cipherText)
            // The result reaches the caller's onActivityResult under request code 273;
            // ThingDecrypt2AT uses startActivity, so no result is returned there.
            activity.startActivityForResult(intent, 273)
        }
    }
}
