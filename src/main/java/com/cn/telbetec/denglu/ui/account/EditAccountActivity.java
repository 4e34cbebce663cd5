/*
 * Edits an existing account passed in through the "account" intent extra. initData fills the form,
 * splitting the stored web site into a protocol spinner choice and the remaining text. saveAccount
 * validates the fields, writes them back into the same entity with the chosen protocol prepended,
 * and stores it. On success it records a change, returns the edited entity as the result, sends a
 * refresh broadcast and closes. Back asks for confirmation before leaving without saving.
 */
package com.cn.telbetec.denglu.ui.account;

import app.util.KeyboardUtils;
import app.database2.DataCenter;
import android.content.Intent;
import android.os.Bundle;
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
import com.cn.telbetec.denglu.data.db.CacheDbInitializer;
import app.database.DbUtils;
import com.cn.telbetec.denglu.data.db.MainDBManager;
import com.cn.telbetec.denglu.entity.AccountEntity;
import com.cn.telbetec.denglu.entity.UserEntity;
import com.cn.telbetec.denglu.ui.global.GeneratePassActivity;
import com.cn.telbetec.denglu.ui.main.AccountsReceiver;
import app.util.WindowUtils;
import com.cn.telbetec.denglu.widget.IconEditText;
import com.cn.telbetec.denglu.widget.HttpSpinnerHelper;

public class EditAccountActivity extends BaseActivity {
    private AppCompatSpinner labelSpinner;
    private AppCompatSpinner protocolSpinner;
    private EditText accountNameEdit;
    private EditText userNameEdit;
    private EditText passwordEdit;
    private EditText websiteEdit;
    private EditText remarkEdit;
    private AccountEntity account;
    /**
     * Protocol prefixes from R.array.protocols. The protocol spinner is bound to the same array,
     * so a spinner position indexes this array directly.
     */
    private String[] protocols;

    /**
     * Account name, user name and web site must be non-empty after trimming, but password and
     * remark may be empty. The first failing check shows a toast and returns without touching the
     * entity.
     */
    private void saveAccount() {
        KeyboardUtils.hideSoftInputForActivity(this);
        int labelIndex = labelSpinner.getSelectedItemPosition();
        int protocolIndex = protocolSpinner.getSelectedItemPosition();
        String accName = accountNameEdit.getText().toString().trim();
        String userName = userNameEdit.getText().toString().trim();
        String passWord = passwordEdit.getText().toString().trim();
        String webSite = websiteEdit.getText().toString().trim();
        String remark = remarkEdit.getText().toString().trim();
        // A new identifier is generated on every call but used only when the entity has none, so
        // an existing identifier is kept.
        String identifier = DbUtils.generateUuid();

        if (accName.length() == 0) {
            ToastUtils.show(R.string.error_empty_content);
            return;
        }

        if (userName.length() == 0) {
            ToastUtils.show(R.string.error_empty_username);
            return;
        }

        if (webSite.length() == 0) {
            ToastUtils.show(R.string.error_empty_website);
            return;
        }

        if (account == null) {
            account = new AccountEntity();
        }

        UserEntity user = DataCenter.getUser();
        // The owner is reset to the signed-in user's rowId on every save.
        account.setUserId(user.rowId);
        account.setLabelIndex(labelIndex);
        account.setAccountName(accName);
        account.setUserName(userName);
        account.setPassword(passWord);
        // showWebSite later splits on "://" and maps https to position 0 and http to position 1.
        // This prefix must therefore fit that split for a saved site to restore the same spinner
        // choice.
        String newWebSite = protocols[protocolIndex] + webSite;
        account.setWebSite(newWebSite);
        account.setRemark(remark);
        if (account.getIdentifier() == null) {
            account.setIdentifier(identifier);
        }

        // updateAccount reports success as a boolean. On false the screen stays open with a toast,
        // so the user can retry.
        boolean success = MainDBManager.getInstance().updateAccount(account);
        if (success) {
            CacheDbInitializer.getInstance().addChange(3,
                    account.getIdentifier(), account.getAccountName(), account.getUserName());
            Intent intent = new Intent();
            // The edited entity goes back to the caller under "account_edit" with RESULT_OK. A
            // refresh broadcast with code 5 is sent before the activity finishes.
            intent.putExtra("account_edit", account);
            setResult(RESULT_OK, intent);
            AccountsReceiver.sendRefreshBroadcast(this, 5);
            finish();
        } else {
            ToastUtils.show(R.string.toast_change_failed);
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        WindowUtils.applyAutoResize(this);
        Toolbar toolbar = (Toolbar) findView(R.id.toolbar);
        SystemUiUtils.fitToolbar(this, toolbar);
        setupToolbar(toolbar);
        // The account extra is required, because showWebSite and the setters below dereference it
        // without a null check.
        account = getIntent().getParcelableExtra("account");
        labelSpinner = (AppCompatSpinner) findView(R.id.s_label);
        protocolSpinner = (AppCompatSpinner) findView(R.id.s_proto);
        HttpSpinnerHelper.bind(this, labelSpinner, R.array.account_labels);
        HttpSpinnerHelper.bind(this, protocolSpinner, R.array.protocols);

        accountNameEdit = (EditText) findView(R.id.et_accountName);
        userNameEdit = (EditText) findView(R.id.et_userName);
        passwordEdit = (EditText) findView(R.id.et_password);
        websiteEdit = (EditText) findView(R.id.et_website);
        remarkEdit = (EditText) findView(R.id.et_remark);
        IconEditText.applyPaddingWorkaround(DensityUtils.dp2px(this, 10),
                accountNameEdit, passwordEdit, remarkEdit, userNameEdit, websiteEdit);

        protocols = getResources().getStringArray(R.array.protocols);
        setTitle(R.string.title_edit_account);
        // Runs after protocols is loaded and the protocol spinner is bound, since it sets that
        // spinner's selection.
        showWebSite(account.getWebSite());
        labelSpinner.setSelection(account.getLabelIndex());
        accountNameEdit.setText(account.getAccountName());
        // Places the cursor at the end of the prefilled name.
        accountNameEdit.setSelection(accountNameEdit.getText().length());
        userNameEdit.setText(account.getUserName());
        passwordEdit.setText(account.getPassword());
        remarkEdit.setText(account.getRemark());
    }

    @Override
    public void onBackPressed() {
        KeyboardUtils.hideSoftInputForActivity(this);
        // Leaving always asks for confirmation, even when nothing changed. The dialog is dismissed
        // before the activity finishes.
        DialogUtils.showConfirm(this, R.string.exit_content, (dialog, which) -> {
            dialog.dismiss();
            finish();
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_save, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private void showWebSite(String website) {
        String[] split = website.split("://", 2);
        if (split[0].equals("http")) {
            protocolSpinner.setSelection(1);
        } else if (split[0].equals("https")) {
            protocolSpinner.setSelection(0);
        } else {
            ToastUtils.show(R.string.toast_site_format_err);
        }
        websiteEdit.setText(split.length > 1 ? split[1] : website);
    }

    @Override
    public boolean handleMenuItem(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_save) {
            saveAccount();
            return true;
        }
        // Opens the password generator screen. Other menu ids fall through to the base class.
        if (id == R.id.menu_generate) {
            GeneratePassActivity.start(EditAccountActivity.this);
            return true;
        }
        return super.handleMenuItem(item);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_account;
    }

    @Override
    public int getStatusBarColor() {
        return 2;
    }
}
