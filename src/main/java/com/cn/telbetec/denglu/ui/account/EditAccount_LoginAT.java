/*
 * A screen for editing an existing login entry, found by the "accountUId" extra. initViews loads
 * it through a repository query, and showAccount stores it in the account field and fills the
 * form. saveAccount validates the form, writes the values back into that same object and calls
 * saveAndFinish to update it. It uses the add screen's layout with the linked-apps row hidden, and
 * saveAccount relies on the query having set account first.
 */
package com.cn.telbetec.denglu.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.constraintlayout.widget.Group;

import com.cn.zenlenix.app.BaseActivity2;
import com.cn.zenlenix.dialog.DialogBuilder;
import app.util.DensityUtils;
import app.util.KeyboardUtils;
import app.util.ToastUtils;
import com.cn.zenlenix.widget.TitleBar;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.common.DefaultErrorConsumer;
import com.cn.telbetec.denglu.data.db.repository.DataRepository;
import com.cn.telbetec.denglu.entity.LoginAccount;
import com.cn.telbetec.denglu.entity.UserEntity;
import com.cn.telbetec.denglu.ui.global.GeneratePassActivity;
import com.cn.telbetec.denglu.ui.main.IRefreshReceiver;
import com.cn.telbetec.denglu.widget.HttpSpinnerHelper;

public class EditAccount_LoginAT extends BaseActivity2 {
    private AppCompatSpinner labelSpinner;
    private EditText titleInput;
    private EditText usernameInput;
    private EditText passwordInput;
    private AppCompatSpinner schemeSpinner;
    private EditText websiteInput;
    private EditText remarkInput;
    /**
     * Set only by showAccount when the query delivers; saveAccount mutates this same instance
     * before updating it.
     */
    private LoginAccount account;

    private String[] schemeNames;

    private void saveAccount() {
        KeyboardUtils.hideSoftInput(this);

        final int label = labelSpinner.getSelectedItemPosition();
        final int spinner = schemeSpinner.getSelectedItemPosition();
        final String titleStr = titleInput.getText().toString().trim();
        final String usernameStr = usernameInput.getText().toString().trim();
        final String passStr = passwordInput.getText().toString().trim();
        final String website = websiteInput.getText().toString().trim();
        final String remarkStr = remarkInput.getText().toString().trim();

        if (titleStr.length() == 0) {
            ToastUtils.show(2131886772);
            return;
        }
        if (usernameStr.length() == 0) {
            ToastUtils.show(2131886794);
            return;
        }
        // Same rule as the add screen: a trimmed password shorter than 3 characters is rejected.
        if (passStr.length() < 3) {
            ToastUtils.show(2131886795);
            return;
        }
        final UserEntity userEntity = DataRepository.getCurrentUser();
        account.setUserId(userEntity.rowId);
        account.setLabelIndex(label);
        account.setAccountName(titleStr);
        account.setUsername(usernameStr);
        account.setPassword(passStr);

        // A website field holding just "https" is stored as null. The confirm below checks only
        // for an empty field, so that case saves without asking. Example: "example.com" with the
        // spinner on position 0 stores schemeNames[0] + "example.com".
        if (!TextUtils.isEmpty(website) && !TextUtils.equals(website, "https")) {
            account.setWebsite(schemeNames[spinner] + website);
        } else {
            account.website = null;
        }
        account.setRemark(remarkStr);

        // Without a website the user has to confirm before saving
        if (TextUtils.isEmpty(website)) {
            final DialogBuilder builder = DialogBuilder.create(this, (dialog, which) -> saveAndFinish());
            builder.setMessage(2131886796);
            builder.show();
        } else {
            saveAndFinish();
        }
    }

    private void applyWebsite(String website) {
        if (!TextUtils.isEmpty(website)) {
            try {
                if (website.startsWith("https://") || website.startsWith("http://")) {
                    final String[] split = website.split("://", 2);
                    if (TextUtils.equals(split[0], "http")) {
                        schemeSpinner.setSelection(1);
                    } else if (TextUtils.equals(split[0], "https")) {
                        schemeSpinner.setSelection(0);
                    }
                    if (split.length > 1) {
                        websiteInput.setText(split[1]);
                    }
                } else {
                    schemeSpinner.setSelection(1);
                    websiteInput.setText(website);
                }
            } catch (Exception e) {
                // Any exception while filling is reported with a message, and showAccount then
                // continues with the remaining fields.
                e.printStackTrace();
                ToastUtils.show(2131886789);
            }
        }
    }

