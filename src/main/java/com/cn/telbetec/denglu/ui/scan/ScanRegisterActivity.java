/*
 * Turns a scanned login request into a saved account. It prefills a form from the ScanDetail
 * passed in the intent and validates it. It then registers the account through ScanLoginApi for
 * the "open" scan type, or through PluginSource for "plugin" and "js". validateInput copies the
 * form into the shared loginAccount and contacts fields, which both submit paths then read, so it
 * must run first on every save. The plugin path then stores the account locally and reports the
 * outcome through the same 1, -1 and -2 codes the open path gets back; on success a refresh
 * broadcast is sent and the screen closes.
 */
package com.cn.telbetec.denglu.ui.scan;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;

import com.cn.zenlenix.app.BaseActivity2;
import com.cn.zenlenix.widget.DebouncedClickListener;
import com.cn.zenlenix.widget.ToolbarHelper;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.data.net.PluginSource;
import com.cn.telbetec.denglu.entity.LoginAccount;
import com.cn.telbetec.denglu.entity.ScanDetail;
import com.cn.telbetec.denglu.entity.UserEntity;
import com.cn.telbetec.denglu.ui.global.GeneratePassActivity;
import com.cn.telbetec.denglu.ui.main.IRefreshReceiver;
import com.cn.telbetec.denglu.util.PassUtils;
import com.cn.telbetec.denglu.util.PasswordGenerator;
import com.cn.telbetec.denglu.widget.HttpSpinnerHelper;
import com.google.android.material.textfield.TextInputLayout;

import dialog.DialogUtils;

import app.util.ToastUtils;
import app.util.KeyboardUtils;
import app.util.ValidateUtils;

import app.database2.DataCenter;

import app.api.ScanLoginApi;

import observer.ApiObserver;

public class ScanRegisterActivity extends BaseActivity2 {
    private EditText usernameInput;
    private EditText accountInput;
    private EditText passwordInput;
    private EditText phoneInput;
    private EditText emailInput;
    private TextInputLayout phoneLayout;
    private TextInputLayout emailLayout;
    private TextInputLayout usernameLayout;
    private Spinner groupSpinner;

    private ScanDetail scanDetail;
    private UserEntity userEntity;
    //复制传递到loginAccount中的内容
    private LoginAccount loginAccount = new LoginAccount();
    /**
     * Filled by validateInput as username, phone, email in that order; a slot holds the text
     * "NULL" when its field was hidden.
     */
    String[] contacts = new String[3];

    /**
     * ScanDetail travels as a Parcelable extra under the key "scanDetail", the same key initView
     * reads back.
     */
    public static void start(Context from, ScanDetail scanDetail) {
        Intent intent = new Intent(from, ScanRegisterActivity.class);
        intent.putExtra("scanDetail", scanDetail);
        from.startActivity(intent);
    }

    private void handleRegisterResult() {
        // Result codes: 1 means inserted, which refreshes the list and closes; -1 (duplicate) and
        // -2 (address too long) show an error and close; any other value leaves the screen open
        // with no message.
        final int id = DataCenter.getLoginAccountDao().insertIfAbsent(loginAccount);
        if (id == 1) {
            IRefreshReceiver.sendRefreshBroadcast(getApplicationContext(), 0);
            finish();
        } else if (id == -1) {
            ToastUtils.showError(R.string.duplicated_account);
            finish();
        } else if (id == -2) {
            ToastUtils.showError(R.string.address_too_long);
            finish();
        }
    }

    private boolean validateInput() {
        final String username = this.accountInput.getText().toString().trim();
        final String pass = this.passwordInput.getText().toString().trim();
        // Hidden fields become the text "NULL" instead of an empty string, so the checks below can
        // tell a field that was not asked for from one left blank.
        final String email = this.emailLayout.getVisibility() == View.VISIBLE ? this.emailInput.getText().toString().trim() : "NULL";
        final String phone = this.phoneLayout.getVisibility() == View.VISIBLE ? this.phoneInput.getText().toString().trim() : "NULL";
        final String userName = this.usernameLayout.getVisibility() == View.VISIBLE ? this.usernameInput.getText().toString().trim() : "NULL";
        if (TextUtils.isEmpty(username)) {
            ToastUtils.show(R.string.hint_enter_label);
            return false;
        } else if (pass.length() < 6) {
            ToastUtils.show(R.string.hint_password);
            return false;
        } else if (!email.equals("NULL") && !ValidateUtils.isEmail(email)) {
            ToastUtils.show(R.string.email_input_error);
            return false;
        } else if (!phone.equals("NULL") && !ValidateUtils.isChinaMobile(phone)) {
            ToastUtils.show(R.string.phone_error_china);
            return false;
        }
        //构造LoginAccount
        if (!userName.equals("NULL")) {
            loginAccount.setUserName(userName);
        } else if (!email.equals("NULL")) {
            loginAccount.setUserName(email);
        } else if (!phone.equals("NULL")) {
            loginAccount.setUserName(phone);
        } else {
            ToastUtils.show(R.string.login_hint);
            return false;
        }
        // The local username here is the account field's text and becomes the account name, while
        // the website comes from the scanned URL and the label index from the spinner position.
        loginAccount.setUserRowId(userEntity.rowId);
        loginAccount.setLabelIndex(groupSpinner.getSelectedItemPosition());
        loginAccount.setAccountName(username);
        loginAccount.setWebsite(scanDetail.getUrl());
        loginAccount.setPassword(pass);
        loginAccount.setRemark("");
        contacts[0] = userName;
        contacts[1] = phone;
        contacts[2] = email;
        KeyboardUtils.hideSoftInputForActivity(this);
        return true;
    }

