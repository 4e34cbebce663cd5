/*
 * Edits an existing wallet account on the same layout as the add page. It loads the account by the
 * uid in the intent and fills the inputs. Some inputs are then disabled according to the stored
 * coin name. On save it validates the fields and writes only when something changed. The RESULT_OK
 * it sets is what makes AccountDetail_WalletAT reload.
 */
package com.cn.telbetec.denglu.ui.account.wallet;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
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
import rx.ErrorConsumer3;
import app.util.DensityUtils;
import app.util.KeyboardUtils;
import app.util.ToastUtils;

/**
 * 编辑钱包账号
 */

public class EditAccount_WalletAT extends BaseActivity2 {

    /**
     * Null until the asynchronous load finishes; saveChanges does nothing before then.
     */
    private WalletAccount walletAccount;
    private IconEditText walletNameInput, coinNameInput, privateKeyInput,
            addressInput, passwordInput, publicKeyInput, keyStoreInput, aliasInput, remarkInput;
    /**
     * These name the layout's nulsGroup, supportedGroup and otherGroup, in the order publicKey,
     * password and altKey.
     */
    private Group passwordGroup, altKeyGroup, publicKeyGroup;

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
        addUiFlags(UiConfig.SLIDE_BACK);
    }

    /**
     * 编辑指定账号
     *
     * @param accountUId 账号唯一标识
     */
    public static void start(Activity activity, String accountUId) {
        Intent intent = new Intent(activity, EditAccount_WalletAT.class);
        intent.putExtra("accountUId", accountUId);
        // 0x5a equals AccountDetail_WalletAT's REQUEST_EDIT_ACCOUNT, so a detail page that starts
        // this editor gets its reply in onActivityResult.
        activity.startActivityForResult(intent, 0x5a);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_client_account_wallet_add;
    }

    @Override
    public void onBackPressed() {
        KeyboardUtils.hideSoftInputForActivity(this);
        DialogUtils.showConfirm(EditAccount_WalletAT.this, R.string.confirm_not_save_account_changes_wallet, this::confirmLeave);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        toolbarHelper.setTitle(this.getString(R.string.edit_wallet_account));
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
        publicKeyGroup = findView(R.id.nulsGroup);
        // As on the add page, each group controls the visibility of its two referenced views.
        publicKeyGroup.setReferencedIds(new int[]{2131296940, 2131297009});
        passwordGroup = findView(R.id.supportedGroup);
        passwordGroup.setReferencedIds(new int[]{2131296919, 2131297002});
        altKeyGroup = findView(R.id.otherGroup);
        altKeyGroup.setReferencedIds(new int[]{2131296921, 2131297004});
        // Registered before loading, so the setText on coinNameInput in fillForm fires this
        // watcher too.
        coinNameInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String coin = s.toString();
                // 部分币种显示Keystore密码
                if (CoinSymbols.isSupportedSymbol(coin)) {
                    passwordGroup.setVisibility(View.VISIBLE);
                } else {
                    passwordGroup.setVisibility(View.GONE);
                }
                if (CoinSymbols.isNulsSymbol(coin)) {
                    publicKeyGroup.setVisibility(View.VISIBLE);
                    altKeyGroup.setVisibility(View.GONE);
                } else {
                    publicKeyGroup.setVisibility(View.GONE);
                    altKeyGroup.setVisibility(View.VISIBLE);
                }
            }
        });

        // The uid is read only from the intent, not from saved state.
        String accountUId = this.getIntent().getStringExtra("accountUId");
        if (TextUtils.isEmpty(accountUId)) {
            ToastUtils.showError("accountUId is null");
        } else {
            addDisposable(DataCenter.getWalletAccountDao().findByUidAsync(accountUId)
                    .subscribe(this::onAccountLoaded, new ErrorConsumer3()));
        }
    }

    private void fillForm() {
        walletNameInput.setText(walletAccount.walletName);
        // This triggers the coin-name watcher. The line after it then hides publicKeyGroup even
        // when the watcher has just shown it for a NULS coin.
        coinNameInput.setText(walletAccount.coinName);
        publicKeyGroup.setVisibility(View.GONE);
        // 部分币种显示Keystore密码
        if (CoinSymbols.isSupportedSymbol(walletAccount.coinName)) {
            passwordGroup.setVisibility(View.VISIBLE);
            // An empty stored password is not copied, so the input keeps whatever text it already
            // has.
            if (!TextUtils.isEmpty(walletAccount.password)) {
                passwordInput.setText(walletAccount.password);
            }
        } else {
            passwordGroup.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(walletAccount.publicKey)) {
            publicKeyInput.setText(walletAccount.publicKey);
        }
        privateKeyInput.setText(walletAccount.privateKey);
        addressInput.setText(walletAccount.address);
        keyStoreInput.setText(walletAccount.keyStore);
        remarkInput.setText(walletAccount.remark);
        // 根据币种禁用指定输入框
        switch (walletAccount.coinName) {
            case "NULS": {
                CoinSymbols.disableEditTexts(privateKeyInput, addressInput, coinNameInput, passwordInput);
                break;
            }
            case "DYN":
                CoinSymbols.disableEditTexts(walletNameInput, privateKeyInput, addressInput, coinNameInput);
                break;
            default:
                CoinSymbols.disableEditTexts(privateKeyInput, addressInput);
                break;
        }
    }

    private void saveChanges() {
        // Nothing to save until the account has been loaded.
        if (walletAccount == null) {
            return;
        }
        // Reads all the inputs, then checks them in this order: coin, name, private key, address,
        // and finally the password.
        String walletName = walletNameInput.getTextString();
        String privateKey = privateKeyInput.getTextString();
        String publicKey = publicKeyInput.getTextString();
        String address = addressInput.getTextString();
        String keyStore = keyStoreInput.getTextString();
        String remark = remarkInput.getTextString();
        String coinName = coinNameInput.getTextString();
        String keyStorePassword = passwordInput.getTextString();
        WalletAccount account = new WalletAccount();
        account.coinName = coinName;
        account.walletName = walletName;
        account.privateKey = privateKey;
        account.publicKey = publicKey;
        account.address = address;
        account.password = keyStorePassword;
        account.keyStore = keyStore;
        account.remark = remark;
        // Copying the loaded uid keeps the comparison and the update aimed at the same record.
        account.uid = walletAccount.uid;
        if (TextUtils.isEmpty(coinName)) {
            ToastUtils.show(R.string.plz_input_coin_symbol);
        } else if (TextUtils.isEmpty(account.walletName)) {
            ToastUtils.show(R.string.plz_input_wallet_account_title);
        } else if (TextUtils.isEmpty(account.privateKey)) {
            ToastUtils.show(R.string.plz_input_private_key);
        } else if (TextUtils.isEmpty(account.address)) {
            ToastUtils.show(R.string.plz_input_address);
        } else if (CoinSymbols.isSupportedSymbol(walletAccount.coinName) && TextUtils.isEmpty(account.password)) {
            ToastUtils.show(R.string.plz_input_password);
        } else {
            // The comparison uses WalletAccount.equals. When it finds no change, the page closes
            // with no broadcast and no result, so the detail page does not reload.
            if (!account.equals(walletAccount)) {
                DataCenter.getWalletAccountDao().updateAccount(account);
                IRefreshReceiver.sendRefreshBroadcast(getApplicationContext(), 2);
                // 结果表示数据修改
                setResult(RESULT_OK);
            }
            // Reached on every save that passes validation, whether or not anything was written.
            finish();
        }
    }

    // 显示账号信息
    private void onAccountLoaded(WalletAccount walletAccount) {
        this.walletAccount = walletAccount;
        fillForm();
    }

    /**
     * Dismisses the dialog before finishing the activity.
     */
    private void confirmLeave(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    private void onNavigationClick(View view) {
        // The navigation icon takes the same confirm-before-leaving path as the back key.
        onBackPressed();
    }

    private boolean onMenuSave(MenuItem item) {
        if (item.getItemId() == R.id.menu_save) {
            saveChanges();
            return true;
        }
        return false;
    }

}
