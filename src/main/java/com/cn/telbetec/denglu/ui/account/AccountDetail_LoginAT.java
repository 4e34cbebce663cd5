/*
 * Displays one login account, loaded by uid from the repository, in read-only detail rows, with
 * toolbar actions to edit, delete or share it or to have its password changed remotely.
 * loadAccount fetches the record, hides actions for a trashed account and calls fillViews.
 * onActivityResult folds back results keyed by request codes 222, 111 and 233. The uid and list
 * position come from the launching intent, or from saved state after recreation, and the position
 * is reported to IRefreshReceiver on delete.
 */
package com.cn.telbetec.denglu.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.cn.zenlenix.app.BaseActivity2;
import com.cn.zenlenix.dialog.DialogBuilder;
import com.cn.zenlenix.utils.CollectionUtils;
import com.cn.zenlenix.utils.LogUtils;
import com.cn.zenlenix.utils.ToastUtils;
import com.cn.zenlenix.widget.ToolbarConfig;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.data.db.repository.DataRepository;
import com.cn.telbetec.denglu.data.net.AccountApi;
import com.cn.telbetec.denglu.entity.LoginAccount;
import com.cn.telbetec.denglu.rx.DefaultErrorConsumer;
import com.cn.telbetec.denglu.rx.ProgressObserver;
import com.cn.telbetec.denglu.ui.main.IRefreshReceiver;
import com.cn.telbetec.denglu.ui.share.Share2OthersAT;
import com.cn.telbetec.denglu.ui.thing.DataExchangeThingAT;
import com.cn.telbetec.denglu.util.LinkAppUtils;
import com.cn.telbetec.denglu.util.PassUtils;
import com.cn.telbetec.denglu.widget.DetailItemView;

import io.reactivex.d;

import java.util.ArrayList;

public class AccountDetail_LoginAT extends BaseActivity2 {
    private DetailItemView labelView;
    private DetailItemView accountNameView;
    private DetailItemView userNameView;
    private DetailItemView passwordView;
    private DetailItemView websiteView;
    private DetailItemView remarkView;
    private DetailItemView linkAppsView;
    private View exchangeView;
    private LoginAccount account;
    private int position;
    private String accountUId;

    /**
     * Label names.
     * <br/>
     * The Item label's index of the Account.
     *
     * @see LoginAccount#labelIndex
     */
    private String[] labelNames;

    /**
     * Both launchers pass the uid under accountUId and the list position under accountPosition,
     * which initView reads back.
     */
    public static void startForResult(Activity context, String uid, int position, int requestCode) {
        Intent intent = new Intent(context, AccountDetail_LoginAT.class);
        intent.putExtra("accountUId", uid);
        intent.putExtra("accountPosition", position);
        context.startActivityForResult(intent, requestCode);
    }

    private void fillViews() {
        // Requires account to be set and labelIndex to fall inside labelNames, which initView
        // loads before the first load starts.
        labelView.setSummary(labelNames[account.labelIndex]);
        accountNameView.setSummary(account.accountName);
        userNameView.setSummary(account.userName);
        passwordView.setSummary(account.password);
        passwordView.setActionIconVisible(account.showPasswordAction());
        websiteView.setMarqueeSummary(account.website);
        remarkView.setRemarkSummary(account.remark);
        linkAppsView.setSummary(LinkAppUtils.toSummary(account.linkApps));
        // The listener reads account.linkApps when clicked, so later changes from onActivityResult
        // are passed on.
        linkAppsView.setActionIconClickListener(v -> LinkAppActivity.startWithAccount(AccountDetail_LoginAT.this, account.linkApps, account.uid));
        exchangeView.setOnClickListener(v -> DataExchangeThingAT.start(AccountDetail_LoginAT.this, account));
    }


    private void resetPassword() {
        // A password change is refused without a website, with an error toast instead.
        if (TextUtils.isEmpty(account.website)) {
            ToastUtils.showError(R.string.alert_illegal_url);
            return;
        }
        // The new password is only shown and stored on the account once the observer's a()
        // callback runs; until then the view keeps the old one.
        final String newPassword = PassUtils.generatePassword(13);
        LogUtils.log("AccountDetailActivity", "newPassword generated");
        d<Void> request = AccountApi.getInstance().changePassword(account, newPassword);
        ProgressObserver<Void> progressObserver = new ProgressObserver<Void>(this, R.string.verifying_change_password) {
            @Override
            public void a() {
                // super.a() runs first, then the view, the in-memory account and a type 0 refresh
                // broadcast are updated.
                super.a();
                ToastUtils.showSuccess(R.string.change_password_success);
                passwordView.setSummary(newPassword);
                account.updatePassword(newPassword);
                IRefreshReceiver.sendRefresh(getApplicationContext(), 0);
            }
        };
        // G hands the observer to the request, and addDisposable registers that same observer with
        // the activity.
        request.G(progressObserver);
        addDisposable(progressObserver);
    }