    private void saveAndFinish() {
        // update returns a boolean; false shows a message and keeps the form open for another try.
        final boolean result = DataRepository.getLoginRepository().update(account);
        if (result) {
            final Intent intent = new Intent();
            // The caller that used start gets the edited account under "account_edit" for request
            // code 222.
            intent.putExtra("account_edit", account);
            setResult(RESULT_OK, intent);
            IRefreshReceiver.notifyUpdated(this, 0);
            finish();
        } else {
            ToastUtils.show(2131886779);
        }
    }

    private void showAccount(LoginAccount loginAccount) {
        account = loginAccount;

        // The website is applied before the label and text fields, which are set straight from the
        // account.
        applyWebsite(account.website);
        labelSpinner.setSelection(account.getLabelIndex());

        titleInput.setText(account.getAccountName());
        titleInput.setSelection(titleInput.getText().length());
        usernameInput.setText(account.getUsername());
        passwordInput.setText(account.getPassword());
        remarkInput.setText(account.getRemark());
    }

    public static void start(Activity activity, String accountUId) {
        final Intent intent = new Intent(activity, EditAccount_LoginAT.class);
        intent.putExtra("accountUId", accountUId);
        activity.startActivityForResult(intent, 222);
    }

    @Override
    public int getLayoutId() {
        return 2131492898;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        final String hint = getString(2131886358);
        ToastUtil.setTitle(hint);
        ToastUtil.getToolbar().setElevation(DensityUtils.dp2px(getApplicationContext(), 1f));

        labelSpinner = findView(R.id.labelSpinner);
        schemeSpinner = findView(R.id.schemeSpinner);
        HttpSpinnerHelper.bind(this, labelSpinner, 2130903040);
        HttpSpinnerHelper.bind(this, schemeSpinner, 2130903052);

        titleInput = findView(R.id.titleInput);
        usernameInput = findView(R.id.usernameInput);
        passwordInput = findView(R.id.passwordInput);
        websiteInput = findView(R.id.websiteInput);
        remarkInput = findView(R.id.remarkInput);

        // The shared layout's linked-apps row is hidden for editing.
        final Group group = findView(R.id.linkAppsGroup);
        group.setReferencedIds(new int[]{R.id.linkAppsLabel, R.id.linkAppsLayout});
        group.setVisibility(View.GONE);
        schemeNames = getResources().getStringArray(2130903052);

        final String accountUId = getIntent().getStringExtra("accountUId");
        // A missing extra stops the screen with an exception; an empty string passes this check
        // and is queried as is.
        if (accountUId == null) {
            throw new IllegalStateException("accountUId can not be empty!");
        }
        // The form stays empty until the query emits, and errors go to DefaultErrorConsumer with
        // account left null.
        addDisposable(DataRepository.getLoginRepository().queryByUid(accountUId).subscribe(this::showAccount, new DefaultErrorConsumer()));
    }

    @Override
    protected TitleBar buildToolbar() {
        final TitleBar.Builder builder = new TitleBar.Builder();
        builder.setMenu(2131558403, item -> {
            final int itemId = item.getItemId();
            if (itemId == R.id.m_save) {
                saveAccount();
                return true;
            } else if (itemId == R.id.m_password) {
                GeneratePassActivity.start(this);
                return true;
            }
            return false;
        });
        builder.setNavigationOnClick(v -> onBackPressed());
        return builder.build();
    }

    @Override
    protected void configureWindow() {
        setWindowFlags(520);
        setLayoutFlags(16);
    }

    /**
     * Back closes only after the confirm dialog, which uses a different message id than the add
     * screen.
     */
    @Override
    public void onBackPressed() {
        KeyboardUtils.hideSoftInput(this);
        DialogBuilder.showConfirm(this, 2131886904, (dialog, which) -> {
            dialog.dismiss();
            finish();
        });
    }
}
