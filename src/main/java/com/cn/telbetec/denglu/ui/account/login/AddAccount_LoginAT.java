/*
 * Collects a new login account from a form and stores it. initView may prefill the website, the
 * name and one linked app from the "website", "webTitle" and "account_template" extras. The
 * account created in the constructor gathers link choices and, on save, the validated field
 * values. submitAccount inserts it unless an equal account already exists, then broadcasts the
 * addition and returns it under "new_account".
 */
package com.cn.telbetec.denglu.ui.account.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;

import com.cn.zenlenix.app.BaseActivity2;
import com.cn.zenlenix.widget.ToolbarHelper;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.entity.LoginAccount;
import com.cn.telbetec.denglu.entity.LoginLinkApp;
import com.cn.telbetec.denglu.entity.LoginTemplate;
import com.cn.telbetec.denglu.entity.UserEntity;
import com.cn.telbetec.denglu.ui.global.GeneratePassActivity;
import com.cn.telbetec.denglu.ui.main.IRefreshReceiver;
import com.cn.telbetec.denglu.widget.HttpSpinnerHelper;
import com.cn.telbetec.denglu.widget.IconEditText;

import app.database2.DataCenter;
import app.database2.LoginAccountDao;
import dialog.DialogUtils;
import helper.LinkAppFormatter;
import app.util.CollectionUtils;
import app.util.DensityUtils;
import app.util.KeyboardUtils;
import app.util.ToastUtils;
import ui.EditTextUtil;

import java.util.ArrayList;

@Deprecated
public class AddAccount_LoginAT extends BaseActivity2 {
    private AppCompatSpinner labelSpinner;
    private AppCompatSpinner protocolSpinner;
    private EditText siteNameEdit;
    private EditText userNameEdit;
    private EditText passwordEdit;
    private IconEditText websiteEdit;
    private EditText remarkEdit;
    private EditText linkAppsEdit;

    private String[] protocols;

    /**
     * Exists from construction so templates and link-app results can fill linkApps before any
     * save; this same instance is filled and returned.
     */
    private LoginAccount account;

    public AddAccount_LoginAT() {
        account = new LoginAccount();
    }

    /**
     * 保存账号
     */
    private void saveAccount() {
        // Every field except the website is trimmed, and the website is read through getTextString
        // instead. A password shorter than three characters after trimming is refused: "  ab "
        // becomes "ab", length 2, and shows the error toast.
        KeyboardUtils.hideSoftInputForActivity(this);

        final int labelIndex = labelSpinner.getSelectedItemPosition();
        final int protocolIndex = protocolSpinner.getSelectedItemPosition();
        final String accName = siteNameEdit.getText().toString().trim();
        final String userName = userNameEdit.getText().toString().trim();
        final String pass = passwordEdit.getText().toString().trim();
        final String website = websiteEdit.getTextString();
        final String remark = remarkEdit.getText().toString().trim();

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

        // protocols and the protocol spinner share one array resource, so the selected position
        // picks the matching scheme. An empty normalized website requires confirmation before
        // submitAccount runs.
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

    private void fillFromUrl(String url) {
        if (!url.contains("://")) {
            return;
        }
        String[] urlSplit = url.split("://", -1);
        if (urlSplit[0].equals("http")) {
            protocolSpinner.setSelection(1);
        } else if (urlSplit[0].equals("https")) {
            protocolSpinner.setSelection(0);
        } else {
            ToastUtils.show(R.string.msg_if_you_want_show_author_please_use_http_or_https);
        }
        websiteEdit.setText(urlSplit[1]);
    }

    private void onNoWebsiteConfirmed(DialogInterface dialog, int witch) {
        submitAccount();
    }

    private void openLinkApps(View view) {
        LinkAppActivity.start(this, account.linkApps);
    }

    /**
     * Leaves without saving, dropping the typed values.
     */
    private void onExitConfirmed(DialogInterface dialog, int witch) {
        dialog.dismiss();
        AddAccount_LoginAT.this.finish();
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

    /**
     * Sends the toolbar arrow through onBackPressed so it also asks for confirmation.
     */
    private void onNavigationClick(View view) {
        onBackPressed();
    }

    private void submitAccount() {
        //保存
        final int result = DataCenter.getLoginAccountDao().exists(account) ? -1
                : DataCenter.getLoginAccountDao().insertNew(account) ? 1 : -2;
        // result is -1 when an equal account already exists, in which case insert is not tried. It
        // is 1 when insertNew succeeds, and -2 when insertNew returns false, which is reported as
        // the save limit.
        if (result == 1) {
            IRefreshReceiver.sendAddBroadcast(AddAccount_LoginAT.this, 0);
            Intent intent = new Intent();
            intent.putExtra("new_account", account);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (result == -1) {
            ToastUtils.show(R.string.msg_account_already_exists);
        } else if (result == -2) {
            ToastUtils.show(R.string.msg_number_of_saves_exceeds_the_limit);
        }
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
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 111) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<LoginLinkApp> linkApps = data.getParcelableArrayListExtra("linkedApps");
                if (!CollectionUtils.isEmpty(linkApps)) {
                    account.linkApps = linkApps;
                    siteNameEdit.setText(linkApps.get(0).name);
                    linkAppsEdit.setText(LinkAppFormatter.joinNames(account.linkApps));
                }
            } else if (resultCode == 274) {
                account.linkApps = null;
                linkAppsEdit.setText(R.string.label_not_linked);
            }
        }
    }

