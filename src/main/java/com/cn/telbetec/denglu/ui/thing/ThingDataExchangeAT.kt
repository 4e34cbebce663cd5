/*
 * Encrypts or decrypts one LoginAccount with an NFC tag. start checks the user's bind flag and
 * then launches the screen with the account extra and request code 233. initView gives the account
 * to ThingDataExchangeVM, attaches NfcForegroundBinder to the lifecycle with this activity as its
 * status callback, and sets the texts from isEncrypted. A scanned tag arrives through onNewIntent,
 * which calls doDecrypt or doEncrypt. The view model's LiveData then drives the screen: loading
 * toggles the cancel button, error shows a message chosen by code, and either result returns
 * RESULT_OK with the data and finishes.
 */
package com.cn.telbetec.denglu.ui.thing

import android.app.Activity
import android.content.Intent
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import app.database2.DataCenter
import app.util.LogUtils
import app.util.ToastUtils
import com.cn.zenlenix.app.BaseActivity2
import com.cn.telbetec.denglu.R
import com.cn.telbetec.denglu.entity.LoginAccount
import com.cn.telbetec.denglu.function.thing.NfcProtocolException
import com.cn.telbetec.denglu.ui.main.IRefreshReceiver
import com.google.android.material.button.MaterialButton

class ThingDataExchangeAT : BaseActivity2(), NfcForegroundBinder.NfcStatusCallback {
    private lateinit var mTitleTv: TextView
    private lateinit var mTipTv: TextView
    private lateinit var mCancelBtn: MaterialButton
    private lateinit var viewModel: ThingDataExchangeVM
    private lateinit var nfcForegroundBinder: NfcForegroundBinder

    override fun configureWindow() {
        addUiFlags(UiConfig.SLIDE_BACK, UiConfig.SUPPORT_EYE_CARE)
    }

    override fun onNfcUnavailable() {
        ToastUtils.showWarning(R.string.nfc_unavailable)
    }

    override fun onNfcDisabled() {
        ToastUtils.showWarning(R.string.nfc_not_enabled)
    }

    /**
     * Back presses are swallowed and super is not called, so the screen closes only through the
     * cancel button or a result.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_data_exchange
    }

    override fun initView(savedInstanceState: Bundle?) {
        mTitleTv = findViewById(R.id.tv_title_data_exchange)
        mTipTv = findViewById(R.id.tip_thing_data_exchange)
        mCancelBtn = findViewById(R.id.btn_cancel_data_exchange)
        viewModel = ViewModelProvider(this).get(ThingDataExchangeVM::class.java)
        val target = intent.getParcelableExtra<LoginAccount>("account")
        // Without the account extra this throws IllegalStateException before the view model gets
        // an account or the binder is attached.
        checkNotNull(target) {
            "targetAccount is NULL!"
        }
        viewModel.account = target
        nfcForegroundBinder = NfcForegroundBinder(this)
        nfcForegroundBinder.setStatusCallback(this)
        // Adding the binder as a lifecycle observer ties it to this activity's lifecycle events.
        lifecycle.addObserver(nfcForegroundBinder)
        // This only picks the texts. Whether to encrypt or decrypt is checked again from
        // viewModel.account each time a tag arrives.
        if (target.isEncrypted()) {
            mTitleTv.text = getString(R.string.title_data_decrypt)
            mTipTv.setText(R.string.plz_swipe_nfc_to_decrypt)
        } else {
            mTitleTv.text = getString(R.string.title_data_encrypt)
            mTipTv.setText(R.string.plz_swipe_nfc_to_encrypt)
        }
        mCancelBtn.setOnClickListener {
            finish()
        }
        // The cancel button stays disabled while loading is true, so the screen cannot be finished
        // through it mid-operation.
        viewModel.loading.observe(this) {
            if (it) {
                mCancelBtn.isEnabled = false
                ToastUtils.show(R.string.result_handling)
            } else {
                mCancelBtn.isEnabled = true
            }
        }
        viewModel.error.observe(this) {
            showError(it)
        }
        viewModel.encryptResult.observe(this) {
            ToastUtils.show(R.string.result_data_encrypted)
            val data = Intent()
            // The result goes back under "exchangeData" to the caller that started this screen
            // with request code 233. A refresh broadcast is sent before finishing.
            data.putExtra("exchangeData", it)
            setResult(Activity.RESULT_OK, data)
            IRefreshReceiver.sendRefreshBroadcast(this, 0)
            finish()
        }
        viewModel.decryptResult.observe(this) {
            ToastUtils.show(R.string.result_data_decrypted)
            val data = Intent()
            data.putExtra("exchangeData", it)
            setResult(Activity.RESULT_OK, data)
            IRefreshReceiver.sendRefreshBroadcast(this, 0)
            finish()
        }
    }

    // 显示错误信息
    private fun showError(error: Throwable) {
        // Codes 2001, 2003 and 2004 map to fixed messages. Other codes, and errors that are not
        // NfcProtocolException, show their own message, or nothing if the message is null.
        if (error is NfcProtocolException) {
            when (error.code) {
                2001 -> {
                    ToastUtils.showError(R.string.nfc_not_same)
                }
                2003 -> {
                    ToastUtils.showError(R.string.nfc_not_relation)
                }
                2004 -> {
                    ToastUtils.showError(R.string.nfc_command_not_support)
                }
                else -> {
                    error.message?.also {
                        ToastUtils.show(it)
                    }
                }
            }
        } else {
            error.message?.also {
                ToastUtils.show(it)
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        LogUtils.logWithTag("AAAA", "onNewIntent")
        if (intent != null) {
            // An intent without a tag extra shows not_thing_event, and a null intent is ignored.
            val tag = intent.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG)
            if (tag != null) {
                // 做加密或解密处理
                ToastUtils.show(R.string.result_handling)
                if (viewModel.account.isEncrypted()) {
                    viewModel.doDecrypt(tag)
                } else {
                    viewModel.doEncrypt(tag)
                }
            } else {
                ToastUtils.showError(R.string.not_thing_event)
            }
        }
    }

    companion object {
        @JvmStatic
        fun start(activity: FragmentActivity, account: LoginAccount) {
            // An unbound user sees the dialog instead, and the screen is not launched.
            if (!DataCenter.getUser().isBindThing) {
                ThingNotBindDialog.showIfNotShown(activity)
                return
            }
            val intent = Intent(activity, ThingDataExchangeAT::class.java)
            intent.putExtra("account", account)
            activity.startActivityForResult(intent, 233)
        }
    }
}
