/*
 * Shows the details of one stored wallet account and, for NULS accounts, offers alias setting,
 * password change, transfer, balance lookup and transaction records. start or startForResult puts
 * the account uid and list position into the intent. initViews reads them, or the saved state,
 * loads the account by uid, and then refreshViews fills every detail row. Alias and password
 * changes go through NulsSignApi, and on success the in-memory account and its row are updated,
 * RESULT_OK is set and a change is broadcast with type 2. The account field stays null until the
 * load returns, so the toolbar menu is kept disabled until then.
 */
package com.cn.telbetec.denglu.ui.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.cn.zenlenix.app.BaseActivity2;
import com.cn.zenlenix.dialog.DialogBuilder;
import com.cn.zenlenix.utils.DrawableUtils;
import com.cn.zenlenix.utils.ExportUtils;
import com.cn.zenlenix.utils.ToastUtils;
import com.cn.zenlenix.utils.ValidateUtils;
import com.cn.zenlenix.widget.SafeClickListener;
import com.cn.zenlenix.widget.ToolbarConfig;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.data.db.repository.DataRepository;
import com.cn.telbetec.denglu.data.net.NulsSignApi;
import com.cn.telbetec.denglu.entity.NulsBalance;
import com.cn.telbetec.denglu.entity.WalletAccount;
import com.cn.telbetec.denglu.rx.DefaultErrorConsumer;
import com.cn.telbetec.denglu.rx.ProgressObserver;
import com.cn.telbetec.denglu.ui.main.IRefreshReceiver;
import com.cn.telbetec.denglu.ui.nuls.NulsTransactionAT;
import com.cn.telbetec.denglu.ui.nuls.NulsTxRecordsAT;
import com.cn.telbetec.denglu.util.AppUiUtils;
import com.cn.telbetec.denglu.util.CoinUtils;
import com.cn.telbetec.denglu.widget.DetailItemView;
import com.cn.telbetec.denglu.widget.IconEditText;
import com.cn.telbetec.denglu.widget.SimpleTextWatcher;
import com.google.android.material.textfield.TextInputLayout;
import com.leinardi.android.speeddial.SpeedDialActionItem;
import com.leinardi.android.speeddial.SpeedDialOverlayLayout;
import com.leinardi.android.speeddial.SpeedDialView;

import io.reactivex.d;
import io.reactivex.disposables.Disposable;

public class AccountDetail_WalletAT extends BaseActivity2 {
    private SpeedDialOverlayLayout speedDialOverlay;

    private DetailItemView walletNameItem;
    private DetailItemView coinNameItem;
    private DetailItemView privateKeyItem;
    private DetailItemView addressItem;
    private SpeedDialView speedDialView;
    private DetailItemView aliasItem;
    private DetailItemView passwordItem;
    private DetailItemView keyStoreItem;
    private DetailItemView remarkItem;
    private DetailItemView publicKeyItem;

    /**
     * Uid used to load the account from the custom account DAO, both on start and after a result
     * for request code 90.
     */
    private String accountUid;
    /**
     * List position of the account, passed to IRefreshReceiver.notifyRemoved on delete; it is -1
     * when the intent carries no position.
     */
    private int accountPosition;

    /**
     * Null until the asynchronous load in initViews succeeds; refreshViews, the dialogs and the
     * network calls all read it.
     */
    private WalletAccount account;

    /**
     * Starts without a result; the extras use the keys "accountUId" and "accountPosition" that
     * initViews reads back.
     */
    public static void start(Activity context, String accountUid, int accountPosition) {
        final Intent intent = new Intent(context, AccountDetail_WalletAT.class);
        intent.putExtra("accountUId", accountUid);
        intent.putExtra("accountPosition", accountPosition);
        context.startActivity(intent);
    }

