/*
 * A screen for creating a new login entry. initViews binds the form and can prefill it from the
 * "website" and "webTitle" extras and from a LoginTemplate extra. saveAccount validates the
 * inputs, copies them into the shared account field and hands it to saveAndFinish, which inserts
 * it and returns it to the caller. The account object lives for the whole screen, so linked apps
 * chosen in LinkAppActivity and delivered through onActivityResult are kept until saving. The
 * screen closes through finish after a confirmed back press or a successful insert.
 */
package com.cn.telbetec.denglu.ui.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;

import com.cn.zenlenix.app.BaseActivity2;
import com.cn.zenlenix.app.ViewUtils;
import com.cn.zenlenix.dialog.DialogBuilder;
import app.util.CollectionUtils;
import app.util.DensityUtils;
import app.util.KeyboardUtils;
import app.util.ToastUtils;
import com.cn.zenlenix.widget.TitleBar;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.data.db.repository.DataRepository;
import com.cn.telbetec.denglu.entity.LoginAccount;
import com.cn.telbetec.denglu.entity.LoginLinkApp;
import com.cn.telbetec.denglu.entity.LoginTemplate;
import com.cn.telbetec.denglu.entity.UserEntity;
import com.cn.telbetec.denglu.ui.global.GeneratePassActivity;
import com.cn.telbetec.denglu.ui.main.IRefreshReceiver;
import com.cn.telbetec.denglu.util.LinkAppUtils;
import com.cn.telbetec.denglu.widget.IconEditText;
import com.cn.telbetec.denglu.widget.HttpSpinnerHelper;

import java.util.ArrayList;

public class AddAccount_LoginAT extends BaseActivity2 {
    private AppCompatSpinner labelSpinner;
    private EditText titleInput;
    private EditText usernameInput;
    private EditText passwordInput;
    private AppCompatSpinner schemeSpinner;
    private IconEditText websiteInput;
    private EditText remarkInput;
    private EditText linkAppsView;

    /**
     * Created up front and filled in place: initViews or onActivityResult may set its linkApps
     * before saveAccount fills the remaining fields.
     */
    private LoginAccount account = new LoginAccount();
    /**
     * Filled in initViews from the same array resource passed to HttpSpinnerHelper.bind for
     * schemeSpinner, so a spinner position indexes the matching prefix here.
     */
    private String[] schemeNames;

    private void saveAccount() {
        KeyboardUtils.hideSoftInput(this);

        final int label = labelSpinner.getSelectedItemPosition();
        final int scheme = schemeSpinner.getSelectedItemPosition();
        final String titleStr = titleInput.getText().toString().trim();
        final String usernameStr = usernameInput.getText().toString().trim();
        final String passStr = passwordInput.getText().toString().trim();
        final String website = websiteInput.getTextString();
        final String remarkStr = remarkInput.getText().toString().trim();

        // Checks run in the order title, username, password; the first failure shows its message
        // and returns without touching account.
        if (titleStr.length() == 0) {
            ToastUtils.show(2131886772);
            return;
        }
        if (usernameStr.length() == 0) {
            ToastUtils.show(2131886794);
            return;
        }
        // The length is measured after trimming, so "  ab " becomes "ab" (2 characters) and is
        // rejected, while "abc" passes.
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

        // The chosen scheme entry is prefixed to the typed host; an empty field clears any website
        // on the account.
        if (!TextUtils.isEmpty(website)) {
            account.setWebsite(schemeNames[scheme] + website);
        } else {
            account.website = null;
        }
        account.setRemark(remarkStr);

        // Without a website the user has to confirm before saving
        if (TextUtils.isEmpty(website)) {
            // In this branch saveAndFinish runs only from the dialog's click listener, so leaving
            // the dialog without that click keeps the form open and unsaved.
            final DialogBuilder builder = DialogBuilder.create(this, (dialog, which) -> saveAndFinish());
            builder.setMessage(2131886796);
            builder.show();
        } else {
            saveAndFinish();
        }
    }

