/*
 * Builds a DYN transfer form for a payer account passed in the intent. The payer field shows a
 * masked address and cannot be edited, the payee can be typed or scanned, and the amount is
 * entered in DYN. On open, the screen queries the balance and the fee price through DynWalletApi
 * and replaces each placeholder text when its reply arrives. Submitting checks the payee address
 * and a minimum amount, then calls transfer with the payer's private key and shows
 * TransResultFragment with the outcome. Every request is registered through addDisposable.
 */
package com.cn.telbetec.denglu.ui.account.wallet.dyn

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.api.DynWalletApi
import com.cn.zenlenix.app.BaseActivity2
import com.cn.telbetec.denglu.R
import com.cn.telbetec.denglu.entity.DynBalance
import com.cn.telbetec.denglu.entity.WalletAccount
import com.cn.telbetec.denglu.ui.scan.ScanAgentFragment
import com.cn.telbetec.denglu.widget.IconEditText
import com.cn.telbetec.denglu.widget.SimpleTextWatcher
import com.google.android.material.textfield.TextInputLayout
import observer.ApiObserver
import ui.EditTextUtil
import app.util.DensityUtils
import app.util.KeyboardUtils
import app.util.TextFormat
import app.util.ToastUtils
import java.util.Locale

class DynTransactionAT : BaseActivity2() {
    /**
     * Source of every request on this screen. Its address is queried for the balance and price,
     * and both the address and the privateKey are sent with the transfer.
     */
    private lateinit var payerAccount: WalletAccount

    private lateinit var etPayer: IconEditText
    private lateinit var etPayee: IconEditText
    private lateinit var etAmount: IconEditText

    private lateinit var balanceView: TextView
    private lateinit var handlingFeeView: TextView

    private lateinit var inputViewPayee: TextInputLayout
    private lateinit var inputViewAmount: TextInputLayout

    /**
     * Created from supportFragmentManager in initView and used only by openScanner.
     */
    private lateinit var scanAgentFragment: ScanAgentFragment

    override fun getLayoutId(): Int {
        return R.layout.activity_dyn_transaction
    }

    override fun configureWindow() {
        removeUiFlags(UiConfig.SLIDE_BACK)
        addUiFlags(UiConfig.WHITE_NAVIGATION)
    }