    /**
     * Lets the caller receive the RESULT_OK that this screen sets after a delete, a reload for
     * code 90, or a successful password or alias change.
     */
    public static void startForResult(Activity context, String accountUid, int accountPosition, int requestCode) {
        final Intent intent = new Intent(context, AccountDetail_WalletAT.class);
        intent.putExtra("accountUId", accountUid);
        intent.putExtra("accountPosition", accountPosition);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        toolbarHelper.setTitle(getString(R.string.content_detail));

        walletNameItem = findView(R.id.item_wallet_name);
        coinNameItem = findView(R.id.item_coin_name);
        privateKeyItem = findView(R.id.item_private_key);
        addressItem = findView(R.id.item_address);
        aliasItem = findView(R.id.item_alias);
        passwordItem = findView(R.id.item_password);
        publicKeyItem = findView(R.id.item_public_key);
        keyStoreItem = findView(R.id.item_key_store);
        remarkItem = findView(R.id.item_remark);
        speedDialView = findView(R.id.speed_dial_view);
        speedDialOverlay = findView(R.id.speed_dial_overlay);

        // Data
        accountUid = getIntent().getStringExtra("accountUId");
        accountPosition = getIntent().getIntExtra("accountPosition", -1);
        // Saved state overrides the intent. Its keys ("AccountUId", "AccountPosition") differ in
        // case from the intent keys and must match onSaveInstanceState.
        if (savedInstanceState != null) {
            accountUid = savedInstanceState.getString("AccountUId");
            accountPosition = savedInstanceState.getInt("AccountPosition");
        }
        // With no uid nothing is loaded, so account stays null and the detail rows stay empty.
        if (TextUtils.isEmpty(accountUid)) {
            ToastUtils.showDebug("accountUId is null");
            return;
        }

        // Menu is disabled so edit and delete cannot run before account is set; the success
        // callback below turns it back on.
        toolbarHelper.setMenuEnabled(false);
        // The success callback stores the loaded account, fills the views and re-enables the menu,
        // and errors go to DefaultErrorConsumer. The returned Disposable is registered with
        // addDisposable.
        addDisposable(DataRepository.getCustomAccountDao()
                .loadByUid(accountUid)
                .C(walletAccount -> {
                    account = walletAccount;
                    refreshViews();
                    toolbarHelper.setMenuEnabled(true);
                }, new DefaultErrorConsumer()));
    }

