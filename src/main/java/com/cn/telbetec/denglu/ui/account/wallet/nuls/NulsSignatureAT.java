/*
 * Screen that signs a transaction received by scan and sends the signature to the gateway named in
 * the QR data. initView reads the transaction hex and the QR data from the intent, makes every
 * field read-only and starts two independent loads. The service parses the hex into display
 * fields, and a database lookup finds the local account for the hex's address. Signing needs both
 * results. It signs with the account's key, may store the public key returned with the signature,
 * then posts the signed data and shows the outcome in TransResultFragment.
 */
package com.cn.telbetec.denglu.ui.account.wallet.nuls;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.cn.zenlenix.app.BaseActivity2;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.entity.NulsApiQR;
import com.cn.telbetec.denglu.entity.NulsSignHex;
import com.cn.telbetec.denglu.entity.NulsSignInfo;
import com.cn.telbetec.denglu.entity.WalletAccount;
import com.cn.telbetec.denglu.widget.IconEditText;
import com.google.android.material.textfield.TextInputLayout;

import ui.EditTextUtil;

import dialog.DialogUtils;

import app.util.TextFormat;

import rx.ErrorConsumer3;

import app.database2.DataCenter;

import app.api.GatewayRpcService;
import app.api.NulsWalletService;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import observer.ApiObserver;

public class NulsSignatureAT extends BaseActivity2 {

    private IconEditText toAddressInput, amountInput, remarkInput, fromAddressInput;
    private TextInputLayout fromAddressLayout;

    /**
     * Both come from the intent and are required; initView throws if either is missing.
     */
    private NulsApiQR apiQr;
    private NulsSignHex signHex;
    /**
     * Null until the parse succeeds. signAndSubmit and its result views read toAddress and amount
     * from it.
     */
    private NulsSignInfo signInfo;
    /**
     * Null until the lookup finds an account with a uid. It then supplies the address, key,
     * password and public key used for signing.
     */
    private WalletAccount account;

    public static void start(@NonNull final Context context, @NonNull NulsSignHex signHex, @NonNull NulsApiQR qr) {
        Intent intent = new Intent(context, NulsSignatureAT.class);
        intent.putExtra("NulsSignHex", signHex);
        intent.putExtra("NulsApiQR", qr);
        context.startActivity(intent);
    }

    @Override
    protected void configureWindow() {
        addUiFlags(UiConfig.AUTO_RESIZE);
        removeUiFlags(UiConfig.SLIDE_BACK);
    }

