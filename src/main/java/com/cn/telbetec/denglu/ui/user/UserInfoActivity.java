/*
 * Shows the signed-in account's details and links each row to a screen that edits it. initView
 * loads the user from DataCenter, wires the fixed rows and calls refreshItems, which picks add or
 * edit actions per field by whether the field is empty. Edit screens start for result with codes
 * 20 (password), 21 (phone or email) and 24 (user name), and onActivityResult updates rows or,
 * after a password change, offers a backup. The password hint is edited in a dialog and saved
 * through the API, and sign-out and account deletion both pass confirm dialogs first.
 */
package com.cn.telbetec.denglu.ui.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;

import com.cn.zenlenix.app.BaseActivity2;
import com.cn.zenlenix.widget.DebouncedClickListener;
import com.cn.zenlenix.widget.ToolbarHelper;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.data.net.UserAccountApi;
import com.cn.telbetec.denglu.entity.CloudDataDetail;
import com.cn.telbetec.denglu.entity.SyncResult;
import com.cn.telbetec.denglu.entity.UserEntity;
import com.cn.telbetec.denglu.ui.user.info.BindEmailAT;
import com.cn.telbetec.denglu.ui.user.info.BindMobileAT;
import com.cn.telbetec.denglu.ui.user.info.ChangeEmailAT;
import com.cn.telbetec.denglu.ui.user.info.ChangeMobileAT;
import com.cn.telbetec.denglu.ui.user.info.ChangePswActivity;
import com.cn.telbetec.denglu.ui.user.info.ChangeUserNameAT;
import com.cn.telbetec.denglu.widget.DetailItemView;
import com.cn.telbetec.denglu.widget.SimpleTextWatcher;
import com.google.android.material.textfield.TextInputLayout;

import timer.PeriodCountdown;
import app.countdown2.CountDownVM;

import dialog.DialogUtils;

import app.util.ToastUtils;
import app.util.TextFormat;

import app.backup.ShareUtils;

import app.database2.DataCenter;

import observer.ApiObserver;

import io.reactivex.rxjava3.disposables.Disposable;

public class UserInfoActivity extends BaseActivity2 {
    private StringBuilder textBuilder = new StringBuilder();
    private CountDownVM helper = new CountDownVM();
    private final PeriodCountdown countdown = new PeriodCountdown(30L);
    private DetailItemView usernameItem, phoneItem, emailItem, passwordTipItem,nicknameItem;
    /**
     * Whether the saved password hint is shown in clear; toggled from the popup menu and kept
     * across recreation under isPassTipVisible.
     */
    private boolean passTipVisible = false;
    /**
     * Cached copy of DataCenter.getUser(), reloaded after request code 21 succeeds and changed in
     * place when a hint is saved.
     */
    private UserEntity user;
    /**
     * Bound to the looper of the thread that builds the activity; used to delay the deletion
     * warning.
     */
    private Handler handler = new Handler();

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_info;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        toolbarHelper.setTitle(getString(R.string.action_account));
        usernameItem = (DetailItemView) findView(R.id.detail_userName);
        phoneItem = (DetailItemView) findView(R.id.detail_phone);
        emailItem = (DetailItemView) findView(R.id.detail_email);
        nicknameItem = (DetailItemView) findView(R.id.detail_nickname);
        passwordTipItem = (DetailItemView) findView(R.id.detail_password);

