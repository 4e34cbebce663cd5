/*
 * Builds the speed-dial menu and alias action of the wallet detail screen for one account type,
 * and runs the dialogs and requests behind them. setupOverlay adds a change-password action,
 * routes selections to onSpeedDialItemSelected and hooks the alias item's icon to the alias
 * dialog. The password and alias flows share one shape. First a dialog validates the input and
 * keeps its OK button from closing on bad input. Then a request runs whose success writes the new
 * value into activity.walletAccount, updates the shown item, marks the activity result OK and
 * sends a refresh broadcast.
 */
package com.cn.telbetec.denglu.ui.account.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.entity.NulsBalance;
import com.cn.telbetec.denglu.ui.account.wallet.nuls.NulsTransactionAT;
import com.cn.telbetec.denglu.ui.account.wallet.nuls.NulsTxRecordsAT;
import com.cn.telbetec.denglu.ui.main.IRefreshReceiver;
import com.cn.telbetec.denglu.widget.IconEditText;
import com.cn.telbetec.denglu.widget.SimpleTextWatcher;
import com.google.android.material.textfield.TextInputLayout;
import com.leinardi.android.speeddial.SpeedDialActionItem;
import com.leinardi.android.speeddial.SpeedDialOverlayLayout;
import com.leinardi.android.speeddial.SpeedDialView;

import app.api.NulsWalletService;

import dialog.DialogUtils;

import app.util.DrawableUtils;
import app.util.ToastUtils;
import app.util.ValidateUtils;

import observer.ApiObserver;

class NulsSpeedDialHelper extends SpeedDialHelper {

    /**
     * Host screen. The flows below read its walletAccount, passwordItem and aliasItem, and change
     * them in place.
     */
    private final AccountDetail_WalletAT activity;

    public NulsSpeedDialHelper(AccountDetail_WalletAT activity) {
        this.activity = activity;
    }

    @Override
    public void setupOverlay(SpeedDialView dialView, SpeedDialOverlayLayout overlayLayout) {
        final Context appContext = activity.getApplicationContext();
        setMainFabColors(dialView,
                ContextCompat.getColor(appContext, 2131099751),
                ContextCompat.getDrawable(appContext, 2131231011));
        dialView.addActionItem(
                new SpeedDialActionItem.Builder(R.id.sd_wallet_btn_change_pass, 2131230964)
                        .setLabel(2131886720)
                        .setFabImageTintColor(Color.WHITE)
                        .setFabBackgroundColor(Color.parseColor("#4E8AFA"))
                        .create());
        dialView.setOnActionSelectedListener(this::onSpeedDialItemSelected);
        // The alias editor is reached from this icon rather than from the speed dial.
        activity.aliasItem.setActionIconClickListener(this::onAliasIconClick);
    }

    private boolean onSpeedDialItemSelected(SpeedDialActionItem actionItem) {
        int id = actionItem.getId();

        if (id == R.id.sd_wallet_btn_receipt) {
            NulsTransactionAT.start(activity, null, activity.walletAccount);
        } else if (id == R.id.sd_wallet_btn_change_pass) {
            showPasswordDialog();
        } else if (id == R.id.sd_wallet_btn_balance) {
            showBalance();
        } else if (id == R.id.sd_wallet_btn_records) {
            NulsTxRecordsAT.start(activity, activity.walletAccount.address);
        }
        return false;
    }

    private void onAliasIconClick(View view) {
        showAliasDialog();
    }

    private void showBalance() {
        activity.addDisposable(NulsWalletService.getInstance()
                .getBalance(activity.walletAccount.address)
                .subscribeWith(new ApiObserver<NulsBalance>(activity, 2131886817) {

                    @Override
                    public void onSuccess(@NonNull NulsBalance balance) {
                        // Seven values fill the format string in this order: total, freeze,
                        // available, timeLock, consensusLock, nonce, and a label chosen by
                        // nonceType. Only the value 1 selects the first label; every other value
                        // selects the second.
                        String msg = String.format(activity.getString(2131886729),
                                balance.total, balance.freeze, balance.available,
                                balance.timeLock, balance.consensusLock,
                                balance.nonce,
                                balance.nonceType == 1 ? activity.getString(2131886716) : activity.getString(2131886717));
                        DialogUtils.builder(activity).setTitle(2131887261).setMessage(msg).show();
                    }
                }));
    }

