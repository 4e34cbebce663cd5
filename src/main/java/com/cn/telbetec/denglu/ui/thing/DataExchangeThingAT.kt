/*
 * Lets the user encrypt or decrypt an account's data against a scanned NFC tag, then returns the
 * outcome to the launching screen. launch checks the user's binding and starts this screen for a
 * result, passing the account as an extra. initView puts that account in the view model, attaches
 * the NFC foreground binder to the lifecycle and wires the buttons. onNewIntent stores each
 * delivered tag, and the buttons pass it to the view model. The view model's loading, error and
 * result streams drive the dialog, the toasts, which button is enabled, and the activity result.
 */
package com.cn.telbetec.denglu.ui.thing

import android.app.Activity
import android.content.Intent
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Bundle
import android.app.Dialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.cn.zenlenix.app.BaseActivity2
import com.cn.telbetec.denglu.R
import com.cn.telbetec.denglu.entity.LoginAccount
import com.cn.telbetec.denglu.function.thing.NfcProtocolException
import com.cn.telbetec.denglu.ui.main.IRefreshReceiver
import com.google.android.material.button.MaterialButton
import app.database2.DataCenter
import app.util.ToastUtils
import dialog.DialogUtils

class DataExchangeThingAT : BaseActivity2() {
    companion object {
        @JvmStatic
        fun launch(activity: FragmentActivity, account: LoginAccount) {
            // When the user has no bound device, only the unbind dialog is shown and nothing is
            // launched.
            if (!DataCenter.getUser().isBindThing) {
                ThingUnBindDialog.show(activity)
                return
            }
            val intent = Intent(activity, DataExchangeThingAT::class.java)
            intent.putExtra("account", account)
            // Started for a result so the caller receives the exchangeData extra set after each
            // successful encrypt or decrypt.
            activity.startActivityForResult(intent, 233)
        }
    }

    private lateinit var viewModel: ThingDataExchangeVM
    private lateinit var nfcForegroundBinder: NfcForegroundBinder

    private var progressDialog: Dialog? = null
    /**
     * Null until onNewIntent delivers a tag; both action buttons refuse to run while it is null.
     */
    private var nfcTag: Tag? = null

    /**
     * Only reports scan start and failure as warning toasts; the tag itself arrives through
     * onNewIntent.
     */
    private class NfcCallback : NfcForegroundBinder.NfcStateListener {
        override fun onScanStarted() {
            ToastUtils.showWarning(R.string.hint_thing_nfc_scan_start)
        }

        override fun onScanFailed() {
            ToastUtils.showWarning(R.string.hint_thing_nfc_scan_failed)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_data_exchange_thing

    override fun initView(savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(this).get(ThingDataExchangeVM::class.java)
        // A missing account extra makes setup throw, so this screen must be opened with the
        // account extra, as launch does.
        val targetAccount: LoginAccount = intent.getParcelableExtra("account")
                ?: throw IllegalStateException("targetAccount is NULL!")
        viewModel.account = targetAccount

        nfcForegroundBinder = NfcForegroundBinder(this)
        nfcForegroundBinder.setStateListener(NfcCallback())
        // As a lifecycle observer, the binder follows the activity's lifecycle without explicit
        // calls from this class.
        lifecycle.addObserver(nfcForegroundBinder)

        // Only the operation opposite to the account's current state starts enabled: an encrypted
        // account can only be decrypted, a plain one only encrypted.
        if (targetAccount.isEncrypted) {
            findViewById<MaterialButton>(R.id.btn_encrypt_data_exchange).isEnabled = false
        } else {
            findViewById<MaterialButton>(R.id.btn_decrypt_data_exchange).isEnabled = false
        }

        findViewById<MaterialButton>(R.id.btn_cancel_data_exchange)
                .setOnClickListener { finish() }
        findViewById<MaterialButton>(R.id.btn_encrypt_data_exchange)
                .setOnClickListener {
                    // Reading the field into a local gives a value that stays non-null after the
                    // check, for the call below.
                    val safeTag = nfcTag
                    if (null == safeTag) {
                        ToastUtils.showError(R.string.hint_please_sch_nfc_tag)
                        return@setOnClickListener
                    }
                    viewModel.doEncrypt(safeTag)
                }
        findViewById<MaterialButton>(R.id.btn_decrypt_data_exchange)
                .setOnClickListener {
                    val safeTag = nfcTag
                    if (null == safeTag) {
                        ToastUtils.showError(R.string.hint_please_sch_nfc_tag)
                        return@setOnClickListener
                    }
                    viewModel.doDecrypt(safeTag)
                }

        viewModel.loading.observe(this) {
            if (it) {
                // Each true value creates a new dialog and replaces the stored reference, so a
                // false value dismisses only the latest one.
                progressDialog = DialogUtils.createLoadingDialog(this@DataExchangeThingAT, R.string.hint_hold_on)
            } else {
                progressDialog?.dismiss()
            }
        }
        viewModel.error.observe(this) {
            showNfcError(it)
        }
        viewModel.encryptResult.observe(this) {
            // 加密成功之后，就不可再加密了
            // 允许再进行解密
            ToastUtils.showSuccess(R.string.hint_data_exchange_encrypt_success)
            findViewById<MaterialButton>(R.id.btn_encrypt_data_exchange).isEnabled = false
            findViewById<MaterialButton>(R.id.btn_decrypt_data_exchange).isEnabled = true

            val intent = Intent()
            intent.putExtra("exchangeData", it)
            // The result is overwritten on each success, so the caller sees only the last
            // operation's data.
            setResult(Activity.RESULT_OK, intent)
            IRefreshReceiver.sendRefreshBroadcast(this, 0)
        }
        viewModel.decryptResult.observe(this) {
            // 解密成功之后，就不可再解密了
            // 允许再进行加密
            ToastUtils.showSuccess(R.string.hint_data_exchange_decrypt_success)
            findViewById<MaterialButton>(R.id.btn_encrypt_data_exchange).isEnabled = true
            findViewById<MaterialButton>(R.id.btn_decrypt_data_exchange).isEnabled = false

            val intent = Intent()
            intent.putExtra("exchangeData", it)
            setResult(Activity.RESULT_OK, intent)
            IRefreshReceiver.sendRefreshBroadcast(this, 0)
        }
    }

    /**
     * Only intents carrying an NFC tag replace the stored tag; a later scan overwrites the earlier
     * one.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (null != intent) {
            val tag: Tag? = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG)
            if (null != tag) {
                nfcTag = tag
                ToastUtils.showSuccess(R.string.hint_data_exchange_scan_success)
            }
        }
    }

    override fun configureWindow() {
        addUiFlags(UiConfig.SLIDE_BACK, UiConfig.SUPPORT_EYE_CARE)
    }

    private fun showNfcError(e: Throwable) {
        // The three listed protocol codes map to fixed messages. Any other code, or any other
        // throwable, shows its own message, and nothing is shown when that message is null.
        if (e is NfcProtocolException) {
            when (e.code) {
                2003 -> ToastUtils.showError(R.string.msg_thing_nfc_connect_failed)
                2004 -> ToastUtils.showError(R.string.msg_thing_nfc_pwd_lock)
                2001 -> ToastUtils.showError(R.string.msg_thing_nfc_cmd_error)
                else -> e.message?.let { ToastUtils.show(it) }
            }
        } else {
            e.message?.let { ToastUtils.show(it) }
        }
    }
}
