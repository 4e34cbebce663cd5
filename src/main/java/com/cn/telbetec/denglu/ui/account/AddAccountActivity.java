/*
 * Form that creates one account entry. It can be prefilled from "webSite" and "webTitle" extras or
 * from an "account_template" Parcelable. saveAccount checks that the name, user name and website
 * are not empty (the password may be empty). It then fills an AccountEntity with the current
 * user's rowId, a fresh UUID identifier and the selected protocol prefix in front of the site, and
 * inserts it through MainDBManager.addAccount. On success it broadcasts a refresh and returns the
 * entity as "new_account". Back presses ask for confirmation before leaving.
 */
package com.cn.telbetec.denglu.ui.account;

import app.database2.DataCenter;
import app.util.KeyboardUtils;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;

import dialog.DialogUtils;
import com.cn.zenlenix.ui.BaseActivity;
import com.cn.zenlenix.utils.ActivityStack;
import app.util.DensityUtils;
import com.cn.zenlenix.utils.SystemUiUtils;
import app.util.ToastUtils;
import com.cn.telbetec.denglu.R;
import app.database.DbUtils;
import com.cn.telbetec.denglu.data.db.MainDBManager;
import com.cn.telbetec.denglu.entity.AccountEntity;
import com.cn.telbetec.denglu.entity.AccountTemplate;
import com.cn.telbetec.denglu.entity.UserEntity;
import com.cn.telbetec.denglu.ui.global.GeneratePassActivity;
import com.cn.telbetec.denglu.ui.main.AccountsReceiver;
import app.util.WindowUtils;
import com.cn.telbetec.denglu.widget.HttpSpinnerHelper;
import com.cn.telbetec.denglu.widget.IconEditText;

/**
 * 添加账号，生成密码
 */
public class AddAccountActivity extends BaseActivity {

    private AppCompatSpinner labelSpinner, protocolSpinner;
    private EditText nameEdit, userNameEdit, passwordEdit, websiteEdit, remarkEdit;
    /**
     * Created on the first save attempt and reused by later attempts after a failed insert.
     */
    private AccountEntity account;//代表一条账户信息
    /**
     * Indexed by the protocol spinner position, which is bound to the same R.array.protocol_array.
     */
    private String[] protocols;

    /**
     * Either extra may be null or empty; initData skips the ones that are.
     */
    public static void start(Context context, String webTitle, String webSite) {
        final Intent intent = new Intent(context, AddAccountActivity.class);
        intent.putExtra("webTitle", webTitle);
        intent.putExtra("webSite", webSite);
        context.startActivity(intent);
    }