    @Override
    public int getLayoutId() {
        return 2131492939;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        toolbarHelper.setTitle(getString(2131887177));
        toAddressInput = (IconEditText) ((TextInputLayout) findView(R.id.til_to_address)).getEditText();
        signHex = getIntent().getParcelableExtra("NulsSignHex");
        apiQr = getIntent().getParcelableExtra("NulsApiQR");
        if (signHex == null || apiQr == null) {
            throw new IllegalArgumentException("params can not be empty!");
        }
        // 只读
        EditTextUtil.setEditable(false, toAddressInput);
        TextInputLayout tilAmount = findView(R.id.til_amount);
        TextInputLayout tilRemark = findView(R.id.til_sign_remark);
        amountInput = (IconEditText) tilAmount.getEditText();
        remarkInput = (IconEditText) tilRemark.getEditText();
        findView(R.id.btn_sign_tx).setOnClickListener(this::onSignClick);
        fromAddressLayout = findView(R.id.til_from_address);
        fromAddressInput = (IconEditText) fromAddressLayout.getEditText();

        TextInputLayout tilFee = findView(R.id.til_fee);
        IconEditText feeInput = (IconEditText) tilFee.getEditText();

        EditTextUtil.setEditable(false, feeInput);
        EditTextUtil.setEditable(false, toAddressInput);
        EditTextUtil.setEditable(false, amountInput);
        EditTextUtil.setEditable(false, remarkInput);
        EditTextUtil.setEditable(false, fromAddressInput);

        addDisposable(NulsWalletService.getInstance().getSignInfo(signHex.txHex).subscribeWith(new ApiObserver<NulsSignInfo>(this, 2131886798) {

            @Override
            public void onSuccess(@NonNull NulsSignInfo signInfo) {
                NulsSignatureAT.this.signInfo = signInfo;
                toAddressInput.setText(TextFormat.maskNulsAddress(signInfo.toAddress));
                // Amount and fee arrive as strings and get the unit suffix appended as they are.
                // An empty fee or remark hides its field.
                amountInput.setText(signInfo.amount.concat(" NULS"));
                if (!TextUtils.isEmpty(signInfo.fee)) {
                    feeInput.setText(signInfo.fee.concat(" NULS"));
                } else {
                    tilFee.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(signInfo.remark)) {
                    remarkInput.setText(signInfo.remark);
                } else {
                    tilRemark.setVisibility(View.GONE);
                }
            }
        }));

        // The lookup runs on the IO scheduler. The 0 only starts the chain, and findAccount
        // ignores it.
        addDisposable(Observable.just(0)
                .map(this::findAccount)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onAccountLoaded, new ErrorConsumer3()));
    }

    private WalletAccount findAccount(Integer integer) {
        return DataCenter.getWalletAccountDao().getAccountByAddress(signHex.address);
    }

    private void onAccountLoaded(WalletAccount account) {
        // An account with no uid cannot be used, so a non-cancelable dialog is shown and OK closes
        // the screen. If the lookup finds nothing, RxJava rejects the null from map and the error
        // goes to ErrorConsumer3. account then stays null, and tapping sign shows the field error.
        if (account.uid != null) {
            this.account = account;
            fromAddressInput.setText(TextFormat.maskNulsAddress(account.address));
        } else {
            DialogUtils.builder(this)
                    .setMessage(2131886462)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> onExitConfirm(dialog, which))
                    .show();
        }
    }

    private void onExitConfirm(DialogInterface dialog, int i) {
        finish();
    }

    private void onSignClick(View v) {
        signAndSubmit();
    }

    private void signAndSubmit() {
        // Signing stays blocked until the transaction parse has succeeded and the account lookup
        // has finished and found a usable account.
        if (signInfo == null) {
            return;
        }
        if (account == null) {
            fromAddressLayout.setErrorEnabled(true);
            fromAddressLayout.setError(getString(2131886438));
            return;
        }
        // 如果没有保存公钥，则签名时传入密码
        final boolean needDecrypt = TextUtils.isEmpty(account.publicKey);
        final String password = needDecrypt ? account.password : null;
        addDisposable(NulsWalletService.getInstance().signTransaction(account.address, account.privateKey, signHex.txHex, password)
                .flatMap(sign -> {
                    if (needDecrypt) {
                        // The public key returned with the signature is written to the database
                        // and to the account, so later signings with this account skip the
                        // password.
                        DataCenter.getWalletAccountDao().updatePublicKey(account.uid, sign.pubKey);
                        account.publicKey = sign.pubKey;
                    }
                    // account.publicKey is read after the update above, so it is filled even on
                    // the first signing.
                    return GatewayRpcService.getInstance().setKeyValueSigned(apiQr.url, apiQr.send, account.publicKey, sign.signData);
                })
                .subscribeWith(new ApiObserver<Boolean>(this, 2131886896) {

                    @Override
                    public void onFailure(String errorMsg) {
                        // A failure reports the parsed destination and amount with the error text,
                        // and the form stays visible.
                        TransResultFragment.show(signInfo.toAddress, signInfo.amount, false, errorMsg, false, getSupportFragmentManager());
                    }

                    @Override
                    public void onSuccess(@NonNull Boolean success) {
                        // On any gateway reply the form is hidden and the reply's flag is passed
                        // to the result fragment.
                        findView(R.id.rl_content).setVisibility(View.GONE);
                        TransResultFragment.showWithDefaultTip(signInfo.toAddress, signInfo.amount, false, success, getSupportFragmentManager());
                    }
                }));
    }
}
