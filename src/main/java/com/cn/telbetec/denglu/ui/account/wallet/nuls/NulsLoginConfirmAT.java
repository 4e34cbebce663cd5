/*
 * Screen that completes a scanned login request by sending the chosen wallet address to the
 * gateway given in the QR data. initView reads the QR data from the intent, wires the three
 * buttons through one listener and attaches a NulsSelectFragment. The fragment loads the accounts
 * and reports them back through two listeners. Confirming is ignored until the fragment has
 * delivered a non-empty list, and the screen closes once the gateway answers.
 */
package com.cn.telbetec.denglu.ui.account.wallet.nuls;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cn.zenlenix.app.BaseActivity2;
import com.cn.zenlenix.widget.DebouncedClickListener;
import com.cn.zenlenix.widget.ToolbarHelper;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.entity.NulsApiQR;
import com.cn.telbetec.denglu.entity.WalletAccount;

import dialog.DialogUtils;

import app.util.ToastUtils;

import java.util.List;

import app.api.GatewayRpcService;

import observer.ApiObserver;

/**
 * 确认使用所选钱包账户完成NULS扫码登录
 */
public class NulsLoginConfirmAT extends BaseActivity2 {

    private TextView confirmButton, cancelButton, selectAccountButton, accountNameText;

    /**
     * Required intent extra: initView throws if it is missing, so start is the way to open this
     * screen.
     */
    private NulsApiQR qrData;
    private NulsSelectFragment accountFragment;
    /**
     * Set only when a non-empty account list arrives. confirmLogin checks it so that
     * getSelectedAccount is not called before accounts exist.
     */
    private boolean accountsLoaded;

    public static void start(final Context context, @NonNull NulsApiQR qr) {
        Intent intent = new Intent(context, NulsLoginConfirmAT.class);
        intent.putExtra("NulsApiQR", qr);
        context.startActivity(intent);
    }

    @Override
    protected ToolbarHelper createToolbarHelper() {
        return new ToolbarHelper.Builder()
                .setTransparent(true)
                .setNavigationIcon(2131230938)
                .build();
    }

    @Override
    protected void configureWindow() {
        removeUiFlags(UiConfig.SLIDE_BACK, UiConfig.SUPPORT_MULTI_WINDOW);
        addUiFlags(UiConfig.STATUS_LIGHT_COMPAT, UiConfig.WHITE_NAVIGATION);
    }

    @Override
    public int getLayoutId() {
        return 2131492932;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        qrData = getIntent().getParcelableExtra("NulsApiQR");
        if (qrData == null) {
            throw new IllegalArgumentException("NulsApiQR can not be empty!");
        }
        toolbarHelper.setTitle(getString(2131886619));
        confirmButton = findView(R.id.tv_confirm);
        cancelButton = findView(R.id.tv_cancel);
        selectAccountButton = findView(R.id.tv_login_as);
        accountNameText = findView(R.id.tv_account_name);

        confirmButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        selectAccountButton.setOnClickListener(clickListener);

        // The fragment is committed asynchronously, so its onCreate and the account load start
        // after the listeners below are attached. The false argument is passed through as isTest
        // to the account query.
        accountFragment = NulsSelectFragment.newInstance(getSupportFragmentManager(), false);
        accountFragment.setAccountsListener(this::onAccountsLoaded);
        accountFragment.setAccountSelectListener(this::showSelectedAccount);
    }

    /**
     * Called when the user picks a different account; the button text comes from the fragment so
     * it matches the picker's label.
     */
    private void showSelectedAccount(WalletAccount account) {
        String accountName = String.format(getString(2131886830), account.walletName);
        accountNameText.setText(accountName);
        selectAccountButton.setText(accountFragment.getSelectedLabel());
    }

    /**
     * An empty list leaves the screen as it is and keeps login unavailable.
     */
    private void onAccountsLoaded(List<WalletAccount> accounts) {
        if (accounts == null || accounts.isEmpty()) {
            return;
        }
        accountsLoaded = true;
        // The fragment's selection starts at index 0, so showing the first account here agrees
        // with getSelectedLabel and with the address confirmLogin will send.
        String accountName = String.format(getString(2131886830), accounts.get(0).walletName);
        accountNameText.setText(accountName);
        selectAccountButton.setText(accountFragment.getSelectedLabel());
    }

    /**
     * One listener serves all three buttons and tells them apart by view identity.
     */
    private final DebouncedClickListener clickListener = new DebouncedClickListener() {

        @Override
        public void onSingleClick(View v) {
            if (v == confirmButton) {
                confirmLogin();
            } else if (v == cancelButton) {
                finish();
            } else if (v == selectAccountButton) {
                //选择登录的账户
                accountFragment.showAccountPicker();
            }
        }
    };

    private void confirmLogin() {
        // Uses the account currently selected in the fragment; nothing happens until the
        // accounts have loaded.
        if (!accountsLoaded) {
            return;
        }
        // Sends the QR's url and send values together with the selected account's address.
        addDisposable(GatewayRpcService.getInstance().setKeyValue(qrData.url, qrData.send, accountFragment.getSelectedAccount().address)
                .subscribeWith(new ApiObserver<Boolean>(this, 2131886896) {

                    @Override
                    public void onFailure(String errorMsg) {
                        // The error is shown in a dialog whose button closes the screen, so the
                        // user reads the message before the screen goes away.
                        DialogUtils.builder(NulsLoginConfirmAT.this)
                                .setMessage(errorMsg)
                                .setPositiveButton(2131886252, (dialog, which) -> NulsLoginConfirmAT.this.finish())
                                .show();
                    }

                    @Override
                    public void onSuccess(@NonNull Boolean success) {
                        // A false reply is reported as an error toast, but the screen closes in
                        // both cases.
                        if (success) {
                            ToastUtils.showSuccess(2131887201);
                        } else {
                            ToastUtils.showError(2131887217);
                        }
                        NulsLoginConfirmAT.this.finish();
                    }
                }));
    }
}
