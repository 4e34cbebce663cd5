/*
 * Confirms a scanned login request. start passes a ScanDetail, then initView loads the saved
 * accounts for its domain off the main thread, and showAccounts fills the greeting and the
 * switch-account row. The user may pick another account through AccountSelectDialog, add one
 * through the editor (request 3), and confirm. An encrypted password first goes through a decrypt
 * screen, whose 273 result supplies plaintext. loginAccount raises the account's use count and
 * dispatches by scan type to one of three network calls; each sets RESULT_OK and finishes on
 * success, or shows the error and finishes when the user dismisses it.
 */
package com.cn.telbetec.denglu.ui.scan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.cn.zenlenix.app.BaseActivity2;
import com.cn.zenlenix.widget.DebouncedClickListener;
import com.cn.zenlenix.widget.ToolbarHelper;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.app.AppUiTasksHelper;
import com.cn.telbetec.denglu.data.net.PluginSource;
import com.cn.telbetec.denglu.entity.LoginAccount;
import com.cn.telbetec.denglu.entity.ScanDetail;
import com.cn.telbetec.denglu.ui.account.login.EditAccountLoginAT;
import com.cn.telbetec.denglu.ui.thing.ThingDecryptAT;
import com.cn.telbetec.denglu.ui.push.UPushManager;

import dialog.DialogUtils;

import app.util.ToastUtils;
import app.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import observer.ApiObserver;
import rx.ErrorConsumer3;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import app.database2.DataCenter;

import app.api.ScanLoginApi;

public class LoginConfirmActivity extends BaseActivity2 {

    private TextView confirmButton;
    private TextView cancelButton;
    private TextView summaryView;
    private TextView switchAccountView;

    /**
     * Index into both accounts and displayNames, which are kept in the same order; starts at 0,
     * matching the first account shown.
     */
    private int selectedIndex;
    private List<LoginAccount> accounts;
    /**
     * One entry per account, formatted as display name, ":\n", then user name.
     */
    private ArrayList<String> displayNames;

    private ScanDetail scanDetail;

    /**
     * Called from onConfirmClick for unencrypted accounts and from onActivityResult after
     * decryption. The scan type picks the request: "open" goes to ScanLoginApi, "plugin" and "js"
     * share pluginLogin, "push" uses pushLogin, and anything else toasts and closes.
     */
    private void loginAccount(LoginAccount account) {
        // The use count is raised before any request is sent, so it grows whether or not the
        // server accepts the login.
        DataCenter.getLoginAccountDao().updateLastUse(account.getUid(), account.getFrequency() + 1);
        String scanType = scanDetail.getScanType();
        switch (scanType) {
            case "open":
                submitScanLogin();
                break;
            case "plugin":
            case "js":
                pluginLogin();
                break;
            case "push":
                pushLogin();
                break;
            default:
                ToastUtils.show(R.string.error_unknown);
                finish();
                break;
        }
    }

    // 请求登陆
    private void submitScanLogin() {
        // Sends the whole scan detail plus the currently selected account.
        addDisposable(ScanLoginApi.getInstance()
                .confirmLogin(scanDetail, accounts.get(selectedIndex))
                .subscribeWith(new ApiObserver<Void>(LoginConfirmActivity.this, R.string.scan_pending) {
                    @Override
                    public void onSuccessNoData() {
                        super.onSuccessNoData();
                        ToastUtils.show(R.string.login_success);
                        LoginConfirmActivity.this.setResult(RESULT_OK);
                        LoginConfirmActivity.this.finish();
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        DialogUtils.builder(LoginConfirmActivity.this)
                                .setMessage(errorMessage)
                                .setPositiveButton(2131886252, (dialog, which) -> LoginConfirmActivity.this.finish())
                                .show();
                    }
                })
        );
    }

    /**
     * Shared by the "plugin" and "js" types; the scan type itself is sent along with the token so
     * the server can tell them apart.
     */
    private void pluginLogin() {
        addDisposable(PluginSource.getInstance()
                .uploadLoginAccount(scanDetail.getScanType(), scanDetail.getToken(), accounts.get(selectedIndex))
                .subscribeWith(new ApiObserver<Void>(LoginConfirmActivity.this, R.string.scan_pending) {
                    @Override
                    public void onSuccessNoData() {
                        super.onSuccessNoData();
                        ToastUtils.show(2131887199);
                        LoginConfirmActivity.this.setResult(RESULT_OK);
                        LoginConfirmActivity.this.finish();
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        DialogUtils.builder(LoginConfirmActivity.this)
                                .setMessage(errorMessage)
                                .setPositiveButton(2131886252, (dialog, which) -> LoginConfirmActivity.this.finish())
                                .show();
                    }
                })
        );
    }

