/*
 * Shows one stored account passed in through start, and lets the user show or hide its password,
 * edit it, delete it or replace its password with a generated one. The account field feeds every
 * view through refreshViews, and it is swapped for the "account_edit" extra when the edit screen
 * returns RESULT_OK. Deleting removes the database row, sends a delete broadcast and finishes with
 * RESULT_OK. Regenerating sends the old credentials plus a new password to
 * ScanLoginApi.autoModify, and ResetPasswordObserver handles the reply.
 */
package com.cn.telbetec.denglu.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import dialog.DialogUtils;
import app.util.LogUtils;
import app.util.ToastUtils;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.data.db.MainDBManager;
import com.cn.telbetec.denglu.entity.LoginAccount;
import com.cn.telbetec.denglu.entity.AccountEntity;
import com.cn.telbetec.denglu.ui.SlideActivity;
import com.cn.telbetec.denglu.ui.main.AccountsReceiver;
import com.cn.telbetec.denglu.util.PassUtils;
import com.cn.telbetec.denglu.widget.DescribeItemView;

import app.api.ScanLoginApi;
import io.reactivex.rxjava3.core.Observable;

/**
 * 显示账户信息的Activity
 */
public class AccountDetailActivity extends SlideActivity {

    DescribeItemView passwordView;
    /**
     * Account being shown; read from the "account" extra in initData and replaced after a
     * successful edit.
     */
    AccountEntity account;
    private DescribeItemView labelView, accountNameView, userNameView, websiteView, remarkView;
    private String[] labels;
    /**
     * Starts false, so the first tap on the action icon takes the true branch of the listener
     * below.
     */
    private boolean passwordVisible = false;

    /**
     * The entity travels as a Parcelable under "account", the key initData reads back.
     */
    public static void start(Activity from, AccountEntity accountEntity) {
        final Intent intent = new Intent(from, AccountDetailActivity.class);
        intent.putExtra("account", accountEntity);
        from.startActivity(intent);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        setTitle(R.string.fa01h00);
        labelView = findView(R.id.account_describe_label);
        accountNameView = findView(R.id.account_describe_name);
        userNameView = findView(R.id.account_describe_username);
        passwordView = findView(R.id.account_describe_password);
        websiteView = findView(R.id.account_describe_website);
        remarkView = findView(R.id.account_describe_remark);

        // refreshViews runs right after this and dereferences account, so the screen must be
        // opened with the "account" extra set, as start does.
        account = getIntent().getParcelableExtra("account");
        // refreshViews indexes this array with account.getLabelIndex(), so the stored index must
        // lie in its range.
        labels = getResources().getStringArray(R.array.label_array);

        refreshViews();

        // Each tap flips passwordVisible and swaps both the icon and the content transformation.
        // The flag changes before the views in the first branch and after them in the second.
        passwordView.setActionIconClickListener(view -> {
            if (!passwordVisible) {
                passwordVisible = true;
                passwordView.setActionIcon(R.drawable.ic_visibility_black_24dp);
                passwordView.setContentTransformation(true);
            } else {
                passwordView.setActionIcon(R.drawable.ic_visibility_off_black_24dp);
                passwordView.setContentTransformation(false);
                passwordVisible = false;
            }
        });

        // Regeneration runs only from the OK button. setCancelable(false) means the dialog closes
        // only through one of its two buttons.
        findView(R.id.account_password_gen).setOnClickListener(view -> DialogUtils.builder(this).setTitle(2131689982)
                        .setMessage(R.string.fa01h03)
                        .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> regeneratePassword())
                        .setCancelable(false)
                        .show());
    }

    /**
     * Passes 13 to PassUtils.generate. The LoginAccount carries the current stored credentials, so
     * the server call gets the old password and newPassword side by side.
     */
    private void regeneratePassword() {
        final String newPassword = PassUtils.generate(13);
        LogUtils.logWithTag("AccountDetailActivity", "newPassword generated");
        // 更新信息
        final LoginAccount loginAccount = new LoginAccount();
        loginAccount.uid = account.getIdentifier();
        loginAccount.userName = account.getUserName();
        loginAccount.password = account.getPassword();
        loginAccount.website = account.getWebSite();
        // The Observable emits Void, so the observer acts on completion or error, not on a value.
        final Observable<Void> observable = ScanLoginApi.getInstance().autoModify(loginAccount, newPassword);
        final ResetPasswordObserver observer = new ResetPasswordObserver(this, this, R.string.fa01h01, newPassword);
        observable.subscribe(observer);
        // The observer's dispose is registered through addDisposable, so the request is torn down
        // along with the activity's other disposables.
        addDisposable(io.reactivex.disposables.Disposables.fromAction(observer::dispose));
    }

    /**
     * Edit opens EditAccountActivity for a result, and delete runs only after a confirmation. Both
     * return true to mark the item as handled, and any other item goes to the base class.
     */
    @Override
    public boolean handleMenuItem(MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.item_edit) {
            final Intent intent = new Intent(this, EditAccountActivity.class);
            intent.putExtra("account", account);
            startActivityForResult(intent, REQUEST_EDIT_ACCOUNT);
            return true;
        } else if (id == R.id.item_delete) {
            DialogUtils.showConfirm(this, R.string.fa02h02, (dialog, which) -> {
                deleteAccount();
                dialog.dismiss();
            });
            return true;
        }
        return super.handleMenuItem(item);
    }

    /**
     * The row is deleted by identifier, but the broadcast carries getId(), so receivers key on the
     * id and not the identifier. RESULT_OK is set before finish so the caller can tell that
     * something changed.
     */
    private void deleteAccount() {
        MainDBManager.getInstance().deleteAccount(account.getIdentifier());
        AccountsReceiver.sendDeleteBroadcast(this, account.getId());
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Request code matched in onActivityResult to pick out the edit screen's reply.
     */
    private static final int REQUEST_EDIT_ACCOUNT = 222;

    /**
     * Assumes account is non-null and its label index is valid for labels.
     */
    void refreshViews() {
        labelView.setSummary(labels[account.getLabelIndex()]);
        accountNameView.setSummary(account.getAccountName());
        userNameView.setSummary(account.getUserName());
        passwordView.setSummary(account.getPassword());
        websiteView.setSummary(account.getWebSite());
        final String remark = account.getRemark();
        // An empty remark clears whatever the view already shows, so after an edit that clears the
        // remark no old text stays.
        remarkView.setSummary(TextUtils.isEmpty(remark) ? "" : remark);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a cancelled edit, leaves the shown account untouched.
        if (requestCode == REQUEST_EDIT_ACCOUNT && resultCode == RESULT_OK) {
            ToastUtils.showSuccess(R.string.fa02h03);
            // On RESULT_OK the edit screen must put the updated entity under "account_edit",
            // because data is read without a null check.
            account = data.getParcelableExtra("account_edit");
            refreshViews();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_edit, menu);
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_account_describe;
    }
}
