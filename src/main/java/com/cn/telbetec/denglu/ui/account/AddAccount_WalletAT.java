/*
 * A screen for creating a wallet entry. initViews adds a trailing "*" to the hints of four fields
 * and shows or hides the optional field groups as the coin name is typed. saveAccount copies every
 * field into a fresh WalletAccount, checks the required ones and inserts it. After a successful
 * insert it notifies IRefreshReceiver and closes; otherwise it stays open with a message.
 */
package com.cn.telbetec.denglu.ui.account;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import androidx.constraintlayout.widget.Group;

import com.cn.zenlenix.app.BaseActivity2;
import com.cn.zenlenix.dialog.DialogBuilder;
import com.cn.zenlenix.utils.DensityUtils;
import com.cn.zenlenix.utils.KeyboardUtils;
import com.cn.zenlenix.utils.ToastUtils;
import com.cn.zenlenix.widget.TitleBar;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.data.db.repository.DataRepository;
import com.cn.telbetec.denglu.entity.WalletAccount;
import com.cn.telbetec.denglu.ui.main.IRefreshReceiver;
import com.cn.telbetec.denglu.util.WalletTypeUtils;
import com.cn.telbetec.denglu.widget.IconEditText;
import com.cn.telbetec.denglu.widget.SimpleTextWatcher;
import com.google.android.material.textfield.TextInputLayout;

public class AddAccount_WalletAT extends BaseActivity2 {

    private IconEditText walletNameInput;
    private IconEditText coinNameInput;
    private IconEditText privateKeyInput;
    private IconEditText addressInput;
    private IconEditText aliasInput;
    private IconEditText publicKeyInput;
    private IconEditText keyStoreInput;
    private IconEditText passwordInput;
    private IconEditText remarkInput;

    /**
     * Reads all nine fields, including those in hidden groups, so text typed before a group was
     * hidden is still saved.
     */
    private void saveAccount() {
        final WalletAccount walletAccount = new WalletAccount();
        walletAccount.walletName = walletNameInput.getTextString();
        walletAccount.coinName = coinNameInput.getTextString();
        walletAccount.privateKey = privateKeyInput.getTextString();
        walletAccount.address = addressInput.getTextString();
        walletAccount.alias = aliasInput.getTextString();
        walletAccount.password = passwordInput.getTextString();
        walletAccount.publicKey = publicKeyInput.getTextString();
        walletAccount.remark = remarkInput.getTextString();
        walletAccount.keyStore = keyStoreInput.getTextString();

        // Required fields are checked in the order wallet name, coin name, address, private key.
        // Only the first missing one is reported, and nothing is inserted; these are the four
        // fields whose hints get "*" in initViews.
        if (TextUtils.isEmpty(walletAccount.walletName)) {
            ToastUtils.show(2131886772);
            return;
        }
        if (TextUtils.isEmpty(walletAccount.coinName)) {
            ToastUtils.show(2131886888);
            return;
        }
        if (TextUtils.isEmpty(walletAccount.address)) {
            ToastUtils.show(2131886866);
            return;
        }
        if (TextUtils.isEmpty(walletAccount.privateKey)) {
            ToastUtils.show(2131886956);
            return;
        }
        // Result 1 means inserted, and -1 and -2 show their own messages. Any other value shows
        // nothing and leaves the screen open. Unlike the login add screen, no result intent is
        // set.
        final int result = DataRepository.getWalletRepository().insert(walletAccount);
        if (result == 1) {
            // Passes 2 where the login screens pass 0.
            IRefreshReceiver.notifyAdded(getApplicationContext(), 2);
            finish();
        } else if (result == -1) {
            ToastUtils.show(2131886775);
        } else if (result == -2) {
            ToastUtils.show(2131887061);
        }
    }