    /**
     * Unlike pluginLogin, only the token and the account are sent, with no scan type.
     */
    private void pushLogin() {
        addDisposable(PluginSource.getInstance()
                .updateAccount(scanDetail.getToken(), accounts.get(selectedIndex))
                .subscribeWith(new ApiObserver<Void>(LoginConfirmActivity.this, R.string.scan_pending) {
                    @Override
                    public void onSuccessNoData() {
                        super.onSuccessNoData();
                        ToastUtils.show(2131887199);
                        LoginConfirmActivity.this.setResult(RESULT_OK);
                        LoginConfirmActivity.this.finish();
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        DialogUtils.builder(LoginConfirmActivity.this)
                                .setMessage(errorMessage)
                                .setPositiveButton(2131886252, (dialog, which) -> LoginConfirmActivity.this.finish())
                                .show();
                    }
                })
        );
    }

    /**
     * The argument is the domain emitted in initView; the lookup reads the same value from
     * scanDetail instead.
     */
    private List<LoginAccount> queryAccounts(String s) {
        return DataCenter.getLoginAccountDao().findByDomain(scanDetail.getDomain());
    }

    /**
     * Keeps the given list itself, so accounts added later in onActivityResult go into this same
     * list. For example, two stored accounts give a greeting for the first one and two display
     * names.
     */
    private void showAccounts(List<LoginAccount> accounts) {
        this.accounts = accounts;

        // Fallback summary used when the domain has no saved accounts.
        String top = getString(R.string.no_add_log_in);
        if (accounts.size() != 0) {
            top = String.format(getString(R.string.welcome_hello), accounts.get(0).getDisplayName());
        }
        summaryView.setText(top);

        displayNames = new ArrayList<>(accounts.size());
        for (int i = 0; i < accounts.size(); i++) {
            displayNames.add(accounts.get(i).getDisplayName() + ":\n" + accounts.get(i).getUserName());
        }

        // The switch text is set only when there is a first entry; the fallback text above is
        // overwritten only in the non-empty case.
        if (!displayNames.isEmpty()) {
            switchAccountView.setText(displayNames.get(0));
        }
    }

    /**
     * Toolbar menu handler; request code 3 is the one onActivityResult checks for a newly added
     * account.
     */
    private boolean onEditAccountMenu(MenuItem item) {
        if (item.getItemId() == R.id.m_add) {
            Intent intent = new Intent(LoginConfirmActivity.this, EditAccountLoginAT.class);
            // Mode 0 opens the editor to add an account; without it the scan values are ignored.
            intent.putExtra("mode", 0);
            intent.putExtra("scan_url", scanDetail.getUrl());
            // Reads the first account's alias when this domain has at least one account, else the
            // scanned site's title.
            intent.putExtra("scan_alias", accounts == null || accounts.isEmpty() ? scanDetail.getTitle() : accounts.get(0).getDisplayName());
            startActivityForResult(intent, 3);
            return true;
        }
        return false;
    }

    /**
     * Choosing the row that is already selected changes nothing; otherwise both texts are
     * rewritten before the index moves.
     */
    private void selectAccount(int position) {
        if (position != selectedIndex) {
            summaryView.setText(String.format(getString(R.string.welcome_hello), accounts.get(position).getDisplayName()));
            switchAccountView.setText(displayNames.get(position));
            selectedIndex = position;
        }
    }

    /**
     * 确认登录
     */
    private void onConfirmClick() {
        // Nothing to confirm while the async query has not delivered yet or the domain has no
        // accounts.
        if (accounts == null || accounts.isEmpty()) {
            return;
        }
        LoginAccount account = accounts.get(selectedIndex);
        // Login resumes only in onActivityResult's 273 branch, which takes the plaintext and calls
        // loginAccount.
        if (account.isEncrypted()) {
            ThingDecryptAT.Starter.start(this, account.password);
            return;
        }
        loginAccount(account);
    }