    @Override
    public void onBackPressed() {
        KeyboardUtils.hideSoftInputForActivity(this);
        DialogUtils.showConfirm(this, R.string.msg_exit_save_account, this::onExitConfirmed);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_account_login;
    }

    @Override
    public void initView(Bundle bundle) {
        // Prefill runs in order: website, then webTitle, then the template, so a template's
        // website and account name replace the earlier values.
        toolbarHelper.setTitle(getString(R.string.title_input_account));
        View appbar = toolbarHelper.getToolbar();
        appbar.setElevation(DensityUtils.dp2px(getApplicationContext(), 1.0F));

        // labelSpinner is bound to the view with id protocolSpinner2.
        labelSpinner = findView(R.id.protocolSpinner2);
        protocolSpinner = findView(R.id.protocolSpinner);

        //选择器的适配器
        HttpSpinnerHelper.bind(this, labelSpinner, R.array.array_login_and_pass_label);
        HttpSpinnerHelper.bind(this, protocolSpinner, R.array.array_http_protocol);

        siteNameEdit = findView(R.id.accountNameEdit);
        userNameEdit = findView(R.id.userNameEdit);
        passwordEdit = findView(R.id.passwordEdit);
        websiteEdit = findView(R.id.websiteEdit);
        remarkEdit = findView(R.id.remarkEdit);
        linkAppsEdit = findView(R.id.linked_apps_edit);
        // The link field is read-only text; a click opens LinkAppActivity through the listener set
        // at the end of this method.
        EditTextUtil.setEditable(false, linkAppsEdit);
        linkAppsEdit.setText(R.string.label_not_linked);
        protocols = getResources().getStringArray(R.array.array_http_protocol);

        // 填充初始website
        final String website = getIntent().getStringExtra("website");
        // 填充网页标题作为账号名称
        final String webTitle = getIntent().getStringExtra("webTitle");
        if (!TextUtils.isEmpty(website)) {
            fillFromUrl(website);
        }
        if (!TextUtils.isEmpty(webTitle)) {
            siteNameEdit.setText(webTitle);
            siteNameEdit.setSelection(siteNameEdit.getText().length());
        }
        LoginTemplate loginTemplate = getIntent().getParcelableExtra("account_template");
        if (loginTemplate != null) {
            fillFromUrl(loginTemplate.website);
            if (!TextUtils.isEmpty(loginTemplate.packageName)) {
                // A template with a package name yields exactly one link entry, named after the
                // template's account name.
                account.linkApps = new ArrayList<>();
                LoginLinkApp item = new LoginLinkApp();
                item.name = loginTemplate.accountName;
                item.packageName = loginTemplate.packageName;
                account.linkApps.add(item);
                linkAppsEdit.setText(loginTemplate.accountName);
            }
            labelSpinner.setSelection(loginTemplate.labelIndex);
            siteNameEdit.setText(loginTemplate.accountName);
            siteNameEdit.setSelection(siteNameEdit.getText().length());
        }

        linkAppsEdit.setOnClickListener(this::openLinkApps);
    }
}
