/*
 * Confirms a login request described by a NulsApiQR: the user picks one of the wallet's accounts,
 * and the chosen address is sent to the request's url. A NulsSelectFragment, added without a
 * container, loads the accounts and offers the picker. Its load and select callbacks update the
 * wallet name and the account label here. The confirm button does nothing until the load callback
 * has reported at least one account. A success or failure result shows a toast and finishes the
 * screen, while an error shows a dialog whose confirm button finishes it.
 */
package com.cn.telbetec.denglu.ui.nuls;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cn.zenlenix.app.BaseActivity2;
import com.cn.zenlenix.dialog.DialogBuilder;
import com.cn.zenlenix.utils.ToastUtils;
import com.cn.zenlenix.widget.SafeClickListener;
import com.cn.zenlenix.widget.ToolbarConfig;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.data.api.ApiConfig;
import com.cn.telbetec.denglu.data.net.WalletApi;
import com.cn.telbetec.denglu.entity.NulsApiQR;
import com.cn.telbetec.denglu.rx.ProgressObserver;

import io.reactivex.d;

public class NulsLoginConfirmAT extends BaseActivity2 {
    private TextView cancelButton;
    private TextView confirmButton;
    private TextView selectAccountButton;
    private TextView walletNameText;
    private NulsApiQR apiQr;
    private NulsSelectFragment selectFragment;
    /**
     * Set by the load callback. It keeps confirmLogin from running before accounts arrive or when
     * the list is empty, where getSelectedAccount would have nothing to return.
     */
    private boolean accountsLoaded;
    /**
     * One SafeClickListener serves all three buttons and tells them apart by view identity.
     */
    private SafeClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            if (v == confirmButton) {
                confirmLogin();
            } else if (v == cancelButton) {
                finish();
            } else if (v == selectAccountButton) {
                selectFragment.showAccountDialog();
            }
        }
    };

    private void confirmLogin() {
        if (!accountsLoaded) {
            return;
        }
        // Sends the QR's url and send values together with the selected account's address; the
        // Boolean result picks the success or failure toast.
        final d<Boolean> observable = WalletApi.getInstance()
                .loginNuls(apiQr.url, apiQr.send, selectFragment.getSelectedAccount().address);

        final ProgressObserver<Boolean> observer = new ProgressObserver<Boolean>(this, R.string.request_text) {
            @Override
            public void onFailure(String msg) {
                final DialogBuilder builder = DialogBuilder.create(NulsLoginConfirmAT.this);
                builder.setMessage(msg);
                // Confirming the error dialog closes the screen; the login is not sent again.
                builder.setPositiveButton(R.string.confirm, (dialog, which) -> finish());
                builder.show();
            }

            @Override
            public void onResult(Boolean success) {
                if (success) {
                    ToastUtils.showSuccess(R.string.login_result_success_tip);
                } else {
                    ToastUtils.showError(R.string.login_result_failed_tip);
                }
                finish();
            }
        };
        observable.G(observer);
        // Registering the observer with addDisposable ties the running request to this activity's
        // disposables.
        addDisposable(observer);
    }

    public static void start(Context context, @NonNull NulsApiQR apiQR) {
        final Intent intent = new Intent(context, NulsLoginConfirmAT.class);
        intent.putExtra("NulsApiQR", apiQR);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_nuls_login_confirm;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        apiQr = getIntent().getParcelableExtra("NulsApiQR");
        // The QR extra is required; without it the screen fails at once instead of later in
        // confirmLogin.
        if (apiQr == null) {
            throw new IllegalArgumentException("NulsApiQR can not be empty!");
        }
        titleHelper.setTitle(getString(R.string.login_prompt));
        confirmButton = findView(R.id.confirm_text);
        cancelButton = findView(R.id.cancel_text);
        selectAccountButton = findView(R.id.select_account);
        walletNameText = findView(R.id.wallet_name_value);
        confirmButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        selectAccountButton.setOnClickListener(clickListener);
        // ApiConfig.isTestNet becomes the fragment's isTest argument, which picks the test-network
        // or main-network accounts.
        selectFragment = NulsSelectFragment.newInstance(H(), ApiConfig.isTestNet);
        selectFragment.setOnLoadListener(accounts -> {
            // The wallet name comes from the first account, so nothing is shown when no account
            // was loaded.
            accountsLoaded = accounts != null && !accounts.isEmpty();
            if (!accountsLoaded) {
                return;
            }
            final String walletName = String.format(getString(R.string.wallet_name), accounts.get(0).walletName);
            walletNameText.setText(walletName);
            selectAccountButton.setText(selectFragment.getSelectedAccountName());
        });
        // Picking another account refreshes both the label and the wallet name, which may differ
        // from the first account's.
        selectFragment.setOnSelectListener(account -> {
            final String walletName = String.format(getString(R.string.wallet_name), account.walletName);
            walletNameText.setText(walletName);
            selectAccountButton.setText(selectFragment.getSelectedAccountName());
        });
    }

    @Override
    protected ToolbarConfig buildToolbar() {
        final ToolbarConfig.Builder builder = new ToolbarConfig.Builder();
        builder.setNavigationEnabled(true);
        builder.setNavigationIcon(R.drawable.ic_back);
        return builder.build();
    }

    @Override
    protected void configureWindow() {
        addUiFlags(16, 128);
        setUiFlags(1024);
    }
}