    @Override
    public int getLayoutId() {
        return 2131492899;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        final String hint = getString(2131886210);
        ToastUtil.setTitle(hint);
        ToastUtil.getToolbar().setElevation(DensityUtils.dp2px(getApplicationContext(), 1f));

        walletNameInput = findView(R.id.walletNameInput);
        {
            final TextInputLayout textInputLayout = findView(R.id.walletNameInputLayout);
            // The hint text gains "*", matching the four fields checked for emptiness in
            // saveAccount.
            textInputLayout.setHint(getString(2131886107).concat("*"));
        }
        coinNameInput = findView(R.id.coinNameInput);
        {
            final TextInputLayout textInputLayout = findView(R.id.coinNameInputLayout);
            textInputLayout.setHint(getString(2131886111).concat("*"));
        }
        privateKeyInput = findView(R.id.privateKeyInput);
        {
            final TextInputLayout textInputLayout = findView(R.id.privateKeyInputLayout);
            textInputLayout.setHint(getString(2131886114).concat("*"));
        }
        addressInput = findView(R.id.addressInput);
        {
            final TextInputLayout textInputLayout = findView(R.id.addressInputLayout);
            textInputLayout.setHint(getString(2131886109).concat("*"));
        }
        keyStoreInput = findView(R.id.keyStoreInput);
        passwordInput = findView(R.id.passwordInput);
        aliasInput = findView(R.id.aliasInput);
        publicKeyInput = findView(R.id.publicKeyInput);
        remarkInput = findView(R.id.remarkInput);

        final Group aliasGroup = findView(R.id.aliasGroup);
        // Each group references its label and input layout ids, so one setVisibility call shows or
        // hides both together.
        aliasGroup.setReferencedIds(new int[]{R.id.aliasLabel, R.id.aliasInputLayout});
        final Group passwordGroup = findView(R.id.passwordGroup);
        passwordGroup.setReferencedIds(new int[]{R.id.passwordLabel, R.id.passwordInputLayout});
        final Group keyGroup = findView(R.id.keyGroup);
        keyGroup.setReferencedIds(new int[]{R.id.keyLabel, R.id.keyInputLayout});

        // Alias and password start hidden, while keyGroup keeps its layout visibility until the
        // coin name first changes.
        aliasGroup.setVisibility(View.GONE);
        passwordGroup.setVisibility(View.GONE);
        // Show the optional fields that the entered coin type uses
        coinNameInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                final String newCoinName = s.toString();
                // Password visibility is decided on its own, separately from the alias and key
                // choice below.
                if (WalletTypeUtils.usesPassword(newCoinName)) {
                    passwordGroup.setVisibility(View.VISIBLE);
                } else {
                    passwordGroup.setVisibility(View.GONE);
                }
                // The alias and key groups exclude each other: a coin name for which usesAlias is
                // true shows the alias group and hides the key group, and any other coin name does
                // the reverse.
                if (WalletTypeUtils.usesAlias(newCoinName)) {
                    aliasGroup.setVisibility(View.VISIBLE);
                    keyGroup.setVisibility(View.GONE);
                } else {
                    aliasGroup.setVisibility(View.GONE);
                    keyGroup.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected TitleBar buildToolbar() {
        final TitleBar.Builder builder = new TitleBar.Builder();
        builder.setNavigationOnClick(v -> onBackPressed());
        // Only m_save_wallet is handled; any other item returns false.
        builder.setMenu(2131558404, item -> {
            final int itemId = item.getItemId();
            if (itemId == R.id.m_save_wallet) {
                saveAccount();
                return true;
            }
            return false;
        });
        return builder.build();
    }

    @Override
    protected void configureWindow() {
        setWindowFlags(520);
        setLayoutFlags(16);
    }

    /**
     * super is not called, so back finishes only after the confirm dialog is accepted.
     */
    @Override
    public void onBackPressed() {
        KeyboardUtils.hideSoftInput(this);
        DialogBuilder.showConfirm(this, 2131886865, (dialog, which) -> {
            dialog.dismiss();
            finish();
        });
    }
}