    private void showPasswordDialog() {
        // Guards the dialog, the click handler and changePassword, all of which dereference
        // walletAccount.
        if (activity.walletAccount == null) {
            ToastUtils.showError("mAccount => Null");
            return;
        }
        View layout = LayoutInflater.from(activity).inflate(2131493033, null, false);
        TextInputLayout tilPassword = layout.findViewById(R.id.til_new_pass_1);
        IconEditText etPassword = (IconEditText) tilPassword.getEditText();
        // Typing a strong password clears the error set by the OK handler; a weak one leaves any
        // shown error in place until the next click.
        etPassword.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String password = s.toString().trim();
                if (ValidateUtils.isStrongPassword(password)) {
                    tilPassword.setErrorEnabled(false);
                }
            }
        });
        TextInputLayout tilConfirm = layout.findViewById(R.id.til_conform);
        IconEditText etConfirm = (IconEditText) tilConfirm.getEditText();
        etConfirm.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String confirm = s.toString().trim();
                // The confirmation is trimmed before it is compared, so the error clears only once
                // the trimmed text equals the password field's text.
                if (confirm.equals(etPassword.getTextString())) {
                    tilConfirm.setErrorEnabled(false);
                }
            }
        });

        AlertDialog dialog = DialogUtils.builder(activity).setTitle(2131886720)
                .setView(layout)
                .setNegativeButton(android.R.string.cancel, (dialog1, which) -> dialog1.dismiss())
                .setPositiveButton(android.R.string.ok, null)
                .show();
        //必须在dialog show之后重写点击事件，否则不论点击“确定”是否成功都会消失
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view -> {
            final String password = etPassword.getTextString();
            String confirm = etConfirm.getTextString();
            // Reusing the current password is treated like a weak one, so both cases show the same
            // message under the first field.
            if (!ValidateUtils.isStrongPassword(password) || password.equals(activity.walletAccount.password)) {
                tilPassword.setErrorEnabled(true);
                tilPassword.setError(activity.getString(2131886587));
                return;
            }
            if (!password.equals(confirm)) {
                tilConfirm.setErrorEnabled(true);
                tilConfirm.setError(activity.getString(2131886586));
                return;
            }
            changePassword(password);
            dialog.dismiss();
        });
    }

    private void changePassword(final String password) {
        // Sends the old password, the new one, the address and the uid. The old value is read from
        // walletAccount before onSuccess replaces it.
        activity.addDisposable(NulsWalletService.getInstance().changePassword(activity.walletAccount.password, password, activity.walletAccount.address, activity.walletAccount.uid)
                .subscribeWith(new ApiObserver<Boolean>(activity, 2131886896) {

                    @Override
                    public void onSuccess(@NonNull Boolean success) {
                        // A false result leaves the account, the shown summary and the activity
                        // result unchanged and only shows an error toast.
                        if (success) {
                            activity.walletAccount.password = password;
                            activity.passwordItem.setSummary(password);
                            // Setting RESULT_OK tells the screen that started this activity that
                            // the account changed; the refresh broadcast is sent with code 2.
                            activity.setResult(Activity.RESULT_OK);
                            IRefreshReceiver.sendRefreshBroadcast(activity.getApplicationContext(), 2);
                            ToastUtils.showSuccess(2131886732);
                        } else {
                            ToastUtils.showError(2131886731);
                        }
                    }
                }));
    }

    private void showAliasDialog() {
        if (activity.walletAccount == null) {
            ToastUtils.showError("mAccount => Null");
            return;
        }
        View layout = LayoutInflater.from(activity).inflate(2131493037, null, false);
        TextView tvSeeAlias = layout.findViewById(R.id.tv_to_contact);
        tvSeeAlias.setBackground(DrawableUtils.createRoundedDrawable(5.0F, ContextCompat.getColor(activity.getApplicationContext(), 2131099698)));
        TextInputLayout tilAlias = layout.findViewById(R.id.til_input_alias);
        EditText etAlias = tilAlias.getEditText();
        // An existing alias is pre-filled with the cursor placed after its last character, so
        // editing continues from the end.
        if (!TextUtils.isEmpty(activity.walletAccount.alias)) {
            etAlias.setText(activity.walletAccount.alias);
            etAlias.setSelection(activity.walletAccount.alias.length());
        }
        // Any non-empty input clears the error, even input that will still fail isUsername on the
        // next click.
        etAlias.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String alias = s.toString().trim();
                if (!TextUtils.isEmpty(alias)) {
                    tilAlias.setErrorEnabled(false);
                }
            }
        });

        AlertDialog dialog = DialogUtils.builder(activity).setTitle(2131886726)
                .setView(layout)
                .setNegativeButton(android.R.string.cancel, (dialog1, which) -> dialog1.dismiss())
                .setPositiveButton(android.R.string.ok, null)
                .show();
        //必须在dialog show之后重写点击事件，否则不论点击“确定”是否成功都会消失
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view -> {
            // The trimmed alias must pass isUsername; a failure keeps the dialog open with an
            // error under the field.
            final String alias = etAlias.getText().toString().trim();
            if (!ValidateUtils.isUsername(alias)) {
                tilAlias.setErrorEnabled(true);
                tilAlias.setError(activity.getString(2131886595));
                return;
            }
            changeAlias(alias);
            dialog.dismiss();
        });
    }

    private void changeAlias(final String alias) {
        // The request carries the address, the account's privateKey, the new alias and the uid.
        // The alias is stored on the local account only after the service reports success.
        activity.addDisposable(NulsWalletService.getInstance().updateAlias(activity.walletAccount.address, activity.walletAccount.privateKey, alias, activity.walletAccount.uid)
                .subscribeWith(new ApiObserver<Boolean>(activity, 2131886896) {

                    @Override
                    public void onSuccess(@NonNull Boolean success) {
                        if (success) {
                            activity.walletAccount.alias = alias;
                            activity.aliasItem.setSummary(alias);
                            activity.setResult(Activity.RESULT_OK);
                            IRefreshReceiver.sendRefreshBroadcast(activity.getApplicationContext(), 2);
                            ToastUtils.showSuccess(2131886737);
                        } else {
                            ToastUtils.showError(2131886736);
                        }
                    }
                }));
    }
}
