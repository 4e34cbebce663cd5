/*
 * Shows one saved login account read-only and runs the actions on it. initView binds the rows and
 * reads the account uid and list position from the launching intent or saved state. loadAccount
 * then fetches the account asynchronously with the toolbar menu disabled. onAccountLoaded fills
 * the rows and hides share, edit, reset and exchange for shared accounts. Menu actions open other
 * screens, mark the account deleted on an IO thread and return its position, or regenerate the
 * password through ScanLoginApi. onActivityResult applies edits, link-app changes and exchange
 * data to the in-memory account and repaints the affected rows.
 */
package com.cn.telbetec.denglu.ui.account.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;

import com.cn.zenlenix.app.BaseActivity2;
import com.cn.zenlenix.widget.ToolbarHelper;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.entity.LoginAccount;
import com.cn.telbetec.denglu.entity.LoginLinkApp;
import com.cn.telbetec.denglu.ui.main.IRefreshReceiver;
import com.cn.telbetec.denglu.ui.main.discovery.SecurityAnalyzer;
import com.cn.telbetec.denglu.ui.member.MemberInterceptDialog;
import com.cn.telbetec.denglu.ui.share.Share2OthersAT;
import com.cn.telbetec.denglu.ui.thing.ThingDataExchangeAT;
import com.cn.telbetec.denglu.util.PassUtils;
import com.cn.telbetec.denglu.widget.DetailItemView;

import app.api.ScanLoginApi;
import app.database2.DataCenter;
import dialog.DialogUtils;
import helper.LinkAppFormatter;
import app.backup.ShareUtils;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import observer.ApiObserver;
import rx.ErrorConsumer3;
import rx.RxTransformers;
import app.util.CollectionUtils;
import app.util.LogUtils;
import app.util.ToastUtils;

import java.util.ArrayList;

/**
 * 展示账号详细信息
 */
public class AccountDetail_LoginAT extends BaseActivity2 {
    /**
     * Request code checked in onActivityResult; a RESULT_OK there replaces the shown password with
     * the "exchangeData" extra and toggles accountTag.
     */
    private static final int REQ_EXCHANGE = 233;

    /**
     * Comes from the "accountUId" extra, or after recreation from the "AccountUId" saved-state
     * key, and is non-null once readIntentArgs returns.
     */
    private String accountUId;
    /**
     * Index in the caller's list, -1 when not supplied; it is only echoed back in the delete
     * broadcast and result.
     */
    private int accountPosition;
    /**
     * Null until onAccountLoaded runs; actions reached from the menu and row listeners rely on
     * those being wired only after loading.
     */
    private LoginAccount account;
    /**
     * Indexed by account.labelIndex, so a stored label index must lie inside this array.
     */
    private String[] labelNames;
    private DetailItemView labelItem;
    private DetailItemView accountNameItem;
    private DetailItemView userNameItem;
    private DetailItemView passwordItem;
    private DetailItemView websiteItem;
    private DetailItemView remarkItem;
    private DetailItemView linkAppsItem;
    private View exchangeView;

    /**
     * Needs labelNames and account set, so it runs only after loading; it re-attaches the link-app
     * and exchange listeners on every call.
     */
    private void refreshDetails() {
        labelItem.setSummary(labelNames[account.labelIndex]);
        accountNameItem.setSummary(account.accountName);
        userNameItem.setSummary(account.userName);
        refreshPasswordView();
        websiteItem.setMarqueeSummary(account.website);
        remarkItem.setRemarkSummary(account.remark);
        linkAppsItem.setSummary(LinkAppFormatter.joinNames(account.linkApps));
        linkAppsItem.setActionIconClickListener(view -> openLinkApps(view));
        exchangeView.setOnClickListener(this::openDataExchange);
    }

    /**
     * Expired members get the membership dialog and nothing else, and an account without a website
     * is refused with a toast before any request is made.
     */
    private void regeneratePassword() {
        if (DataCenter.getUser().isMemberExpired()) {
            MemberInterceptDialog.show(this);
            return;
        }
        String website = account.website;
        if (TextUtils.isEmpty(website)) {
            //没有网址
            ToastUtils.show(R.string.msg_no_website_cant_regenerate);
            return;
        }
        // Generated before the request so the success callback stores exactly the value that was
        // sent.
        String newPassword = PassUtils.generatePassword(13);
        LogUtils.logWithTag("AccountDetailActivity", "new password generated");
        // Only the in-memory account and the password row change here, followed by a refresh
        // broadcast; on failure account keeps its old password.
        addDisposable(ScanLoginApi.getInstance().autoModify(account, newPassword)
                .subscribeWith(new ApiObserver<Void>(this, R.string.msg_loading_auto_change) {
                    @Override
                    public void onSuccessNoData() {
                        super.onSuccessNoData();
                        ToastUtils.showSuccess(R.string.msg_password_regenerated);
                        //更新视图进行展示
                        account.setPassword(newPassword);
                        refreshPasswordView();
                        IRefreshReceiver.sendRefreshBroadcast(getApplicationContext(), 0);
                    }
                }));
    }

