/*
 * Collects a title, content and custom fields for a new custom account and inserts it when the
 * save menu item is tapped. Custom fields live only in the in-memory customFields list until
 * saving, when that list is attached to the account. The insert result decides the outcome: 1
 * sends an add broadcast and closes, while -1 and -2 show a toast and keep the screen open. Both
 * back and the toolbar navigation ask for confirmation before leaving.
 */
package com.cn.telbetec.denglu.ui.account.custom;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.cn.zenlenix.app.BaseActivity2;
import com.cn.zenlenix.widget.ToolbarHelper;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.entity.CustomAccount;
import com.cn.telbetec.denglu.entity.CustomField;
import com.cn.telbetec.denglu.ui.main.IRefreshReceiver;
import com.cn.telbetec.denglu.widget.CustomFieldView;
import com.cn.telbetec.denglu.widget.IconTextButton;
import com.google.android.material.textfield.TextInputLayout;

import app.database2.DataCenter;

import app.util.KeyboardUtils;
import app.util.LogUtils;
import app.util.ToastUtils;

import dialog.DialogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 自定义账号——创建帐户。
 */
public class AddAccount_CustomAT extends BaseActivity2 {
    /**
     * Taken from the TextInputLayout containers in initView.
     */
    private EditText titleEdit, contentEdit;
    /**
     * One instance is reused across save attempts; each attempt overwrites its title, content and
     * field list.
     */
    private CustomAccount account = new CustomAccount();
    /**
     * The same list object is assigned to the account on save, not a copy.
     */
    private List<CustomField> customFields = new ArrayList<>();
    private LinearLayout fieldContainer;

    /**
     * Routes toolbar navigation through the same confirm dialog as the back key.
     */
    private void onNavBack(View v) {
        onBackPressed();
    }

    @Override
    protected ToolbarHelper createToolbarHelper() {
        return new ToolbarHelper.Builder()
                .setNavigationClickListener(this::onNavBack)
                .setFlatten(true)
                .setMenu(R.menu.add_account_custom, this::handleMenuItem)
                .build();
    }

    @Override
    protected void configureWindow() {
        addUiFlags(UiConfig.SLIDE_BACK);
        addUiFlags(UiConfig.WHITE_NAVIGATION, UiConfig.AUTO_RESIZE);
    }

    private boolean handleMenuItem(MenuItem item) {
        if (item.getItemId() == R.id.custom_save) {
            saveAccount();
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden before the dialog; finishing happens only after confirmation.
        KeyboardUtils.hideSoftInputForActivity(this);
        DialogUtils.showConfirm(this, R.string.quit_add_account_tip, this::dismissAndFinish);
    }

    @Override
    public int getLayoutId() {
        return R.layout.at_add_account_custom;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        toolbarHelper.setTitle(getString(R.string.add_account));

        titleEdit = ((TextInputLayout) findView(R.id.custom_title_container)).getEditText();
        contentEdit = ((TextInputLayout) findView(R.id.custom_content_container)).getEditText();
        fieldContainer = findView(R.id.custom_fields_container);

        final IconTextButton addField = findView(R.id.btn_add_field);
        addField.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_common_button));
        addField.setOnClickListener(this::showAddFieldDialog);
    }

    private void saveAccount() {
        // Trimmed, so input made only of whitespace fails the empty checks below.
        final String title = titleEdit.getText().toString().trim();
        final String content = contentEdit.getText().toString().trim();

        if (TextUtils.isEmpty(title)) {
            ToastUtils.show(R.string.account_title_can_not_empty);
            return;
        }
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(R.string.account_content_can_not_empty);
            return;
        }

        account.title = title;
        account.content = content;
        account.customFields = customFields;
        // Return values other than 1, -1 and -2 give no feedback and leave the screen open.
        int ret = DataCenter.getCustomAccountDao().insertIfAbsent(account);
        if (ret == 1) {
            // Passes the same 1 that the detail screen passes for its refresh and delete
            // broadcasts.
            IRefreshReceiver.sendAddBroadcast(getApplicationContext(), 1);//发出通知
            finish();
        } else if (ret == -1) {
            ToastUtils.show(R.string.account_exists);
        } else if (ret == -2) {
            ToastUtils.show(R.string.max_account_count_tip);
        }
    }

    /**
     * 添加自定义字段。
     */
    private void showAddFieldDialog(View v) {
        CustomFieldView view = new CustomFieldView(this).bind(this, fieldContainer);
        view.setOnCustomFieldListener(this::onFieldChanged);
        view.showEditDialog(false);
    }

    private void onFieldChanged(int event, CustomField field) {
        // Only add (-2) and delete (1) change the list; any other code, including -1, is ignored.
        switch (event) {
            //添加定义字段
            case -2:
                customFields.add(field);
                // After a field is added, focus returns to the content field and the keyboard is
                // shown.
                KeyboardUtils.focusAndToggleSoftInput(contentEdit);
                LogUtils.logWithTag("AddAccount_CustomAT", customFields.toString());
                break;
            case 1:
                customFields.remove(field);
                LogUtils.logWithTag("AddAccount_CustomAT", customFields.toString());
                break;
            default:
                break;
        }
    }

    /**
     * Dismisses the confirm dialog before finishing the activity.
     */
    private void dismissAndFinish(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

}
