/*
 * Edits an existing login account in the same layout as the add form. initView hides the group
 * holding the linked-apps and account-name views, then loads the account for the required
 * "accountUId" extra asynchronously, and showAccount copies it into the fields. Saving validates
 * the input and writes it back into that same object, and updateAccount persists it. On success
 * the account returns under "account_edit" and a refresh broadcast is sent.
 */
package com.cn.telbetec.denglu.ui.account.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.constraintlayout.widget.Group;

import com.cn.zenlenix.app.BaseActivity2;
import com.cn.zenlenix.widget.ToolbarHelper;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.entity.LoginAccount;
import com.cn.telbetec.denglu.entity.UserEntity;
import com.cn.telbetec.denglu.ui.global.GeneratePassActivity;
import com.cn.telbetec.denglu.ui.main.IRefreshReceiver;
import com.cn.telbetec.denglu.widget.HttpSpinnerHelper;

import app.database2.DataCenter;
import app.database2.LoginAccountDao;
import dialog.DialogUtils;
import rx.ErrorConsumer3;
import app.util.DensityUtils;
import app.util.KeyboardUtils;
import app.util.ToastUtils;

@Deprecated
public class EditAccount_LoginAT extends BaseActivity2 {
    private AppCompatSpinner labelSpinner;
    private AppCompatSpinner protocolSpinner;
    private EditText siteNameEdit;
    private EditText userNameEdit;
    private EditText passwordEdit;
    private EditText websiteEdit;
    private EditText remarkEdit;
    private String[] protocols;
    /**
     * Set by showAccount; saveAccount writes into it, so saving needs the load to have finished.
     */
    private LoginAccount account;

    /**
     * Applies the add form's checks: name and user name must be non-empty and the password at
     * least three characters after trimming, with the website trimmed too. A refused save leaves
     * account untouched, while a valid one overwrites its fields in place before updateAccount.
     */
    private void saveAccount() {
        KeyboardUtils.hideSoftInputForActivity(this);

        int labelIndex = labelSpinner.getSelectedItemPosition();
        int protocolIndex = protocolSpinner.getSelectedItemPosition();
        String accName = siteNameEdit.getText().toString().trim();
        String userName = userNameEdit.getText().toString().trim();
        String pass = passwordEdit.getText().toString().trim();
        String website = websiteEdit.getText().toString().trim();
        String remark = remarkEdit.getText().toString().trim();

        if (accName.length() == 0) {
            ToastUtils.show(R.string.msg_pls_input_account_name);
            return;
        }
        if (userName.length() == 0) {
            ToastUtils.show(R.string.msg_pls_input_user_name);
            return;
        }
        if (pass.length() < 3) {
            ToastUtils.show(R.string.msg_pls_input_correct_password);
            return;
        }

        //check over
        UserEntity user = DataCenter.getUser();
        account.setUserRowId(user.rowId);
        account.setLabelIndex(labelIndex);
        account.setAccountName(accName);
        account.setUserName(userName);
        account.setPassword(pass);

        // protocols and protocolSpinner share array_http_protocol, so the position picks the
        // matching scheme.
        account.setWebsite(LoginAccountDao.normalizeWebsite(protocols[protocolIndex], website));
        account.setRemark(remark);

        if (TextUtils.isEmpty(account.website)) {
            DialogUtils.confirmBuilder(this, this::onNoWebsiteConfirmed)
                    .setMessage(R.string.msg_no_website_prompt)
                    .show();
        } else {
            submitAccount();
        }
    }

    private void onNoWebsiteConfirmed(DialogInterface dialog, int witch) {
        submitAccount();
    }

    private void onExitConfirmed(DialogInterface dialog, int witch) {
        dialog.dismiss();
        finish();
    }