    /**
     * doOnSubscribe shows the loading dialog and doFinally dismisses it after success, error or
     * disposal. minDuration receives the time taken here together with 500 ms. subscribeOn puts
     * the map on an IO thread, and observeOn lets onAccountDeleted finish the activity on the main
     * thread.
     */
    private void deleteAccount() {
        final long startTime = System.currentTimeMillis();
        addDisposable(Observable.just(account.uid)
                .compose(RxTransformers.minDuration(startTime, 500L))
                .doOnSubscribe(disposable -> showDeleteLoading(disposable))
                .doFinally(this::dismissDialog)
                .map(uid -> deleteAccountByUid(uid))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onAccountDeleted,
                        new ErrorConsumer3(false)));
    }

    /**
     * Saved state, when present, overrides both intent values, so a recreated screen keeps its
     * account. A missing uid throws, which initView turns into ShareUtils.handleArgsError without
     * loading anything.
     */
    private void readIntentArgs(Bundle savedInstanceState) {
        Intent intent = getIntent();
        accountUId = intent.getStringExtra("accountUId");
        accountPosition = intent.getIntExtra("accountPosition", -1);
        if (savedInstanceState != null) {
            accountUId = savedInstanceState.getString("AccountUId");
            accountPosition = savedInstanceState.getInt("AccountPosition", -1);
        }
        if (accountUId == null) {
            throw new IllegalArgumentException("mAccountUId = null");
        }
    }

    /**
     * onActivityResult treats a result under request code 111 as the new link list.
     */
    private void openLinkApps(View view) {
        LinkAppActivity.startWithAccount(this, account.linkApps, account.uid);
    }

    private void openDataExchange(View view) {
        ThingDataExchangeAT.start(this, account);
    }

    /**
     * 账号删除成功
     */
    private void onAccountDeleted(Boolean success) {
        //需要退出,需要通知账号列表刷新
        IRefreshReceiver.sendDeleteBroadcast(AccountDetail_LoginAT.this, 0, accountPosition);
        // The Boolean from markDeletedByUid is not inspected here. The caller gets the position
        // under "position", or -1 when none was passed in.
        Intent intent = new Intent();
        intent.putExtra("position", accountPosition);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void showDeleteLoading(Disposable disposable) {
        showDialogDelayed(R.string.msg_loading_delete);
    }

    /**
     * The uid argument equals account.uid, since the chain starts from
     * Observable.just(account.uid); a null return would make RxJava's map fail and reach
     * ErrorConsumer3.
     */
    private Boolean deleteAccountByUid(String uid) {
        return DataCenter.getLoginAccountDao().markDeletedByUid(account.uid);
    }

    /**
     * Shared accounts lose share, edit, reset-password and the exchange row, while delete stays
     * available.
     */
    private void onAccountLoaded(LoginAccount findAccount) {
        account = findAccount;
        toolbarHelper.findMenuItem(R.id.menuShare).setVisible(!account.isShared());
        toolbarHelper.findMenuItem(R.id.menuEdit).setVisible(!account.isShared());
        toolbarHelper.findMenuItem(R.id.menuResetPassword).setVisible(!account.isShared());
        exchangeView.setVisibility(account.isShared() ? View.GONE : View.VISIBLE);
        refreshDetails();
        // The menu is disabled in loadAccount and enabled only here, so no action can run before
        // account is set.
        toolbarHelper.setMenuEnabled(true);
    }

    private void onDeleteConfirmed(DialogInterface dialog, int witch) {
        deleteAccount();
    }

    private static void onDeleteCancelled(DialogInterface dialog, int witch) {
        dialog.dismiss();
    }

    private void onResetPasswordConfirmed(DialogInterface dialog, int witch) {
        regeneratePassword();
    }

    /**
     * Edit uses request code 222, which onActivityResult answers by reloading. Delete and reset go
     * through confirmation dialogs whose positive buttons start the work, and the reset dialog
     * cannot be cancelled by back or an outside touch.
     */
    private boolean onMenuItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menuEdit) {
            if (account != null) {
                EditAccountLoginAT.startEdit(this, account.uid, 222);
            }
            return true;
        }
        if (itemId == R.id.menuDelete) {
            DialogUtils.showConfirm(this, R.string.msg_delate_account,
                    this::onDeleteConfirmed);
            return true;
        }
        if (itemId == R.id.menuShare) {
            Share2OthersAT.launch(this, account);
            return true;
        }
        if (itemId == R.id.menuResetPassword) {
            DialogUtils.builder(this)
                    .setTitle(R.string.title_reset_password)
                    .setNegativeButton(android.R.string.cancel, AccountDetail_LoginAT::onDeleteCancelled)
                    .setMessage(R.string.msg_change_password_regenerate_prompt)
                    .setPositiveButton(android.R.string.ok, this::onResetPasswordConfirmed)
                    .setCancelable(false)
                    .show();
        }
        return false;
    }

    private void onScoreLoaded(Integer score) {
        account.score = score;
        //视图展现
        passwordItem.setTitle(SecurityAnalyzer.formatLabel(getString(R.string.label_password), score, getApplicationContext()));
        passwordItem.setSummaryTextColor(SecurityAnalyzer.scoreColor(score, getApplicationContext()));
    }

    /**
     * Also runs after a successful edit, replacing account with the stored copy and repainting
     * every row.
     */
    private void loadAccount(String uid) {
        toolbarHelper.setMenuEnabled(false);
        addDisposable(DataCenter.getLoginAccountDao().findByUidAsync(uid)
                .subscribe(this::onAccountLoaded, new ErrorConsumer3()));
    }

    /**
     * Strength is scored on the computation scheduler and applied on the main thread by
     * onScoreLoaded. account.password must be non-null, because Observable.just rejects null, and
     * each call adds another disposable.
     */
    private void refreshPasswordView() {
        passwordItem.setSummary(account.password);
        // Copy and reveal are enabled only when isPasswordVisible holds for this account.
        passwordItem.setActionIconVisible(account.isPasswordVisible());
        passwordItem.setEnableCopy(account.isPasswordVisible());
        addDisposable(Observable.just(account.password)
                .map(SecurityAnalyzer::strengthOf)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onScoreLoaded, new ErrorConsumer3()));
    }

    /** As start, for a result under requestCode. */
    public static void start(Activity activity, String accountUId, int position, int requestCode) {
        Intent intent = new Intent(activity, AccountDetail_LoginAT.class);
        intent.putExtra("accountUId", accountUId);
        intent.putExtra("accountPosition", position);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void start(Activity context, String uid, int position) {
        Intent intent = new Intent(context, AccountDetail_LoginAT.class);
        intent.putExtra("accountUId", uid);
        intent.putExtra("accountPosition", position);
        context.startActivity(intent);
    }

    @Override
    protected ToolbarHelper createToolbarHelper() {
        return new ToolbarHelper.Builder()
                .setMenu(R.menu.menu_account_detail, this::onMenuItemSelected).build();
    }

    @Override
    protected void configureWindow() {
        addUiFlags(UiConfig.WHITE_NAVIGATION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 222) {
            if (resultCode == Activity.RESULT_OK) {
                loadAccount(accountUId);
                setResult(Activity.RESULT_OK);
            }
        } else if (requestCode == 111) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<LoginLinkApp> linkApps = data.getParcelableArrayListExtra("linkedApps");
                if (!CollectionUtils.isEmpty(linkApps)) {
                    account.linkApps = linkApps;
                    linkAppsItem.setSummary(LinkAppFormatter.joinNames(linkApps));
                    IRefreshReceiver.sendRefreshBroadcast(getApplicationContext(), 0);
                }
            } else if (resultCode == 274) {
                account.linkApps = null;
                linkAppsItem.setSummary(getString(R.string.label_not_linked));
                IRefreshReceiver.sendRefreshBroadcast(getApplicationContext(), 0);
            }
        } else if (requestCode == REQ_EXCHANGE) {
            if (resultCode == Activity.RESULT_OK) {
                account.password = data.getStringExtra("exchangeData");
                // 0 becomes 3 and any non-zero tag, such as 3 or 5, becomes 0; refreshPasswordView
                // then rescores the new password.
                if (account.accountTag == 0) {
                    account.accountTag = 3;
                } else {
                    account.accountTag = 0;
                }
                refreshPasswordView();
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        // The saved uid and position are read back by readIntentArgs from the bundle given to
        // initView.
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Capitalised keys, unlike the intent extras, and they must match those read in
        // readIntentArgs.
        outState.putString("AccountUId", accountUId);
        outState.putInt("AccountPosition", accountPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_account_detail_login;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Views are bound first because every later step writes to them; on an argument error the
        // method returns before anything is loaded.
        toolbarHelper.setTitle(getString(R.string.title_account_detail));

        labelItem = findView(R.id.labelItem);
        accountNameItem = findView(R.id.accountNameItem);
        userNameItem = findView(R.id.userNameItem);
        passwordItem = findView(R.id.passwordItem);
        websiteItem = findView(R.id.websiteItem);
        remarkItem = findView(R.id.remarkItem);
        linkAppsItem = findView(R.id.item_link_apps);
        exchangeView = findView(R.id.item_data_exchange);

        try {
            readIntentArgs(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
            ShareUtils.handleArgsError(this);
            return;
        }

        // Loaded before loadAccount because refreshDetails indexes it once the account arrives.
        labelNames = getResources().getStringArray(R.array.array_login_and_pass_label);
        loadAccount(accountUId);
    }
}
