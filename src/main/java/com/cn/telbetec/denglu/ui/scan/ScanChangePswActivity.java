/*
 * Changes the password of a saved account for a scanned site. initView loads the accounts for the
 * scan's domain, fills the old-password field from the first account and the new-password field
 * from PassUtils; the user may switch account through AccountSelectDialog. Submit dispatches by
 * scan type: "open" calls ScanLoginApi.modifyAccount, and every other type calls
 * PluginSource.changePassword. After server success a non-cancelable dialog asks whether to store
 * the new password locally; saving updates the DAO and sends a refresh broadcast, and both choices
 * finish the screen.
 */
package com.cn.telbetec.denglu.ui.scan;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cn.zenlenix.app.BaseActivity2;
import com.cn.zenlenix.widget.DebouncedClickListener;
import com.cn.zenlenix.widget.ToolbarHelper;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.data.net.PluginSource;
import com.cn.telbetec.denglu.entity.LoginAccount;
import com.cn.telbetec.denglu.entity.ScanDetail;
import com.cn.telbetec.denglu.ui.global.GeneratePassActivity;
import com.cn.telbetec.denglu.ui.main.IRefreshReceiver;
import com.cn.telbetec.denglu.ui.push.UPushManager;
import com.cn.telbetec.denglu.util.PassUtils;
import com.google.android.material.textfield.TextInputLayout;

import dialog.DialogUtils;

import app.util.ToastUtils;
import app.util.KeyboardUtils;

import java.util.ArrayList;
import java.util.List;

import observer.ApiObserver;

import app.database2.DataCenter;

import app.api.ScanLoginApi;

public class ScanChangePswActivity extends BaseActivity2 {

    private TextInputLayout passwordLayout;
    private EditText oldPasswordInput, passwordInput;
    private TextView accountView;
    private Button submitButton;

    /**
     * Shared index into accounts and displayNames; it starts at 0 and changes only through the
     * picker.
     */
    private int selectedIndex;
    private ArrayList<String> displayNames;

    private List<LoginAccount> accounts;

    private ScanDetail scanDetail;

    /**
     * The old password comes from the stored account, not the input field, which is hidden for
     * this type. The minimum length is checked after trimming: "  abc12 " becomes "abc12", length
     * 5, and gets a warning.
     */
    private void changeOpenPassword() {
        KeyboardUtils.hideSoftInputForActivity(this);
        final String pass = passwordInput.getText().toString().trim();
        if (pass.length() < 6) {
            ToastUtils.showWarning(R.string.password_too_short);
            return;
        }
        addDisposable(ScanLoginApi.getInstance()
                .modifyAccount(scanDetail, accounts.get(selectedIndex).getUserName(),
                        accounts.get(selectedIndex).getPassword(), pass)
                .subscribeWith(new ApiObserver<Void>(ScanChangePswActivity.this, R.string.changing_password) {
                    @Override
                    public void onSuccessNoData() {
                        super.onSuccessNoData();
                        showSaveDialog(pass);
                    }
                })
        );
    }

    /**
     * With the old-password layout visible, the typed value must equal the stored password exactly
     * after trimming; with it hidden, the literal "NULL" skips that check and is sent as the old
     * password. Example: stored "abc", typed "abd" gives a warning and no request.
     */
    private void changePluginPassword() {
        KeyboardUtils.hideSoftInputForActivity(this);
        final String nPass = passwordInput.getText().toString().trim();
        final String oPass;
        if (passwordLayout.getVisibility() == View.VISIBLE) {
            oPass = oldPasswordInput.getText().toString().trim();
        } else {
            oPass = "NULL";
        }
        // The old password is checked before the new password's length, so a mismatch is reported
        // first.
        if (!oPass.equals("NULL") && !accounts.get(selectedIndex).getPassword().equals(oPass)) {
            ToastUtils.showWarning(R.string.pass_check);
            return;
        }
        if (nPass.length() < 6) {
            ToastUtils.showWarning(R.string.password_too_short);
            return;
        }
        addDisposable(PluginSource.getInstance()
                .changePassword(scanDetail.getScanType(), scanDetail.getToken(), oPass, nPass)
                .subscribeWith(new ApiObserver<Void>(ScanChangePswActivity.this, R.string.changing_password) {
                    @Override
                    public void onSuccessNoData() {
                        super.onSuccessNoData();
                        showSaveDialog(nPass);
                    }
                })
        );
    }

    /**
     * Dialog callback shown when the domain has no accounts; the screen cannot continue, so it
     * closes.
     */
    private void onNoAccountOk(DialogInterface dialog, int which) {
        finish();
    }

