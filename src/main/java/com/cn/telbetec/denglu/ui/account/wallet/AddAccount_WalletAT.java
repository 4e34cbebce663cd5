/*
 * A form for creating a wallet account. The coin-name text decides which optional field groups are
 * visible. Saving checks four required fields, asks the DAO to insert the account if absent,
 * broadcasts on success and closes. Back and the navigation icon both ask for confirmation before
 * leaving without saving.
 */
package com.cn.telbetec.denglu.ui.account.wallet;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.constraintlayout.widget.Group;

import com.cn.zenlenix.app.BaseActivity2;
import com.cn.zenlenix.widget.ToolbarHelper;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.entity.WalletAccount;
import com.cn.telbetec.denglu.ui.main.IRefreshReceiver;
import com.cn.telbetec.denglu.widget.IconEditText;
import com.cn.telbetec.denglu.widget.SimpleTextWatcher;
import com.google.android.material.textfield.TextInputLayout;

import app.backup.CoinSymbols;
import app.database2.DataCenter;
import dialog.DialogUtils;
import app.util.DensityUtils;
import app.util.KeyboardUtils;
import app.util.ToastUtils;

/**
 * 添加钱包账号
 */

public class AddAccount_WalletAT extends BaseActivity2 {

    private IconEditText walletNameInput, coinNameInput, privateKeyInput,
            addressInput, passwordInput, publicKeyInput, keyStoreInput, aliasInput, remarkInput;

    @Override
    protected ToolbarHelper createToolbarHelper() {
        return new ToolbarHelper.Builder()
                .setNavigationClickListener(this::onNavigationClick)
                .setMenu(R.menu.menu_save, this::onMenuSave)
                .build();
    }

    @Override
    protected void configureWindow() {
        addUiFlags(UiConfig.WHITE_NAVIGATION, UiConfig.AUTO_RESIZE);
        // Adds slide-back on top of the flags set on the line before.
        addUiFlags(UiConfig.SLIDE_BACK);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_client_account_wallet_add;
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard before the confirm dialog, so the dialog is not drawn behind it.
        KeyboardUtils.hideSoftInputForActivity(this);
        DialogUtils.showConfirm(AddAccount_WalletAT.this, R.string.confirm_not_save_account_wallet, this::confirmLeave);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        toolbarHelper.setTitle(this.getString(R.string.add_wallet_account));
        toolbarHelper.getToolbar().setElevation(DensityUtils.dp2px(getApplicationContext(), 1f));
        walletNameInput = findView(R.id.walletNameInput);
        ((TextInputLayout) findView(R.id.walletNameInputLayout)).setHint(this.getString(R.string.account_title).concat("*"));
        coinNameInput = findView(R.id.coinNameInput);
        ((TextInputLayout) findView(R.id.coinNameInputLayout)).setHint(this.getString(R.string.coin_name).concat("*"));
        privateKeyInput = findView(R.id.privateKeyInput);
        ((TextInputLayout) findView(R.id.privateKeyInputLayout)).setHint(this.getString(R.string.private_key).concat("*"));
        addressInput = findView(R.id.addressInput);
        ((TextInputLayout) findView(R.id.addressInputLayout)).setHint(this.getString(R.string.wallet_address).concat("*"));
        keyStoreInput = findView(R.id.keyStoreInput);
        passwordInput = findView(R.id.passwordInput);
        aliasInput = findView(R.id.aliasInput);
        publicKeyInput = findView(R.id.publicKeyInput);
        remarkInput = findView(R.id.remarkInput);
        final Group nulsGroup = findView(R.id.nulsGroup);
        // Each group is given its two member view ids, so setting a group's visibility sets the
        // visibility of both referenced views.
        nulsGroup.setReferencedIds(new int[]{2131296940, 2131297009});
        final Group supportedGroup = findView(R.id.supportedGroup);
        supportedGroup.setReferencedIds(new int[]{2131296919, 2131297002});
        final Group otherGroup = findView(R.id.otherGroup);
        otherGroup.setReferencedIds(new int[]{2131296921, 2131297004});
        // The NULS and supported groups start hidden. The other group keeps its layout visibility
        // until the first coin-name edit.
        nulsGroup.setVisibility(View.GONE);
        supportedGroup.setVisibility(View.GONE);
        coinNameInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit of the coin name. The supported check and the NULS check are
                // independent, so the password group and the NULS group can both be visible.
                String coin = s.toString();
                // 部分币种显示Keystore密码
                if (CoinSymbols.isSupportedSymbol(coin)) {
                    supportedGroup.setVisibility(View.VISIBLE);
                } else {
                    supportedGroup.setVisibility(View.GONE);
                }
                if (CoinSymbols.isNulsSymbol(coin)) {
                    nulsGroup.setVisibility(View.VISIBLE);
                    otherGroup.setVisibility(View.GONE);
                } else {
                    nulsGroup.setVisibility(View.GONE);
                    otherGroup.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void saveAccount() {
        // Every input is read, hidden ones included, so text left in a group that was later hidden
        // is still stored.
        WalletAccount account = new WalletAccount();
        account.walletName = walletNameInput.getTextString();
        account.coinName = coinNameInput.getTextString();
        account.privateKey = privateKeyInput.getTextString();
        account.address = addressInput.getTextString();
        account.alias = aliasInput.getTextString();
        account.password = passwordInput.getTextString();
        account.publicKey = publicKeyInput.getTextString();
        account.remark = remarkInput.getTextString();
        account.keyStore = keyStoreInput.getTextString();
        // Only the first missing field is reported, checked in this order: name, coin, address,
        // private key.
        if (TextUtils.isEmpty(account.walletName)) {
            ToastUtils.show(R.string.input_wallet_account_title);
        } else if (TextUtils.isEmpty(account.coinName)) {
            ToastUtils.show(R.string.plz_input_coin_symbol);
        } else if (TextUtils.isEmpty(account.address)) {
            ToastUtils.show(R.string.plz_input_address);
        } else if (TextUtils.isEmpty(account.privateKey)) {
            ToastUtils.show(R.string.plz_input_private_key);
        } else {
            // 1 means inserted, -2 a duplicate account, -1 a record the DAO refused; any other
            // value gives no message and keeps the page open.
            int result = DataCenter.getWalletAccountDao().insertIfAbsent(account);
            if (result == 1) {
                // Only a successful insert broadcasts and closes the page.
                IRefreshReceiver.sendAddBroadcast(getApplicationContext(), 2);
                finish();
            } else if (result == -2) {
                ToastUtils.show(R.string.exist_same_account_wallet);
            } else if (result == -1) {
                ToastUtils.show(R.string.illegal_nuls_private_key);
            }
        }
    }

    private void confirmLeave(DialogInterface dialog, int which) {
        // Dismisses the dialog before finishing the activity.
        dialog.dismiss();
        finish();
    }

    private void onNavigationClick(View view) {
        // The toolbar's navigation icon follows the same confirm-before-leaving path as the back
        // key.
        onBackPressed();
    }

    private boolean onMenuSave(MenuItem item) {
        if (item.getItemId() == R.id.menu_save) {
            saveAccount();
            return true;
        }
        return false;
    }
}