    private void applyWebsite(String website) {
        if (!website.contains("://")) {
            return;
        }
        final String[] split = website.split("://", -1);
        if (TextUtils.equals(split[0], "http")) {
            schemeSpinner.setSelection(1);
        } else if (TextUtils.equals(split[0], "https")) {
            schemeSpinner.setSelection(0);
        } else {
            ToastUtils.show(2131886789);
        }
        // With nothing after "://", split keeps the empty trailing part, so split[1] is empty.
        websiteInput.setText(split[1]);
    }

    private void saveAndFinish() {
        // Any result other than 1, -1 or -2 shows nothing and keeps the screen open.
        final int result = DataRepository.getLoginRepository().insert(account);
        if (result == 1) {
            IRefreshReceiver.notifyAdded(this, 0);
            final Intent intent = new Intent();
            // The saved account goes back under "new_account" for a caller that started this
            // screen for a result.
            intent.putExtra("new_account", account);
            setResult(RESULT_OK, intent);
            finish();
        } else if (result == -1) {
            ToastUtils.show(2131886775);
        } else if (result == -2) {
            ToastUtils.show(2131887061);
        }
    }

    /**
     * Uses startActivity, so a context that starts the screen this way receives no activity
     * result; either extra may be null, and initViews then skips it.
     */
    public static void start(Context context, String title, String website) {
        final Intent intent = new Intent(context, AddAccount_LoginAT.class);
        intent.putExtra("webTitle", title);
        intent.putExtra("website", website);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return 2131492898;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        final String hint = getString(2131886210);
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
        linkAppsView = findView(R.id.linkAppsView);

        ViewUtils.setEditable(false, linkAppsView);
        linkAppsView.setText(2131886832);
        schemeNames = getResources().getStringArray(2130903052);

        final String website = getIntent().getStringExtra("website");
        final String webTitle = getIntent().getStringExtra("webTitle");
        // Order matters: the template block runs after the extras, so a template's accountName
        // replaces webTitle and its website replaces the extra's website.
        if (!TextUtils.isEmpty(website)) {
            applyWebsite(website);
        }
        if (!TextUtils.isEmpty(webTitle)) {
            titleInput.setText(webTitle);
            // Puts the cursor after the prefilled title.
            titleInput.setSelection(titleInput.getText().length());
        }

        final LoginTemplate accountTemplate = getIntent().getParcelableExtra("account_template");
        if (accountTemplate != null) {
            applyWebsite(accountTemplate.website);
            // A template with a package name becomes a single linked app on the pending account,
            // named after the template.
            if (!TextUtils.isEmpty(accountTemplate.packageName)) {
                final ArrayList<LoginLinkApp> loginLinkApps = new ArrayList<>();
                final LoginLinkApp app = new LoginLinkApp();
                app.name = accountTemplate.accountName;
                app.packageName = accountTemplate.packageName;
                loginLinkApps.add(app);
                account.linkApps = loginLinkApps;

                linkAppsView.setText(accountTemplate.accountName);
            }
            labelSpinner.setSelection(accountTemplate.labelIndex);
            titleInput.setText(accountTemplate.accountName);
            titleInput.setSelection(titleInput.getText().length());
        }

        // The current list is passed in so LinkAppActivity starts from it; its answer is read in
        // onActivityResult.
        linkAppsView.setOnClickListener(v -> LinkAppActivity.start(this, account.linkApps));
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 111 is handled. An OK result with a non-empty list replaces the linked
        // apps, while an OK result with an empty or missing list changes nothing.
        if (requestCode == 111) {
            if (resultCode == RESULT_OK && data != null) {
                final ArrayList<LoginLinkApp> loginLinkApps = data.getParcelableArrayListExtra("linkedApps");
                if (!CollectionUtils.isEmpty(loginLinkApps)) {
                    account.linkApps = loginLinkApps;
                    linkAppsView.setText(LinkAppUtils.joinNames(loginLinkApps));
                }
            } else if (resultCode == 274) {
                // linked apps were removed
                account.linkApps = null;
                linkAppsView.setText(2131886832);
            }
        }
    }

    /**
     * super is not called, so back closes the screen only after the user accepts the confirm
     * dialog.
     */
    @Override
    public void onBackPressed() {
        KeyboardUtils.hideSoftInput(this);
        DialogBuilder.showConfirm(this, 2131886865, (dialog, which) -> {
            dialog.dismiss();
            finish();
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