    /**
     * The keyboard is hidden before validating, so error toasts are not covered by it.
     */
    private void saveAccount() {
        KeyboardUtils.hideSoftInputForActivity(this);
        final int selectLabelIndex = labelSpinner.getSelectedItemPosition();
        final int selectProtocolIndex = protocolSpinner.getSelectedItemPosition();
        final String accountName = nameEdit.getText().toString().trim();
        final String accountUserName = userNameEdit.getText().toString().trim();
        final String accountPassword = passwordEdit.getText().toString().trim();
        final String accountWebsite = websiteEdit.getText().toString().trim();
        final String accountRemark = remarkEdit.getText().toString().trim();
        // Generated before validation, so every attempt, even a rejected one, gets a new UUID. A
        // retry after a -1 or -2 result reuses the entity but with a new identifier.
        final String identifier = DbUtils.generateUuid();
        // Checks run in the order name, user name, website, and only the first failure is shown.
        if (accountName.length() == 0) {
            ToastUtils.showError(R.string.fa02h29);
            return;
        }
        if (accountUserName.length() == 0) {
            ToastUtils.showError(R.string.fa02h07);
            return;
        }
        if (accountWebsite.length() == 0) {
            ToastUtils.showError(R.string.fa02h06);
            return;
        }

        if (account == null) {
            account = new AccountEntity();
        }
        // Links the entry to the signed-in user through its rowId.
        final UserEntity userEntity = DataCenter.getUser();
        account.setUserId(userEntity.rowId);
        account.setLabelIndex(selectLabelIndex);
        account.setAccountName(accountName);
        account.setUserName(accountUserName);
        account.setPassword(accountPassword);
        account.setWebSite(protocols[selectProtocolIndex] + accountWebsite);
        account.setRemark(accountRemark);
        account.setIdentifier(identifier);
        final int result = MainDBManager.getInstance().addAccount(account);
        // 1 means inserted, and -1 and -2 show different errors. Any other value shows nothing and
        // keeps the form open.
        if (result == 1) {
            // 添加成功
            AccountsReceiver.sendRefreshBroadcast(this, 3);
            final Intent intent = new Intent();
            intent.putExtra("new_account", account);
            // Callers started for a result get the saved entity under "new_account".
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (result == -1) {
            ToastUtils.showError(R.string.fa02h16);
        } else if (result == -2) {
            ToastUtils.showError(R.string.fa02h26);
        }
    }

    /**
     * super is not called, so the screen closes only when the user confirms.
     */
    @Override
    public void onBackPressed() {
        KeyboardUtils.hideSoftInputForActivity(this);
        DialogUtils.showConfirm(this, R.string.fa02h01, (dialog, which) -> {
            dialog.dismiss();
            finish();
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_save, menu);
        return true;
    }

    @Override
    public boolean handleMenuItem(MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.add_save) {
            saveAccount();
            return true;
        } else if (id == R.id.password_gen) {
            GeneratePassActivity.start(this);
            return true;
        }
        return super.handleMenuItem(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_account;
    }

    @Override
    public int getStatusBarColor() {
        return 2;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        WindowUtils.applyAutoResize(this);
        final Toolbar toolbar = findView(R.id.toolbar);
        SystemUiUtils.fitToolbar(this, toolbar);
        setupToolbar(toolbar);
        setTitle(R.string.fa02h00);
        labelSpinner = findView(R.id.spinner_label);
        protocolSpinner = findView(R.id.spinner_protocol);
        // The label spinner positions become AccountEntity label indexes, the same indexes
        // AccountDetailActivity uses to look up R.array.label_array.
        HttpSpinnerHelper.bind(this, labelSpinner, R.array.label_array);
        HttpSpinnerHelper.bind(this, protocolSpinner, R.array.protocol_array);
        nameEdit = findView(R.id.edit_name);
        userNameEdit = findView(R.id.edit_userName);
        passwordEdit = findView(R.id.edit_password);
        websiteEdit = findView(R.id.edit_website);
        remarkEdit = findView(R.id.edit_remark);
        // Applies 10dp, converted to pixels, as padding to all five edit fields.
        IconEditText.applyPaddingWorkaround(DensityUtils.dp2px(this, 10.0F), nameEdit, passwordEdit, remarkEdit, userNameEdit, websiteEdit);
        // Must be loaded before any save, because saveAccount indexes it.
        protocols = getResources().getStringArray(R.array.protocol_array);
        final String webSite = getIntent().getStringExtra("webSite");
        final String webTitle = getIntent().getStringExtra("webTitle");
        AccountTemplate template = getIntent().getParcelableExtra("account_template");

        // Order matters: a template is applied last, so its website and name override the
        // "webSite" and "webTitle" extras, and it also sets the label.
        if (!TextUtils.isEmpty(webSite)) {
            fillFromUrl(webSite);
        }
        if (!TextUtils.isEmpty(webTitle)) {
            nameEdit.setText(webTitle);
            // Puts the cursor at the end of the prefilled name.
            nameEdit.setSelection(nameEdit.getText().length());
        }
        if (template != null) {
            fillFromUrl(template.getWebSite());
            labelSpinner.setSelection(template.getLabelIndex());
            nameEdit.setText(template.getAccountName());
            nameEdit.setSelection(nameEdit.getText().length());
        }
    }

    private void fillFromUrl(String webSite) {
        if (!webSite.contains("://")) {
            return;
        }
        final String[] protocolAndSite = webSite.split("://", -1);
        if (protocolAndSite[0].equals("http")) {
            protocolSpinner.setSelection(1);
        } else if (protocolAndSite[0].equals("https")) {
            protocolSpinner.setSelection(0);
        } else {
            ToastUtils.showError(R.string.fa02h27);
        }
        // Only the text between the first and second "://" is used; anything after a second "://"
        // is dropped.
        websiteEdit.setText(protocolAndSite[1]);
    }
}