    /**
     * 提交开放的第三方登录
     */
    private void submitOpenRegister() {
        //验证输入框的用户名是否输入
        if (!validateInput()) {
            return;
        }
        // The response carries codes 1, -1 and -2, handled like the local insert except that a
        // duplicate uses a plain toast and success also shows a saved message; other codes leave
        // the screen open.
        addDisposable(ScanLoginApi.getInstance().registerWithScan(scanDetail, loginAccount)
                .subscribeWith(new ApiObserver<Integer>(this, R.string.create_registering) {
                    @Override
                    public void onSuccess(@NonNull Integer id) {
                        if (id == 1) {
                            IRefreshReceiver.sendRefreshBroadcast(getApplicationContext(), 0);
                            ToastUtils.show(R.string.save_success);
                            finish();
                        } else if (id == -1) {
                            ToastUtils.show(R.string.duplicated_account);
                            finish();
                        } else if (id == -2) {
                            ToastUtils.showError(R.string.address_too_long);
                            finish();
                        }
                    }
                }));

    }

    /**
     * 提交插件方式的第三方登录
     */
    private void submitPluginRegister() {
        if (!validateInput()) {
            return;
        }
        final PluginSource pluginSource = PluginSource.getInstance();
        // Arguments are passed as username, password, email, phone, while contacts is indexed
        // username, phone, email, hence the swapped indices; username or email may be the "NULL"
        // text when hidden.
        addDisposable(pluginSource.addAccount(scanDetail, contacts[0], loginAccount.getPassword(), contacts[2], contacts[1])
                .subscribeWith(new ApiObserver<Void>(this, R.string.create_registering) {

                    @Override
                    public void onSuccessNoData() {
                        // The account is stored locally only after the plugin accepts it.
                        handleRegisterResult();
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        // A failure keeps the screen open until the user confirms the message,
                        // then closes it.
                        DialogUtils.builder(ScanRegisterActivity.this)
                                .setMessage(errorMsg)
                                .setPositiveButton(R.string.confirm, (dialog1, which) -> onDialogConfirmed(dialog1, which))
                                .show();
                    }

                    private void onDialogConfirmed(DialogInterface dialog1, int which) {
                        finish();
                    }
                }));
    }

    private void fillFields(String keywords, String title) {
        // A new password is generated with argument 12 and the title goes into the account field
        // before the keyword check, so both are filled even when no keywords arrive.
        String password = PassUtils.generate(12);
        this.passwordInput.setText(password);
        this.accountInput.setText(title);
        this.accountInput.setSelection(accountInput.getText().length());
        // With no keywords none of the optional layouts is shown here, and validateInput will
        // refuse the save unless a layout is already visible.
        if (TextUtils.isEmpty(keywords)) {
            ToastUtils.show(R.string.hint_scan_no_fields);
            return;
        }
        // Matching uses contains, so one keyword string such as "username,email" can show several
        // fields, and any text containing "phone" shows the phone field.
        if (keywords.contains("username")) {
            this.usernameLayout.setVisibility(View.VISIBLE);
            // The username is generated, while email and phone below are prefilled from the stored
            // user.
            this.usernameInput.setText(PasswordGenerator.generate());
            this.usernameInput.setSelection(usernameInput.length());
        }
        if (keywords.contains("email")) {
            this.emailLayout.setVisibility(View.VISIBLE);
            this.emailInput.setText(userEntity.email);
            this.emailInput.setSelection(emailInput.getText().length());
        }
        if (keywords.contains("phone")) {
            this.phoneLayout.setVisibility(View.VISIBLE);
            this.phoneInput.setText(userEntity.phone);
            this.phoneInput.setSelection(phoneInput.getText().length());
        }
    }

    private boolean handleMenuItem(MenuItem item) {
        if (item.getItemId() == R.id.generate) {
            GeneratePassActivity.start(this);
            return true;
        }
        return false;
    }


    @Override
    protected ToolbarHelper createToolbarHelper() {
        return new ToolbarHelper.Builder()
                .setMenu(R.menu.scan_add, this::handleMenuItem)
                .build();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_scan_register;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        toolbarHelper.getToolbar().setTitle(getString(R.string.help_save_scan_pass));
        final Button saveButton;
        this.groupSpinner = findView(R.id.group_spinner);
        HttpSpinnerHelper.bind(this, groupSpinner, R.array.group_list);
        this.usernameInput = findView(R.id.username_input);
        this.accountInput = findView(R.id.account_input);
        this.usernameLayout = findView(R.id.username_layout);
        this.emailLayout = findView(R.id.email_layout);
        this.phoneLayout = findView(R.id.phone_layout);
        this.passwordInput = findView(R.id.password_input);
        this.phoneInput = findView(R.id.phone_input);
        this.emailInput = findView(R.id.email_input);
        saveButton = findView(R.id.save_button);
        //加载传来的scanDetail
        this.scanDetail = getIntent().getParcelableExtra("scanDetail");
        this.userEntity = DataCenter.getUser();
        //按照登陆方式填充页面
        switch (this.scanDetail.getScanType()) {
            case "plugin":
            case "js":
            case "open":
                fillFields(scanDetail.getKeywords(), scanDetail.getTitle());
                break;
            default:
                ToastUtils.show(R.string.hint_scan_error);
                finish();
        }
        saveButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                // "js" shares the plugin path; the type is checked again at click time with the
                // same fallback.
                switch (scanDetail.getScanType()) {
                    case "plugin":
                    case "js":
                        //加载插件
                        submitPluginRegister();
                        break;
                    case "open":
                        //加载开放登录
                        submitOpenRegister();
                        break;
                    default:
                        ToastUtils.show(R.string.hint_scan_error);
                        finish();
                }
            }
        });
    }
}