    /**
     * The current index and displayNames are handed over so the sheet can mark the active row, and
     * the chosen position comes back through selectAccount.
     */
    private void showAccountPicker() {
        new AccountSelectDialog()
                .setContentRes(R.string.account_switch)
                .setSelectedIndex(selectedIndex)
                .setAccountNames(displayNames)
                .setOnAccountSelectedListener(position -> selectAccount(position))
                .showDialog(getSupportFragmentManager());
    }

    /**
     * One debounced listener serves all three views and dispatches by view identity.
     */
    private final DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v == confirmButton) {
                onConfirmClick();
            } else if (v == cancelButton) {
                finish();
            } else if (v == switchAccountView) {
                showAccountPicker();
            }
        }
    };

    /**
     * The "push" type first dismisses the verify screen through AppUiTasksHelper, then opens this
     * one.
     */
    public static void start(Context context, ScanDetail scanDetail) {
        LogUtils.logWithTag("UPushManager", "LoginConfirmActivity#startActivity");
        Intent intent = new Intent(context, LoginConfirmActivity.class);
        intent.putExtra("scanDetail", scanDetail);
        if (scanDetail.getScanType().equals("push")) {
            AppUiTasksHelper.getInstance().dismissVerifyActivity();
        }
        context.startActivity(intent);
    }

    @Override
    protected ToolbarHelper createToolbarHelper() {
        return new ToolbarHelper.Builder()
                .setMenu(R.menu.m_edit_only, this::onEditAccountMenu)
                .setTransparent(true)
                .setNavigationIcon(R.drawable.ic_nav_clarity_close_line)
                .build();
    }

    @Override
    protected void configureWindow() {
        addUiFlags(UiConfig.SLIDE_BACK, UiConfig.SUPPORT_MULTI_WINDOW);
        addUiFlags(UiConfig.STATUS_LIGHT_COMPAT, UiConfig.WHITE_NAVIGATION);
    }

    /**
     * Every exit path, including error dialogs and cancel, uses the slide-out-bottom exit
     * animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.slide_out_bottom);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 检查更改
        if (requestCode == 3 && resultCode == RESULT_OK) {
            LoginAccount account = data.getParcelableExtra("new_account");
            if (account != null) {
                ToastUtils.showSuccess(R.string.add_account_success);
                if (!TextUtils.isEmpty(account.website) && accounts != null
                        && (accounts.isEmpty() || account.website.equals(accounts.get(0).getWebsite()))) {
                    accounts.add(account);
                    // Display names are appended in step with accounts so selectedIndex keeps
                    // pointing at matching entries.
                    displayNames.add(account.getDisplayName() + ":\n" + account.getUserName());
                    // The first account for this domain replaces the no-account text.
                    if (accounts.size() == 1) {
                        showAccounts(accounts);
                    }
                }
            }
        } else if (requestCode == 273 && resultCode == RESULT_OK) {
            // Reads the extra under the key "plaintText" exactly as spelled.
            String plainText = data.getStringExtra("plaintText");
            LoginAccount cached = accounts.get(selectedIndex);
            // The plaintext replaces the password only on the in-memory account object used for
            // this login.
            cached.password = plainText;
            loginAccount(cached);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the notification when the screen is destroyed covers both the confirm and the
        // cancel paths.
        UPushManager.cancelNotification(getApplicationContext());
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login_scan;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        LogUtils.logWithTag("UPushManager", "LoginConfirmActivity#initViews");
        AppUiTasksHelper.getInstance().onForeground(this);
        scanDetail = getIntent().getParcelableExtra("scanDetail");
        if (scanDetail == null) {
            finish();
            return;
        }
        toolbarHelper.getToolbar().setTitle(getString(R.string.deng_lu));
        confirmButton = findView(R.id.confirm);
        cancelButton = findView(R.id.cancel);
        switchAccountView = findView(R.id.check_log_in);
        confirmButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        switchAccountView.setOnClickListener(clickListener);
        summaryView = findView(R.id.welcome);

        // 获取当前域名的账户
        if (scanDetail.getDomain() == null) {
            ToastUtils.show("ScanDetail.getDomain() is empty! can not do teh next step!");
            finish();
            return;
        }
        // The account query runs on the io scheduler, and the results are delivered on the main
        // thread before showAccounts.
        addDisposable(Observable.just(scanDetail.getDomain())
                .map(this::queryAccounts)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showAccounts, new ErrorConsumer3()));
    }
}