    private boolean onMenuItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menuNext) {
            saveAccount();
            return true;
        }
        if (itemId == R.id.menuGeneratePassword) {
            // 跳转到生成密码页面
            GeneratePassActivity.start(this);
            return true;
        }
        return false;
    }

    private void onNavigationClick(View view) {
        onBackPressed();
    }

    private void fillWebsite(String website) {
        //解析显示
        if (!TextUtils.isEmpty(website)) {
            try {
                if (!website.startsWith("https://") && !website.startsWith("http://")) {
                    protocolSpinner.setSelection(1);
                    websiteEdit.setText(website);
                } else {
                    String[] parts = website.split("://", 2);
                    if (parts[0].equals("http")) {
                        protocolSpinner.setSelection(1);
                    } else if (parts[0].equals("https")) {
                        protocolSpinner.setSelection(0);
                    }
                    if (parts.length > 1) {
                        websiteEdit.setText(parts[1]);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.show(R.string.msg_if_you_want_show_author_please_use_http_or_https);
            }
        }
    }

    /**
     * A failed update shows a toast and keeps the screen open with the edits.
     */
    private void submitAccount() {
        if (DataCenter.getLoginAccountDao().updateAccount(account)) {
            Intent intent = new Intent();
            intent.putExtra("account_edit", account);
            setResult(RESULT_OK, intent);
            IRefreshReceiver.sendRefreshBroadcast(this, 0);
            finish();
        } else {
            ToastUtils.show(R.string.msg_failed_to_modify_account);
        }
    }

    private void showAccount(LoginAccount account) {
        this.account = account;
        // The website is split first; the name field then shows getDisplayName with the cursor at
        // its end.
        fillWebsite(account.website);
        labelSpinner.setSelection(this.account.getLabelIndex());
        siteNameEdit.setText(this.account.getDisplayName());
        siteNameEdit.setSelection(siteNameEdit.getText().length());
        userNameEdit.setText(this.account.getUserName());
        passwordEdit.setText(this.account.getPassword());
        remarkEdit.setText(this.account.getRemark());
    }

    @Override
    protected ToolbarHelper createToolbarHelper() {
        return new ToolbarHelper.Builder().setMenu(R.menu.menu_add_login_account, this::onMenuItemSelected)
                .setNavigationClickListener(this::onNavigationClick).build();
    }

    @Override
    protected void configureWindow() {
        addUiFlags(UiConfig.WHITE_NAVIGATION, UiConfig.AUTO_RESIZE);
        getWindow().setSoftInputMode(16);
    }

    @Override
    public void onBackPressed() {
        // Back always asks before leaving; edits are kept only through a successful submitAccount.
        KeyboardUtils.hideSoftInputForActivity(this);
        DialogUtils.showConfirm(this, R.string.msg_exit_save_account_2, this::onExitConfirmed);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_account_login;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        toolbarHelper.setTitle(getString(R.string.title_edit_account));
        View appbar = toolbarHelper.getToolbar();
        appbar.setElevation(DensityUtils.dp2px(getApplicationContext(), 1.0F));

        labelSpinner = findView(R.id.protocolSpinner2);
        protocolSpinner = findView(R.id.protocolSpinner);

        //选择器的适配器
        HttpSpinnerHelper.bind(EditAccount_LoginAT.this, labelSpinner,
                R.array.array_login_and_pass_label);
        HttpSpinnerHelper.bind(EditAccount_LoginAT.this, protocolSpinner,
                R.array.array_http_protocol);

        siteNameEdit = findView(R.id.accountNameEdit);
        userNameEdit = findView(R.id.userNameEdit);
        passwordEdit = findView(R.id.passwordEdit);
        websiteEdit = findView(R.id.websiteEdit);
        remarkEdit = findView(R.id.remarkEdit);
        // The group's referenced ids are replaced with the linked-apps and account-name views,
        // which are then hidden.
        Group group = findView(R.id.group_more);
        group.setReferencedIds(new int[]{R.id.linked_apps, R.id.includeAccountNameItem});
        group.setVisibility(View.GONE);
        protocols = getResources().getStringArray(R.array.array_http_protocol);

        final String uid = getIntent().getStringExtra("accountUId");
        // Thrown without being caught here; the loaded account arrives through showAccount.
        if (uid == null) throw new IllegalStateException("accountUId can not be empty!");
        addDisposable(DataCenter.getLoginAccountDao().findByUidAsync(uid)
                .subscribe(this::showAccount, new ErrorConsumer3()));
    }
}