    private DebouncedClickListener clickListener = new DebouncedClickListener() {

        // Refills the old-password field from the newly chosen account, with the cursor at the
        // end, so the plugin check compares against the right password.
        private void selectAccount(int position) {
            accountView.setText(displayNames.get(position));
            selectedIndex = position;
            oldPasswordInput.setText(accounts.get(selectedIndex).getPassword());
            oldPasswordInput.setSelection(oldPasswordInput.getText().length());
        }

        @Override
        public void onSingleClick(View v) {
            if (v == accountView) {
                new AccountSelectDialog()
                        .setContentRes(R.string.account_switch)
                        .setSelectedIndex(selectedIndex)
                        .setAccountNames(displayNames)
                        .setOnAccountSelectedListener(this::selectAccount)
                        .showDialog(getSupportFragmentManager());
            } else if (v == submitButton) {
                // "plugin", "js" and any unknown type all go to changePluginPassword.
                String scanType = scanDetail.getScanType();
                switch (scanType) {
                    case "open":
                        changeOpenPassword();
                        break;
                    case "plugin":
                    case "js":
                    default:
                        changePluginPassword();
                        break;
                }
            }
        }
    };

    /**
     * Opens the password generator; nothing from it is read back on this screen.
     */
    private boolean onGenerateMenu(MenuItem item) {
        if (item.getItemId() == R.id.m_generate) {
            GeneratePassActivity.start(this);
            return true;
        }
        return false;
    }

    /**
     * Writes by the account's uid, raising its frequency by one, then broadcasts refresh code 0 so
     * other screens reload before this one closes.
     */
    private void onConfirmSave(String newPassword, DialogInterface dialog, int which) {
        dialog.dismiss();
        LoginAccount account = accounts.get(selectedIndex);
        // 在app中更改
        DataCenter.getLoginAccountDao()
                .updatePasswordAndFrequency(newPassword, account.uid, account.frequency + 1);
        IRefreshReceiver.sendRefreshBroadcast(getApplicationContext(), 0);
        finish();
    }

    private void onCancelSave(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    /**
     * setCancelable(false) forces a choice between save and cancel; both paths dismiss and finish.
     */
    private void showSaveDialog(String newPassword) {
        // 保存账户详情
        DialogUtils.builder(this)
                .setTitle(2131886253)
                .setMessage(R.string.check_save)
                .setPositiveButton(R.string.save, (dialog, which) -> onConfirmSave(newPassword, dialog, which))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> onCancelSave(dialog, which))
                .setCancelable(false)
                .show();
    }

    /**
     * Opened with a plain startActivity, so no result goes back to the caller.
     */
    public static void start(Context context, ScanDetail scanDetail) {
        Intent intent = new Intent(context, ScanChangePswActivity.class);
        intent.putExtra("scanDetail", scanDetail);
        context.startActivity(intent);
    }

    @Override
    protected ToolbarHelper createToolbarHelper() {
        return new ToolbarHelper.Builder()
                .setMenu(R.menu.m_generate, this::onGenerateMenu)
                .build();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UPushManager.cancelNotification(getApplicationContext());
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_password_scan;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        toolbarHelper.getToolbar().setTitle(getString(R.string.edit_password));
        passwordLayout = findView(R.id.password_layout);
        oldPasswordInput = findView(R.id.et_old_password);
        passwordInput = findView(R.id.et_password);
        submitButton = findView(R.id.bt_submit);
        accountView = findView(R.id.tv_account);
        scanDetail = getIntent().getParcelableExtra("scanDetail");
        if ((accounts = DataCenter.getLoginAccountDao().findByWebsite(scanDetail.getDomain())).isEmpty()) {
            DialogUtils.builder(this)
                    .setMessage(R.string.scan_login_no_account)
                    .setPositiveButton(android.R.string.ok, this::onNoAccountOk)
                    .show();
            return;
        }
        submitButton.setOnClickListener(clickListener);
        accountView.setOnClickListener(clickListener);
        displayNames = new ArrayList<>(accounts.size());
        for (int i = 0; i < accounts.size(); i++) {
            // Entries here are "name:username" on one line, unlike the two-line format in
            // LoginConfirmActivity.
            displayNames.add(accounts.get(i).getDisplayName() + ":" + accounts.get(i).getUserName());
        }
        accountView.setText(displayNames.get(0));

        // selectedIndex is still 0 here, so this matches the first display name set just above.
        oldPasswordInput.setText(accounts.get(selectedIndex).getPassword());
        oldPasswordInput.setSelection(oldPasswordInput.getText().length());

        // The new-password field starts with a generated value and the cursor at its end, so the
        // user can submit it unchanged or edit it.
        passwordInput.setText(PassUtils.generate(12));
        passwordInput.setSelection(passwordInput.getText().length());

        String scanType = scanDetail.getScanType();
        switch (scanType) {
            // open 方式不需要输入原密码
            case "open":
                passwordLayout.setVisibility(View.GONE);
                break;
            case "plugin":
            case "js":
            default:
                break;
        }
    }
}