    private void loadAccount(String accountUId) {
        // Re-enabled only at the end of the success callback below.
        ToastUtil.setMenuEnabled(false);
        addDisposable(DataRepository.loginAccountDao()
                .loadByUid(accountUId)
                .C(account -> {
                    this.account = account;
                    // Share, edit and password change, plus the exchange row, are hidden for a
                    // trashed account; delete is left as it is.
                    ToastUtil.findMenuItem(R.id.action_share).setVisible(!this.account.isTrashed());
                    ToastUtil.findMenuItem(R.id.action_edit).setVisible(!this.account.isTrashed());
                    ToastUtil.findMenuItem(R.id.action_modify_password).setVisible(!this.account.isTrashed());
                    this.exchangeView.setVisibility(this.account.isTrashed() ? View.GONE : View.VISIBLE);
                    fillViews();
                    ToastUtil.setMenuEnabled(true);
                }, new DefaultErrorConsumer()));
    }

    public static void start(Activity context, String accountUId, int position) {
        Intent intent = new Intent(context, AccountDetail_LoginAT.class);
        intent.putExtra("accountUId", accountUId);
        intent.putExtra("accountPosition", position);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_account_detail_basic;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        ToastUtil.setTitle(getString(R.string.mode_detail));
        labelView = findView(R.id.labelList);
        accountNameView = findView(R.id.accountNameView);
        userNameView = findView(R.id.userNameView);
        passwordView = findView(R.id.passwordView);
        websiteView = findView(R.id.websiteView);
        remarkView = findView(R.id.remarkView);
        linkAppsView = findView(R.id.linkedAppList);
        exchangeView = findView(R.id.layout_exchange);

        Intent intent = getIntent();
        accountUId = intent.getStringExtra("accountUId");
        position = intent.getIntExtra("accountPosition", -1);

        // Saved state overrides the intent values, using its own AccountUId and AccountPosition
        // keys written in onSaveInstanceState.
        if (savedInstanceState != null) {
            accountUId = savedInstanceState.getString("AccountUId");
            position = savedInstanceState.getInt("AccountPosition");
        }
        // Loaded before loadAccount because fillViews indexes into it.
        labelNames = getResources().getStringArray(R.array.array_account_label);
        loadAccount(accountUId);
    }

    /**
     * Builds the toolbar and handles its menu item clicks.
     */
    @Override
    protected ToolbarConfig createToolbarConfig() {
        ToolbarConfig.Builder builder = new ToolbarConfig.Builder();
        builder.setMenu(R.menu.menu_login_detail, item -> {
            int itemId = item.getItemId();
            if (itemId == R.id.action_edit) {
                //edit
                if (account != null) {
                    EditAccount_LoginAT.start(this, account.uid);
                }
                return true;
            } else if (itemId == R.id.action_delete) {
                //delete
                DialogBuilder.showConfirm(AccountDetail_LoginAT.this, R.string.are_you_sure_to_delete_the_account, (di, i7) -> {
                    // Uses account, so this needs the load to have finished; the removal is
                    // reported with type 0 and the list position.
                    DataRepository.loginAccountDao().deleteByUid(account.uid);
                    IRefreshReceiver.sendRemoved(AccountDetail_LoginAT.this, 0, position);
                    di.dismiss();
                    setResult(Activity.RESULT_OK);
                    finish();
                });
                return true;
            } else if (itemId == R.id.action_share) {
                //share
                Share2OthersAT.start(this, account);
                return true;
            } else if (itemId == R.id.action_modify_password) {
                //modify
                DialogBuilder dialog = DialogBuilder.create(AccountDetail_LoginAT.this);
                dialog.setTitle(R.string.exceptional);
                dialog.setNegativeButton(android.R.string.cancel, (di, i7) -> di.dismiss());
                dialog.setMessage(R.string.alert_change_password);
                dialog.setPositiveButton(android.R.string.ok, (di, which) -> resetPassword());
                dialog.setCancelable(false);
                dialog.show();
            }
            return false;
        });
        return builder.build();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK the account is reloaded from the repository and RESULT_OK is passed on to
        // this screen's caller.
        if (requestCode == 222) {
            if (resultCode == Activity.RESULT_OK) {
                ToastUtils.showMessage(R.string.operation_success);
                loadAccount(accountUId);
                setResult(RESULT_OK);
            }
        } else if (requestCode == 111) {
            //Result from LinkAppActivity.
            if (resultCode == Activity.RESULT_OK) {
                // An empty or missing list leaves the current links untouched; result 274 clears
                // them instead.
                ArrayList linkedApps = data.getParcelableArrayListExtra("linkedApps");
                if (!CollectionUtils.isEmpty(linkedApps)) {
                    //Set linked apps.
                    account.linkApps = linkedApps;
                    linkAppsView.setSummary(LinkAppUtils.toSummary(linkedApps));
                }
            } else if (resultCode == 274) {
                //Remove all linked apps.
                account.linkApps = null;
                linkAppsView.setSummary(getString(R.string.link_app_list_empty));
            }
        } else if (requestCode == 233) {
            // The returned exchangeData replaces the password and accountTag toggles: 0 becomes 3,
            // and any other value, such as 3 or 5, becomes 0.
            if (resultCode == Activity.RESULT_OK) {
                String input = data.getStringExtra("exchangeData");
                account.password = input;
                if (account.accountTag == 0) {
                    account.accountTag = 3;
                } else {
                    account.accountTag = 0;
                }
                passwordView.setSummary(input);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // These keys differ in case from the intent extras, and initView reads them whenever a
        // bundle is present.
        outState.putString("AccountUId", accountUId);
        outState.putInt("AccountPosition", position);
        super.onSaveInstanceState(outState);
    }
}