    @Override
    protected ToolbarConfig buildToolbar() {
        ToolbarConfig.Builder builder = new ToolbarConfig.Builder();
        // Edit opens the edit screen by uid only once the account is loaded. Delete asks for
        // confirmation, then removes the account by uid, broadcasts the removal (type 2, stored
        // position), sets RESULT_OK and finishes. Both return true to mark the item handled, and
        // any other item returns false.
        builder.setMenu(R.menu.activity_detail_menu, item -> {
            final int id = item.getItemId();
            if (id == R.id.action_edit) {
                if (account != null) {
                    EditAccount_WalletAT.start(this, account.uid);
                }
                return true;
            } else if (id == R.id.action_delete) {
                DialogBuilder.showConfirm(AccountDetail_WalletAT.this, R.string.confirm_delete_account, (dialog, which) -> {
                    DataRepository.getCustomAccountDao().deleteByUid(account.uid);
                    IRefreshReceiver.notifyRemoved(getApplicationContext(), 2, accountPosition);
                    setResult(Activity.RESULT_OK);
                    finish();
                });
                return true;
            }
            return false;
        });
        return builder.build();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK for request code 90 triggers a reload. The reload repaints the rows and
        // sets RESULT_OK so the change is passed on to whoever started this screen.
        if (requestCode == 90 && resultCode == Activity.RESULT_OK) {
            addDisposable(DataRepository.getCustomAccountDao()
                    .loadByUid(accountUid)
                    .C(walletAccount -> {
                        account = walletAccount;
                        refreshViews();
                        setResult(Activity.RESULT_OK);
                    }, new DefaultErrorConsumer()));
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Stores the same uid and position under the keys that initViews reads from
        // savedInstanceState.
        outState.putString("AccountUId", accountUid);
        outState.putInt("AccountPosition", accountPosition);
        super.onSaveInstanceState(outState);
    }

    /**
     * Precondition: account is non-null. This is only called from load callbacks after account has
     * been assigned. Rows are shown or hidden according to the coin type.
     */
    private void refreshViews() {
        walletNameItem.setSummary(account.walletName);
        coinNameItem.setSummary(account.coinName);

        // For NULS accounts the alias row is shown. An empty alias gets an edit icon that opens
        // showAliasDialog, otherwise the alias is shown as the summary. The speed dial is set up
        // and the toolbar edit item is hidden. Other coins hide the alias row and both speed dial
        // views.
        if (account.isNuls()) {
            aliasItem.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(account.alias)) {
                aliasItem.setActionIcon(R.drawable.ic_edit_blue);
                aliasItem.setActionIconClickListener(v -> showAliasDialog());
            } else {
                aliasItem.setSummary(account.alias);
            }

            // speed dial
            setupSpeedDial(speedDialView, speedDialOverlay);
            toolbarHelper.findMenuItem(R.id.action_edit).setVisible(false);
        } else {
            aliasItem.setVisibility(View.GONE);
            speedDialView.setVisibility(View.GONE);
            speedDialOverlay.setVisibility(View.GONE);
        }

        // The password row appears only when CoinUtils.hasPassword accepts the coin name.
        if (CoinUtils.hasPassword(account.coinName)) {
            passwordItem.setVisibility(View.VISIBLE);
            passwordItem.setSummary(account.password);
        } else {
            passwordItem.setVisibility(View.GONE);
        }
        // The public key row is hidden for NULS accounts and filled for every other coin.
        if (account.isNuls()) {
            publicKeyItem.setVisibility(View.GONE);
        } else {
            publicKeyItem.setVisibility(View.VISIBLE);
            publicKeyItem.setSummary(account.publicKey);
        }
        privateKeyItem.setSummary(account.privateKey);
        addressItem.setSummary(account.address);
        // The copy icon puts the address on the clipboard with the address label and shows the
        // copied tip.
        addressItem.setActionIcon(R.drawable.ic_copy);
        addressItem.setActionIconClickListener(v -> AppUiUtils.copyToClipboard(this,
                account.address,
                getString(R.string.label_address),
                getString(R.string.tip_address_has_been_copied)));

        // The key store is shown as a large summary. Clicking it opens a dialog at 0.8 width ratio
        // holding the full key store, and its positive button exports it under the account address
        // through ExportUtils.
        keyStoreItem.setLargeSummary(account.keyStore, new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                final DialogBuilder builder = DialogBuilder.create(AccountDetail_WalletAT.this);
                builder.setTitle(R.string.title_key_store);
                builder.setPositiveButton(R.string.action_export,
                        (dialog, which) -> ExportUtils.export(account.address, account.keyStore));
                builder.setWidthRatio(0.8f);
                builder.setMessage(account.keyStore);
                builder.setNegativeButton(R.string.action_copy, (dialog, which) -> {
                });
                builder.show();
            }
        });

        // The remark uses its own summary style through setRemarkSummary.
        remarkItem.setRemarkSummary(account.remark);
    }

    /**
     * Opened from the speed dial sign action. The text watchers only clear errors once the input
     * becomes acceptable, and errors are only set by the OK handler. The OK listener is attached
     * after show(), replacing the builder's null listener, so the dialog stays open when
     * validation fails.
     */
    private void showPasswordDialog() {
        if (account == null) {
            ToastUtils.showDebug("mAccount => Null");
            return;
        }
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_content_change_password, null, false);
        final TextInputLayout inputNewPasswordLayout = dialogView.findViewById(R.id.new_password_layout);
        final IconEditText inputNewPasswordEdit = (IconEditText) (inputNewPasswordLayout.getEditText());
        inputNewPasswordEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The new password error clears as soon as the trimmed text passes
                // ValidateUtils.isValidPassword.
                if (ValidateUtils.isValidPassword(s.toString().trim())) {
                    inputNewPasswordLayout.setErrorEnabled(false);
                }
            }
        });

        final TextInputLayout confirmPasswordLayout = dialogView.findViewById(R.id.confirm_password_layout);
        final IconEditText confirmPasswordEdit = (IconEditText) (confirmPasswordLayout.getEditText());
        confirmPasswordEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start1, int before1, int count1) {
                // The confirm error clears once the trimmed confirmation equals the current text
                // of the new password field.
                if (s.toString().trim().equals(inputNewPasswordEdit.getTextString())) {
                    confirmPasswordLayout.setErrorEnabled(false);
                }
            }
        });

        final DialogBuilder builder = DialogBuilder.create(this);
        builder.setTitle(R.string.label_change_password);
        builder.setView(dialogView);
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton(android.R.string.ok, null);
        final androidx.appcompat.app.AlertDialog dialog = builder.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            final String newPassword = inputNewPasswordEdit.getTextString();
            final String confirmPassword = confirmPasswordEdit.getTextString();
            // The new password must be valid and must differ from the stored one, otherwise the
            // new password field shows the error. For example, entering the current password in
            // both fields fails here even though the two match. Only after that is the
            // confirmation compared.
            if (ValidateUtils.isValidPassword(newPassword) && !newPassword.equals(account.password)) {
                if (!newPassword.equals(confirmPassword)) {
                    confirmPasswordLayout.setErrorEnabled(true);
                    confirmPasswordLayout.setError(getString(R.string.error_password_not_matched));
                    return;
                }
            } else {
                inputNewPasswordLayout.setErrorEnabled(true);
                inputNewPasswordLayout.setError(getString(R.string.error_currentPassword));
                return;
            }
            // The dialog is dismissed right after the request starts, and the outcome is reported
            // by toast in updatePassword.
            updatePassword(newPassword);
            dialog.dismiss();
        });
    }

    /**
     * Pre-fills any existing alias and puts the cursor at its end. The OK listener is attached
     * after show() so that an invalid alias keeps the dialog open with an error.
     */
    private void showAliasDialog() {
        if (account == null) {
            ToastUtils.showDebug("mAccount => Null");
            return;
        }
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_input_alias, null, false);
        ((TextView) dialogView.findViewById(R.id.desc_view)).setBackground(DrawableUtils.createRoundedBackground(5.0F,
                ContextCompat.getColor(getApplicationContext(), R.color.desc_bg_lighter)));
        final TextInputLayout inputAliasLayout = dialogView.findViewById(R.id.alias_layout);
        final EditText inputAliasEdit = inputAliasLayout.getEditText();
        if (!TextUtils.isEmpty(account.alias)) {
            inputAliasEdit.setText(account.alias);
            inputAliasEdit.setSelection(account.alias.length());
        }
        inputAliasEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The alias error clears once the trimmed text is non-empty, even if it would
                // still fail isValidAlias.
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    inputAliasLayout.setErrorEnabled(false);
                }
            }
        });

        final DialogBuilder builder = DialogBuilder.create(this);
        builder.setTitle(R.string.label_edit_alias);
        builder.setView(dialogView);
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton(android.R.string.ok, null);

        final androidx.appcompat.app.AlertDialog dialog = builder.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            // The alias is trimmed before validation, so surrounding spaces never reach
            // updateAlias.
            final String alias = inputAliasEdit.getText().toString().trim();
            if (!ValidateUtils.isValidAlias(alias)) {
                inputAliasLayout.setErrorEnabled(true);
                inputAliasLayout.setError(getString(R.string.error_account_alias_format));
                return;
            }
            updateAlias(alias);
            dialog.dismiss();
        });
    }

    /**
     * Adds four action items whose ids are matched in the selection listener below, then applies
     * the shared style. The overlay is linked so that it appears behind the open menu.
     */
    private void setupSpeedDial(SpeedDialView speedDialView, SpeedDialOverlayLayout speedDialOverlayLayout) {
        speedDialView.setOverlayLayout(speedDialOverlayLayout);

        speedDialView.addActionItem(new SpeedDialActionItem.Builder(R.id.action_transfer, R.drawable.sdv_ic_fab_transfer)
                .setLabel(R.string.action_transfer)
                .setFabImageTintColor(Color.WHITE)
                .setFabBackgroundColor(Color.parseColor("#ff7747"))
                .create());

        speedDialView.addActionItem(new SpeedDialActionItem.Builder(R.id.action_balance, R.drawable.sdv_ic_fab_balance)
                .setLabel(R.string.label_balance)
                .setFabImageTintColor(Color.WHITE)
                .setFabBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.colorPrimaryLight))
                .create());

        speedDialView.addActionItem(new SpeedDialActionItem.Builder(R.id.action_records, R.drawable.sdv_ic_fab_records)
                .setLabel(R.string.action_records)
                .setFabImageTintColor(Color.WHITE)
                .setFabBackgroundColor(Color.parseColor("#ffa415"))
                .create());

        speedDialView.addActionItem(new SpeedDialActionItem.Builder(R.id.action_sign,
                R.drawable.sdv_ic_fab_sign).setLabel(R.string.label_change_password)
                .setFabImageTintColor(Color.WHITE)
                .setFabBackgroundColor(Color.parseColor("#4E8AFA"))
                .create());

        AppUiUtils.applySpeedDialStyle(speedDialView);

        // Returning false from onMainActionSelected leaves the main button's open and close
        // behaviour to the view. Each toggle shows or hides the inherited overlayController.
        speedDialView.setOnChangeListener(new SpeedDialView.OnChangeListener() {
            @Override
            public boolean onMainActionSelected() {
                return false;
            }

            @Override
            public void onToggleChanged(boolean opened) {
                if (opened) {
                    overlayController.show();
                } else {
                    overlayController.hide();
                }
            }
        });

        // Transfer opens the transfer screen for this account, balance queries the network,
        // records opens the records for the address, and sign opens the password dialog. Every
        // branch returns false.
        speedDialView.setOnActionSelectedListener(actionItem -> {
            final int id = actionItem.getId();
            if (id == R.id.action_transfer) {
                NulsTransactionAT.startTransfer(AccountDetail_WalletAT.this, null, account);
            } else if (id == R.id.action_balance) {
                showBalance();
            } else if (id == R.id.action_records) {
                NulsTxRecordsAT.startRecords(AccountDetail_WalletAT.this, account.address);
            } else if (id == R.id.action_sign) {
                showPasswordDialog();
            }
            return false;
        });
    }

    /**
     * Requests the balance for the account address while ProgressObserver shows a progress tip.
     * The result is formatted into an info dialog.
     */
    private void showBalance() {
        final d<NulsBalance> observable = NulsSignApi.getInstance().getBalance(account.address);
        final ProgressObserver<NulsBalance> observer = new ProgressObserver<NulsBalance>(this, R.string.tip_request_balance) {

            @Override
            public void onResult(NulsBalance balance) {
                // The arguments follow the order of the desc_balance_detail placeholders: total,
                // freeze, available, time lock, consensus lock, nonce, then the nonce state. A
                // nonceType of 1 shows "unused" and any other value shows "used".
                final String message = String.format(getString(R.string.desc_balance_detail),
                        balance.total,
                        balance.freeze,
                        balance.available,
                        balance.timeLock,
                        balance.consensusLock,
                        balance.nonce,
                        balance.nonceType == 1 ? getString(R.string.state_unused) : getString(R.string.state_used));
                final DialogBuilder builder = DialogBuilder.createInfo(AccountDetail_WalletAT.this);
                builder.setTitle(R.string.label_balance);
                builder.setMessage(message);
                builder.show();
            }
        };
        // The observer is handed to G and also registered as a Disposable so that it is tracked
        // with the activity's other work.
        observable.G(observer);
        addDisposable((Disposable) observer);
    }

    /**
     * Sends the old password, the new one, the address and the uid. The local password and its row
     * change only when the call returns true, and false leaves them as they were and shows a
     * failure toast.
     */
    private void updatePassword(String newPassword) {
        final d<Boolean> observable = NulsSignApi.getInstance()
                .changePassword(account.password, newPassword, account.address, account.uid);
        final ProgressObserver<Boolean> observer = new ProgressObserver<Boolean>(this, R.string.tip_please_wait) {

            @Override
            public void onResult(Boolean aBoolean) {
                if (aBoolean) {
                    account.password = newPassword;
                    passwordItem.setSummary(newPassword);
                    // RESULT_OK and the type 2 change broadcast let the caller and the other
                    // listeners refresh the stored account.
                    setResult(Activity.RESULT_OK);
                    IRefreshReceiver.notifyChanged(getApplicationContext(), 2);
                    ToastUtils.showSuccess(R.string.tip_update_success);
                } else {
                    ToastUtils.showError(R.string.tip_update_failed);
                }
            }
        };
        observable.G(observer);
        addDisposable((Disposable) observer);
    }

    /**
     * Sends the address, the private key, the new alias and the uid. On true the in-memory alias
     * and its row are updated, RESULT_OK is set and the change is broadcast, and on false only an
     * error toast is shown.
     */
    private void updateAlias(String newAlias) {
        final d<Boolean> observable = NulsSignApi.getInstance()
                .setAlias(account.address, account.privateKey, newAlias, account.uid);
        final ProgressObserver<Boolean> observer = new ProgressObserver<Boolean>(this, R.string.tip_please_wait) {

            @Override
            public void onResult(Boolean aBoolean) {
                if (aBoolean) {
                    account.alias = newAlias;
                    aliasItem.setSummary(newAlias);
                    setResult(Activity.RESULT_OK);
                    IRefreshReceiver.notifyChanged(getApplicationContext(), 2);
                    ToastUtils.showSuccess(R.string.tip_set_alias_success);
                } else {
                    ToastUtils.showError(R.string.tip_set_alias_failed);
                }
            }
        };
        observable.G(observer);
        addDisposable((Disposable) observer);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_detail_account;
    }
}
