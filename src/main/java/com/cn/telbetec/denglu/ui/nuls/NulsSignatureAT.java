/*
 * Shows the transaction carried by a NulsSignHex, signs it with the matching local wallet account
 * and submits the signature to the QR's url. initViews starts two independent requests.
 * NulsSignApi turns the transaction hex into recipient, amount, fee and remark for the read-only
 * fields, and DataRepository looks up the account for the hex's address. signAndSend needs both
 * results. It signs the hex with the account's private key, saves a public key obtained from
 * signing when the account had none, and then submits the public key and signature.
 * TransResultFragment reports the outcome with the recipient and amount from the sign info.
 */
package com.cn.telbetec.denglu.ui.nuls;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.cn.zenlenix.app.BaseActivity2;
import com.cn.zenlenix.app.InputHelper;
import com.cn.zenlenix.dialog.DialogBuilder;
import com.cn.zenlenix.utils.FormatUtils;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.data.db.repository.DataRepository;
import com.cn.telbetec.denglu.data.net.NulsSignApi;
import com.cn.telbetec.denglu.data.net.WalletApi;
import com.cn.telbetec.denglu.entity.NulsApiQR;
import com.cn.telbetec.denglu.entity.NulsSignHex;
import com.cn.telbetec.denglu.entity.NulsSignInfo;
import com.cn.telbetec.denglu.entity.WalletAccount;
import com.cn.telbetec.denglu.rx.DefaultErrorConsumer;
import com.cn.telbetec.denglu.rx.ProgressObserver;
import com.cn.telbetec.denglu.widget.IconEditText;
import com.google.android.material.textfield.TextInputLayout;

import io.reactivex.d;

public class NulsSignatureAT extends BaseActivity2 {
    private IconEditText amountEdit;
    private IconEditText remarkEdit;
    private IconEditText toAddressEdit;
    private IconEditText walletAddressEdit;
    private NulsApiQR apiQr;
    /**
     * Transaction hex and source address from the intent; initViews refuses to continue without
     * it.
     */
    private NulsSignHex signHex;
    private NulsSignInfo signInfo;
    private TextInputLayout walletAddressLayout;
    /**
     * Stays null when no local account matches the address; signAndSend then marks the address
     * field with an error.
     */
    private WalletAccount walletAccount;

    private void signAndSend() {
        if (walletAccount == null) {
            walletAddressLayout.setErrorEnabled(true);
            walletAddressLayout.setError(getString(R.string.error_account_empty));
            return;
        }
        // Signing also waits until the sign-info request has delivered the transaction details.
        if (signInfo == null) {
            return;
        }
        final boolean noPubKey = TextUtils.isEmpty(walletAccount.publicKey);
        // The password goes along only when no public key is stored; otherwise null is passed.
        final String pwd = noPubKey ? walletAccount.password : null;
        final d<Boolean> observable = NulsSignApi.getInstance().sign(
                walletAccount.address, walletAccount.privateKey, signHex.txHex, pwd)
                .q(nulsSignResult -> {
                    // Runs with the signing result. A newly obtained public key is saved to the
                    // database and to the in-memory account first, so the submit below uses it and
                    // later signatures skip the password.
                    if (noPubKey) {
                        DataRepository.getInstance().updatePublicKey(walletAccount.uid, nulsSignResult.pubKey);
                        walletAccount.publicKey = nulsSignResult.pubKey;
                    }
                    // The Boolean from this submit becomes the observer's result.
                    return WalletApi.getInstance().submitNulsSign(apiQr.url, apiQr.send, walletAccount.publicKey, nulsSignResult.signData);
                });
        final ProgressObserver<Boolean> observer = new ProgressObserver<Boolean>(this, R.string.request_text) {
            @Override
            public void onFailure(String msg) {
                // signInfo is non-null here, because signAndSend returns early without it; the
                // error message is shown next to recipient and amount.
                TransResultFragment.showFailure(signInfo.toAddress, signInfo.amount, false, msg, false,
                        H()
                );
            }

            @Override
            public void onResult(Boolean success) {
                // Hides the form before showing the result, so only the result remains visible.
                findView(R.id.sign_content).setVisibility(View.GONE);
                TransResultFragment.showResult(signInfo.toAddress, signInfo.amount, false, success, H());
            }
        };
        observable.G(observer);
        addDisposable(observer);
    }