        DetailItemView changePswItem = (DetailItemView) findView(R.id.detail_change_password);
        changePswItem.setActionIconClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent(UserInfoActivity.this, ChangePswActivity.class);
                // Code 20 tells onActivityResult the password changed, which leads to the backup
                // prompt.
                UserInfoActivity.this.startActivityForResult(intent, 20);
            }
        });
        // Restored before refreshItems runs so refreshPasswordTip applies the saved visibility.
        if (savedInstanceState != null) {
            passTipVisible = savedInstanceState.getBoolean("isPassTipVisible", false);
        }
        user = DataCenter.getUser();

        // 设备管理
        DetailItemView deviceManageItem = (DetailItemView) findView(R.id.button_device_manage);
        deviceManageItem.setActionIconClickListener(this::openDeviceManage);
        DetailItemView twoFactorItem = (DetailItemView) findView(R.id.detail_two_factor);
        // Decided once from the loaded user: with two-factor on, the icon shows help, otherwise it
        // opens the enable screen.
        if (user.isTwoFAEnabled()) {
            twoFactorItem.setActionIcon(R.drawable.ic_help);
            twoFactorItem.setActionIconClickListener(this::openUserHelp);
        } else {
            twoFactorItem.setActionIconClickListener(this::openTwoFactor);
        }
        refreshItems();
        findView(R.id.button_exit).setOnClickListener(this::showLogoutDialog);
        findView(R.id.button_delete).setOnClickListener(this::showDeleteDialog);
    }

    /**
     * Reached when the user accepts the backup prompt after a password change. super.onSuccess
     * runs first, then the dialog fills the detail message with the add, update and delete counts.
     */
    private void syncCloudData() {
        addDisposable(UserAccountApi.getInstance().backupData()
                .subscribeWith(new ApiObserver<CloudDataDetail>(UserInfoActivity.this, R.string.action_backups) {
                    @Override
                    public void onSuccess(@NonNull CloudDataDetail data) {
                        super.onSuccess(data);
                        SyncResult syncResult = data.syncResult;
                        DialogUtils.builder(UserInfoActivity.this)
                                .setTitle(R.string.text_cloud_backup_succeed)
                                .setMessage(String.format(UserInfoActivity.this.getString(R.string.hint_cloud_backup_detail), syncResult.addCount, syncResult.updateCount, syncResult.deleteCount))
                                .show();
                    }
                }));
    }

    /**
     * Despite the name, this calls fetchMemberStatus, the delete-account path; on success it clears
     * notifications and restarts the login task.
     */
    private void logout() {
        addDisposable(UserAccountApi.getInstance().fetchMemberStatus()
                .subscribeWith(new ApiObserver<Boolean>(UserInfoActivity.this, R.string.action_sign_out) {
                    @Override
                    public void onSuccess(@NonNull Boolean isLogout) {
                        // Any successful response, whatever its Boolean value, clears
                        // notifications and restarts the login task.
                        NotificationManager notificationManager = (NotificationManager) UserInfoActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
                        if (notificationManager != null) {
                            notificationManager.cancelAll();
                        }
                        LoginRegisterAT.startNewTask(UserInfoActivity.this);
                    }
                }));
    }

    /**
     * Rebuilds the rows from user and replaces their listeners on each call. An empty phone or
     * email shows the add label and opens the bind screen; a present one shows a masked value and
     * opens the change screen. All four paths use code 21, so any success reloads the user.
     */
    private void refreshItems() {
        usernameItem.setSummary(user.userName);
        usernameItem.setActionIconClickListener(UserInfoActivity.this::changeUserName);
        if (TextUtils.isEmpty(user.phone)) {
            phoneItem.setSummary(getString(R.string.add));
            phoneItem.setActionIcon(R.drawable.ic_add);
            phoneItem.setActionIconClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View v) {
                    Intent intent = new Intent(UserInfoActivity.this, BindMobileAT.class);
                    UserInfoActivity.this.startActivityForResult(intent, 21);
                }
            });
        } else {
            phoneItem.setSummary(TextFormat.maskPhone(user.phone));
            phoneItem.setActionIcon(R.drawable.ic_edit_xml);
            phoneItem.setActionIconClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View v) {
                    Intent intent = new Intent(UserInfoActivity.this, ChangeMobileAT.class);
                    UserInfoActivity.this.startActivityForResult(intent, 21);
                }
            });
        }
        if (TextUtils.isEmpty(user.email)) {
            emailItem.setSummary(getString(R.string.add));
            emailItem.setActionIcon(R.drawable.ic_add);
            emailItem.setActionIconClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View v) {
                    Intent intent = new Intent(UserInfoActivity.this, BindEmailAT.class);
                    UserInfoActivity.this.startActivityForResult(intent, 21);
                }
            });
        } else {
            emailItem.setSummary(TextFormat.maskEmail(user.email));
            emailItem.setActionIcon(R.drawable.ic_edit_xml);
            emailItem.setActionIconClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View v) {
                    Intent intent = new Intent(UserInfoActivity.this, ChangeEmailAT.class);
                    UserInfoActivity.this.startActivityForResult(intent, 21);
                }
            });
        }
        refreshPasswordTip();
    }

    private void changeUserName(View v) {
        // Code 24 makes onActivityResult reset the user name summary.
        ChangeUserNameAT.start(this,24);
    }

    private void editPasswordTip(View v) {
        showPasswordTipDialog(user.passwordTip);
    }

    private void openDeviceManage(View item) {
        DeviceManageAT.start(this);
    }

    private void openUserHelp(View item) {
        DialogUtils.showMessage(this, R.string.text_user_help);
    }

    private void openTwoFactor(View item) {
        TwoFAEnableAT.start(this);
    }

    /**
     * Plain sign-out: confirming runs the static logoutAndNotify with this activity.
     */
    private void showLogoutDialog(View view) {
        DialogUtils.showConfirm(this, R.string.action_sign_out, R.string.hint_sign_out, this::onLogoutConfirmed);
    }

    private void onLogoutConfirmed(DialogInterface dialog, int which) {
        logoutAndNotify(this);
    }

    /**
     * Deletion takes two confirmations: this dialog, then 160 ms later the warning from
     * confirmSignOut, whose accept runs logout.
     */
    private void showDeleteDialog(View view) {
        DialogUtils.showConfirmDialog(this, R.string.hint_delete_account, R.string.action_delete, this::scheduleSignOut);
    }

    /**
     * Shows the cancellation alert after a short delay.
     */
    private void scheduleSignOut(DialogInterface dialog, int which) {
        handler.postDelayed(this::confirmSignOut, 160L);
    }

    private void confirmSignOut() {
        ShareUtils.showWarning(this, getString(R.string.label_cancellation_alert_message), this::logout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 21: phone or email changed, so the user is reloaded from DataCenter and every row
        // rebuilt.
        if (requestCode == 21 && resultCode == Activity.RESULT_OK) {
            user = DataCenter.getUser();
            refreshItems();
        }else if(requestCode == 24 && resultCode==Activity.RESULT_OK){
            usernameItem.setSummary(user.userName);
        }
        else if (requestCode == 20 && resultCode == Activity.RESULT_OK) {
            // 20: the backup prompt is skipped when auto sync is enabled, read fresh from
            // DataCenter rather than from the cached user.
            if (DataCenter.getUser().isAutoSyncEnabled()) return;
            DialogUtils.showConfirm(this, R.string.hint_cloud_backup, this::onSyncConfirmed);
        }
    }

    private void onSyncConfirmed(DialogInterface dialog, int which) {
        syncCloudData();
    }

    @Override
    protected ToolbarHelper createToolbarHelper() {
        return new ToolbarHelper.Builder()
                .enableDarkMode()
                .build();
    }

    @Override
    protected void configureWindow() {
        addUiFlags(UiConfig.STATUS_LIGHT_COMPAT, UiConfig.AUTO_RESIZE);
    }

    /**
     * Returns true for the two items this menu adds so the popup treats them as handled. The
     * toggle flips passTipVisible and applies it to the row at once.
     */
    private boolean onPopupItemClick(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_popup_edit) {
            showPasswordTipDialog(user.passwordTip);
            return true;
        } else if (item.getItemId() == R.id.action_popup_toggle) {
            passTipVisible = !passTipVisible;
            passwordTipItem.setContentVisible(passTipVisible);
            return true;
        }
        return false;
    }

    private void showPasswordTipMenu(@NonNull View anchor) {
        PopupMenu menu = new PopupMenu(this, anchor, Gravity.END);
        Menu m = menu.getMenu();
        // The toggle label follows the current state: dont_show while the hint is visible, show
        // while hidden.
        m.add(Menu.NONE, R.id.action_popup_toggle, Menu.NONE, passTipVisible ? R.string.dont_show : R.string.show);
        m.add(Menu.NONE, R.id.action_popup_edit, Menu.NONE, R.string.label_password_hint);
        menu.setOnMenuItemClickListener(this::onPopupItemClick);
        menu.show();
    }

    /**
     * Without a hint, the icon opens the editor directly. With one, it opens the popup menu and
     * the summary's visibility follows passTipVisible.
     */
    private void refreshPasswordTip() {
        passwordTipItem.setActionIcon(R.drawable.ic_edit_xml);
        if (TextUtils.isEmpty(user.passwordTip)) {
            passwordTipItem.setSummary(getString(R.string.label_edit_password_tip));
            passwordTipItem.setActionIconClickListener(this::editPasswordTip);
        } else {
            passwordTipItem.setSummary(user.passwordTip);
            passwordTipItem.setContentVisible(passTipVisible);
            passwordTipItem.setActionIconClickListener(this::showPasswordTipMenu);
        }
    }

    private void showPasswordTipDialog(@Nullable String content) {
        // Inflated with a null parent because the dialog provides the container, which is what the
        // lint suppression covers.
        @SuppressLint("InflateParams") View view = LayoutInflater.from(this).inflate(R.layout.layout_password_tip_edit, null, false);
        TextInputLayout til = view.findViewById(R.id.til_content);
        EditText editText = til.getEditText();
        if (!TextUtils.isEmpty(content)) {
            editText.setText(content);
            // Puts the cursor after the prefilled hint.
            editText.setSelection(content.length());
        }
        // Clears the empty-input error as soon as non-blank text appears.
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String content = s.toString().trim();
                if (!TextUtils.isEmpty(content)) {
                    til.setErrorEnabled(false);
                }
            }
        });
        AlertDialog dialog = DialogUtils.builder(this)
                .setTitle(R.string.label_password_hint)
                .setView(view)
                .setNegativeButton(android.R.string.cancel, UserInfoActivity::dismissDialog)
                .setPositiveButton(android.R.string.ok, null)
                .show();
        // The builder gets a null positive listener and the real one is attached after show(),
        // because getButton only returns the button once shown. A builder listener would also
        // close the dialog even on blank input.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener((v) -> submitPasswordTip(editText, til, dialog, v));
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Blank input, after trimming, keeps the dialog open with an error. Otherwise the dialog
     * closes before the save starts, so a false result is reported only by toast.
     */
    private void submitPasswordTip(EditText editText, TextInputLayout til, AlertDialog dialog, View v) {
        String content = editText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            til.setErrorEnabled(true);
            til.setError(getString(R.string.hint_input_password_tip));
        } else {
            dialog.dismiss();
            savePasswordTip(content);
        }
    }

    private void savePasswordTip(String content) {
        addDisposable(UserAccountApi.getInstance().updatePasswordTip(content)
                .subscribeWith(new ApiObserver<Boolean>(this, R.string.action_submit) {
                    @Override
                    public void onSuccess(@NonNull Boolean isSuccess) {
                        if (isSuccess) {
                            // The cached user changes only on true, then the hint row is redrawn.
                            user.passwordTip = content;
                            UserInfoActivity.this.refreshPasswordTip();
                            ToastUtils.show(R.string.setting_successfully);
                        } else {
                            ToastUtils.showError(R.string.setting_failed);
                        }
                    }
                }));
    }

    /**
     * Works with any FragmentActivity: clears notifications, asks the API to log out this device,
     * then starts the login task on true or shows an error on false. The subscription joins the
     * activity's disposables only when it is a BaseActivity2.
     */
    public static void logoutAndNotify(FragmentActivity activity){
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
        Disposable task =  UserAccountApi.getInstance().logoutCurrentDevice()
                .subscribeWith(new ApiObserver<Boolean>(activity, R.string.action_sign_out) {
                    @Override
                    public void onSuccess(@NonNull Boolean result) {
                        if (result) {
                            LoginRegisterAT.startNewTask(activity);
                        } else {
                            ToastUtils.showError(R.string.text_sign_out_failed);
                        }
                    }
                });
        if(activity instanceof BaseActivity2){
            ((BaseActivity2) activity).addDisposable(task);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeMessages(0);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that initView reads back.
        outState.putBoolean("isPassTipVisible", passTipVisible);
    }
}