    @Suppress("DEPRECATION")
    override fun initView(savedInstanceState: Bundle?) {
        toolbarHelper.setTitle(getString(R.string.text_dyn_transaction))
        toolbarHelper.toolbar.elevation = DensityUtils.dp2px(applicationContext, 1f).toFloat()

        scanAgentFragment = ScanAgentFragment.newInstance(supportFragmentManager)

        // This extra is required; if it is missing, initView throws before any view is looked up.
        payerAccount = intent.getParcelableExtra("payerAccount")
            ?: throw IllegalArgumentException("payerAccount is NULL!")
        inputViewAmount = findView(R.id.input_amount_transfer)
        inputViewPayee = findView(R.id.input_payee_address_transfer)
        handlingFeeView = findView(R.id.tv_handling_fee_nuls_transfer)
        // Placeholder fee shown until loadHandlingFee replies. It equals the minimum amount that
        // submitTransfer accepts.
        handlingFeeView.text = getString(R.string.handling_fee, 0.00001)
        balanceView = findView(R.id.tv_balance_nuls_transfer)
        // Both format arguments stay "..." until loadBalance fills in the amount and the lock
        // state.
        balanceView.text = getString(R.string.balance, "...", "...")
        etPayer = findView(R.id.et_payer_transfer)
        etPayee = findView(R.id.et_payee_transfer)
        etAmount = findView(R.id.et_amount_transfer)

        // Shows only the masked address. submitTransfer reads the sender from payerAccount, not
        // from this field.
        etPayer.setText(TextFormat.maskAddress(payerAccount.address))
        EditTextUtil.setEditable(false, etPayer)
        etPayee.setAlwaysVisible(true)
        etPayee.setDrawableRight(R.drawable.ic_btn_scan)
        etPayee.setRightClickListener { openScanner() }

        etPayee.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Hides the error set by submitTransfer once the field holds non-blank text. Input
                // made only of whitespace leaves the error shown.
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    inputViewPayee.isErrorEnabled = false
                }
            }
        })
        etAmount.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    inputViewAmount.isErrorEnabled = false
                }
            }
        })

        val amountLayout = findView<TextInputLayout>(R.id.input_amount_transfer)
        // Appends " DYN" to the existing hint, so a hint of "Amount" becomes "Amount DYN".
        val newHint = TextUtils.concat(amountLayout.hint, " DYN")
        amountLayout.hint = newHint

        findView<Button>(R.id.btn_submit).setOnClickListener(this::onSubmitClick)

        loadBalance()
        loadHandlingFee()
    }

    private fun loadBalance() {
        val dynWalletApi = DynWalletApi.getInstance()
        addDisposable(dynWalletApi.queryBalance(payerAccount.address)
                .subscribeWith(object : ApiObserver<DynBalance>(this) {

                    override fun onSuccess(balance: DynBalance) {
                        // The balance is shown with six decimals in the default locale, so 12.5
                        // becomes 12.500000, followed by a locked or unlocked label chosen from
                        // isLocked.
                        balanceView.text = getString(
                            R.string.balance,
                            String.format(Locale.getDefault(), "%.6f", balance.balance),
                            if (balance.isLocked) getString(R.string.text_locked) else getString(
                                R.string.text_unlocked
                            )
                        )
                    }
                }))
    }

    /**
     * Queries the price for the payer address and shows it as the fee. Only onSuccess changes the
     * text, so the placeholder stays if the request fails.
     */
    private fun loadHandlingFee() {
        addDisposable(DynWalletApi.getInstance().queryPrice(payerAccount.address)
                .subscribeWith(object : ApiObserver<Double>(this) {

                    override fun onSuccess(fee: Double) {
                        handlingFeeView.text = getString(R.string.handling_fee, fee)
                    }
                }))
    }

    private fun openScanner() {
        // The result goes to PayeeScanListener, which checks the address before filling in the
        // payee.
        scanAgentFragment.startScan(false, PayeeScanListener(this))
    }

    private fun onSubmitClick(view: View) {
        submitTransfer()
    }

    private fun submitTransfer() {
        KeyboardUtils.hideSoftInputForActivity(this)
        // form holds the sender address. The payee address and the amount are read as typed.
        val form = payerAccount.address
        val privateKey = payerAccount.privateKey
        val address = etPayee.textString
        val amount = etAmount.textString

        // A payee that fails isDAddress gets an error on its layout, and nothing is sent.
        if (!TextFormat.isDAddress(address)) {
            inputViewPayee.error = getString(R.string.dyn_invalid_address)
            return
        }
        // Text that does not parse counts as 0.0. So "abc" or "0" is rejected, "0.00001" passes,
        // and "0.000009" is rejected.
        if (TextUtils.isEmpty(amount)
            || (amount.toDoubleOrNull() ?: 0.0) < 0.00001
        ) {
            inputViewAmount.error = getString(R.string.invalid_amount)
            return
        }

        val dynWalletApi = DynWalletApi.getInstance()
        // amount is sent as the typed string, not as the parsed Double.
        addDisposable(dynWalletApi.transfer(form, address, amount, privateKey)
                .subscribeWith(object : ApiObserver<String>(this, R.string.dyn_transferring_pls_wait) {

                    override fun onFailure(errorMessage: String?) {
                        // Both outcomes hide progress_bar and open TransResultFragment with the
                        // payee and amount. Failure passes the error message and false; success
                        // passes null and true.
                        findView<View>(R.id.progress_bar).visibility = View.GONE
                        TransResultFragment.start(address, amount, errorMessage, false, supportFragmentManager)
                    }

                    override fun onSuccess(result: String) {
                        findView<View>(R.id.progress_bar).visibility = View.GONE
                        TransResultFragment.start(address, amount, null, true, supportFragmentManager)
                    }
                }))
    }

    companion object {

        @JvmStatic
        fun start(activity: Activity, account: WalletAccount) {
            val intent = Intent(activity, DynTransactionAT::class.java)
            intent.putExtra("payerAccount", account)
            activity.startActivity(intent)
        }
    }

    /**
     * Holds the activity directly so it can reach the activity's private etPayee and etAmount
     * fields.
     */
    private class PayeeScanListener(private val activity: DynTransactionAT) : ScanAgentFragment.ScanResultCallback {

        override fun onScanned(scanResult: String) {
            // An invalid scan only shows a toast, and the payee field keeps its old text.
            if (!TextFormat.isDAddress(scanResult)) {
                ToastUtils.show(R.string.dyn_invalid_scan_address)
                return
            }
            activity.etPayee.setText(scanResult)
            // After a valid scan, the amount field is made editable as well.
            EditTextUtil.setEditable(true, activity.etAmount)
        }
    }
}