    public static void start(@NonNull Context context, @NonNull NulsSignHex signHex, @NonNull NulsApiQR apiQR) {
        final Intent intent = new Intent(context, NulsSignatureAT.class);
        intent.putExtra("NulsSignHex", signHex);
        intent.putExtra("NulsApiQR", apiQR);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_nuls_signature;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        titleHelper.setTitle(getString(R.string.sign_prompt));
        final TextInputLayout toAddressLayout = findView(R.id.to_address_layout);
        toAddressEdit = (IconEditText) toAddressLayout.getEditText();
        signHex = getIntent().getParcelableExtra("NulsSignHex");
        apiQr = getIntent().getParcelableExtra("NulsApiQR");
        // Both extras are required; a missing one fails at once.
        if (signHex == null || apiQr == null) {
            throw new IllegalArgumentException("params can not be empty!");
        }

        InputHelper.setEditable(false, toAddressEdit);

        final TextInputLayout amountLayout = findView(R.id.coin_amount_layout);
        final TextInputLayout remarkLayout = findView(R.id.remark_layout);
        amountEdit = (IconEditText) amountLayout.getEditText();
        remarkEdit = (IconEditText) remarkLayout.getEditText();
        Button signSendButton = findView(R.id.button_sign_and_send);
        signSendButton.setOnClickListener(v -> signAndSend());
        walletAddressLayout = findView(R.id.wallet_address_layout);
        walletAddressEdit = (IconEditText) walletAddressLayout.getEditText();
        final TextInputLayout feeLayout = findView(R.id.nuls_fee_layout);

        final IconEditText feeEdit = (IconEditText) feeLayout.getEditText();
        // Every detail field is display-only; its content comes from the sign-info request.
        InputHelper.setEditable(false, feeEdit);

        InputHelper.setEditable(false, toAddressEdit);
        InputHelper.setEditable(false, amountEdit);
        InputHelper.setEditable(false, remarkEdit);
        InputHelper.setEditable(false, walletAddressEdit);

        final d<NulsSignInfo> request = NulsSignApi.getInstance().getSignInfo(signHex.txHex);

        final ProgressObserver<NulsSignInfo> observer = new ProgressObserver<NulsSignInfo>(this, R.string.loading) {
            @Override
            public void onResult(NulsSignInfo signInfo) {
                NulsSignatureAT.this.signInfo = signInfo;
                toAddressEdit.setText(FormatUtils.formatAddress(signInfo.toAddress));
                // Amount and fee get a " NULS" suffix, so "1.5" shows as "1.5 NULS". An empty fee
                // or remark hides its whole field.
                amountEdit.setText(signInfo.amount.concat(" NULS"));
                if (!TextUtils.isEmpty(signInfo.fee)) {
                    feeEdit.setText(signInfo.fee.concat(" NULS"));
                } else {
                    feeLayout.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(signInfo.remark)) {
                    remarkEdit.setText(signInfo.remark);
                } else {
                    remarkLayout.setVisibility(View.GONE);
                }
            }
        };
        request.G(observer);
        addDisposable(observer);

        // The emitted 0 plays no part in the lookup, which uses signHex.address.
        addDisposable(io.reactivex.d.v(0)
                .w(NULL -> DataRepository.getInstance().getWalletAccount(signHex.address))
                .F(io.reactivex.o.a_2.b())
                .x(io.reactivex.j.b.a_2.a())
                .C(account -> {
                    // A null uid means no local account matches. The dialog cannot be cancelled,
                    // and OK closes the screen, since nothing can be signed.
                    if (account.uid != null) {
                        walletAccount = account;
                        walletAddressEdit.setText(FormatUtils.formatAddress(account.address));
                    } else {
                        final DialogBuilder builder = DialogBuilder.create(this);
                        builder.setMessageRes(R.string.error_wallet_account_not_exist);
                        builder.setCancelable(false);
                        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> finish());
                        builder.show();
                    }
                }, new DefaultErrorConsumer()));
    }

    @Override
    protected void configureWindow() {
        setUiFlags(8);
        addUiFlags(16);
    }
}
