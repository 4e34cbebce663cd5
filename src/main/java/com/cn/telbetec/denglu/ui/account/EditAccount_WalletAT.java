/*
 * A screen for editing an existing wallet entry. initViews wires the same form the add screen uses
 * and queries the entry named by "accountUId"; the result is stored in account and shown by
 * showAccount. saveChanges builds a new WalletAccount from the form with the loaded uid, writes it
 * only when it differs from the loaded one, and closes the screen either way. The coin-name
 * watcher and showAccount both set the visibility of the optional groups, so their rules must stay
 * in step.
 */
package com.cn.telbetec.denglu.ui.account;

import android.app.Activity;
import android.content.Intent;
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
import com.cn.telbetec.denglu.common.DefaultErrorConsumer;
import com.cn.telbetec.denglu.data.db.repository.DataRepository;
import com.cn.telbetec.denglu.entity.WalletAccount;
import com.cn.telbetec.denglu.ui.main.IRefreshReceiver;
import com.cn.telbetec.denglu.util.WalletTypeUtils;
import com.cn.telbetec.denglu.widget.IconEditText;
import com.cn.telbetec.denglu.widget.SimpleTextWatcher;
import com.google.android.material.textfield.TextInputLayout;

public class EditAccount_WalletAT extends BaseActivity2 {

    private IconEditText walletNameInput;
    private IconEditText coinNameInput;
    private IconEditText passwordInput;
    private IconEditText privateKeyInput;
    private IconEditText addressInput;
    private IconEditText aliasInput;
    private IconEditText publicKeyInput;
    private IconEditText keyStoreInput;
    private IconEditText remarkInput;
    /**
     * Kept as fields, unlike on the add screen, because showAccount also changes their visibility
     * after the query.
     */
    private Group aliasGroup;
    private Group passwordGroup;
    private Group keyGroup;

    /**
     * Null until the query delivers or when no uid was given, so saving then does
     * nothing.
     */
    private WalletAccount account;

    /**
     * Setting the coin name fires the watcher added in initViews, which sets all three groups. The
     * alias and password branches that follow apply the same rules again, and keyGroup stays as
     * the watcher set it.
     */
    private void showAccount() {
        walletNameInput.setText(account.walletName);
        coinNameInput.setText(account.coinName);
        if (WalletTypeUtils.usesAlias(account.coinName)) {
            aliasGroup.setVisibility(View.VISIBLE);
            aliasInput.setText(account.alias);
        } else {
            aliasGroup.setVisibility(View.GONE);
        }
        if (WalletTypeUtils.usesPassword(account.coinName)) {
            passwordGroup.setVisibility(View.VISIBLE);
            // An empty stored password leaves the field as it is; the public key below follows the
            // same rule.
            if (!TextUtils.isEmpty(account.password)) {
                passwordInput.setText(account.password);
            }
        } else {
            passwordGroup.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(account.publicKey)) {
            publicKeyInput.setText(account.publicKey);
        }
        privateKeyInput.setText(account.privateKey);
        addressInput.setText(account.address);
        keyStoreInput.setText(account.keyStore);
        remarkInput.setText(account.remark);
    }

    private void saveChanges() {
        if (account == null) {
            return;
        }
        final String name = walletNameInput.getTextString();
        final String privateKey = privateKeyInput.getTextString();
        final String pubKey = publicKeyInput.getTextString();
        final String address = addressInput.getTextString();
        final String keyStore = keyStoreInput.getTextString();
        final String remarkStr = remarkInput.getTextString();
        final String coinName = coinNameInput.getTextString();
        final String password = passwordInput.getTextString();

        // A fresh object carrying the loaded uid, so account itself stays unchanged and serves as
        // the baseline for the comparison below.
        final WalletAccount edited = new WalletAccount();
        edited.coinName = coinName;
        edited.walletName = name;
        edited.privateKey = privateKey;
        edited.publicKey = pubKey;
        edited.address = address;
        // Alias and password are read even when their groups are hidden, so a value typed earlier
        // is still compared and saved.
        edited.alias = aliasInput.getTextString();
        edited.password = password;
        edited.keyStore = keyStore;
        edited.remark = remarkStr;
        edited.uid = account.uid;

        // Only write back when something was changed
        if (!edited.equals(account)) {
            // The refresh notification with 2 and RESULT_OK follow the update call directly.
            DataRepository.getWalletRepository().updateAccount(edited);
            IRefreshReceiver.notifyUpdated(getApplicationContext(), 2);
            setResult(RESULT_OK);
        }
        // Finishes even when nothing changed; setResult is then never called, so the caller sees
        // Android's default canceled result.
        finish();
    }

    /**
     * Started for a result with request code 90, which saveChanges answers with RESULT_OK after an
     * update.
     */
    public static void start(Activity activity, String accountUId) {
        final Intent intent = new Intent(activity, EditAccount_WalletAT.class);
        intent.putExtra("accountUId", accountUId);
        activity.startActivityForResult(intent, 90);
    }

    @Override
    public int getLayoutId() {
        return 2131492899;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        final String hint = getString(2131886358);
        ToastUtil.setTitle(hint);
        ToastUtil.getToolbar().setElevation(DensityUtils.dp2px(getApplicationContext(), 1f));

        walletNameInput = findView(R.id.walletNameInput);
        {
            final TextInputLayout textInputLayout = findView(R.id.walletNameInputLayout);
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

        // Unlike the add screen, no group is hidden here; showAccount and the watcher set them
        // once the account arrives.
        aliasGroup = findView(R.id.aliasGroup);
        aliasGroup.setReferencedIds(new int[]{R.id.aliasLabel, R.id.aliasInputLayout});
        passwordGroup = findView(R.id.passwordGroup);
        passwordGroup.setReferencedIds(new int[]{R.id.passwordLabel, R.id.passwordInputLayout});
        keyGroup = findView(R.id.keyGroup);
        keyGroup.setReferencedIds(new int[]{R.id.keyLabel, R.id.keyInputLayout});

        // Show the optional fields that the entered coin type uses
        coinNameInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                final String newCoinName = s.toString();
                if (WalletTypeUtils.usesPassword(newCoinName)) {
                    passwordGroup.setVisibility(View.VISIBLE);
                } else {
                    passwordGroup.setVisibility(View.GONE);
                }
                if (WalletTypeUtils.usesAlias(newCoinName)) {
                    aliasGroup.setVisibility(View.VISIBLE);
                    keyGroup.setVisibility(View.GONE);
                } else {
                    aliasGroup.setVisibility(View.GONE);
                    keyGroup.setVisibility(View.VISIBLE);
                }
            }
        });

        // An empty or missing uid only shows a text and leaves the form blank.
        final String accountUId = getIntent().getStringExtra("accountUId");
        if (TextUtils.isEmpty(accountUId)) {
            ToastUtils.showText("accountUId is null");
        } else {
            addDisposable(DataRepository.getWalletRepository()
                    .queryByUid(accountUId)
                    .subscribe(walletAccount -> {
                        // The account is stored before it is shown, since showAccount reads the
                        // field rather than a parameter.
                        account = walletAccount;
                        showAccount();
                    }, new DefaultErrorConsumer()));
        }
    }

    @Override
    protected TitleBar buildToolbar() {
        final TitleBar.Builder builder = new TitleBar.Builder();
        builder.setNavigationOnClick(v -> onBackPressed());
        builder.setMenu(2131558404, item -> {
            final int itemId = item.getItemId();
            if (itemId == R.id.m_save_wallet) {
                saveChanges();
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
     * Back finishes only after confirmation, and nothing is saved on this path.
     */
    @Override
    public void onBackPressed() {
        KeyboardUtils.hideSoftInput(this);
        DialogBuilder.showConfirm(this, 2131886904, (dialog, which) -> {
            dialog.dismiss();
            finish();
        });
    }
}
