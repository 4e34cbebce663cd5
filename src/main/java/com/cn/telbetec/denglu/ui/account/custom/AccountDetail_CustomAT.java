/*
 * Shows one custom account, loaded asynchronously by uid, and lets the user switch between read
 * and edit mode, save the title and content, edit custom fields and delete the account. The menu
 * stays disabled until loadAccount has stored the account, because the menu handlers dereference
 * it. isEditMode, saved and hasEdited track the mode, whether the current edit was saved, and
 * whether a refresh broadcast must be sent in onDestroy. Custom field changes are written to the
 * database at once through FieldChangeHandler, separately from the title and content save.
 */
package com.cn.telbetec.denglu.ui.account.custom;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.cn.zenlenix.app.BaseActivity2;
import com.cn.zenlenix.widget.ToolbarHelper;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.entity.CustomAccount;
import com.cn.telbetec.denglu.entity.CustomField;
import com.cn.telbetec.denglu.ui.main.IRefreshReceiver;
import com.cn.telbetec.denglu.widget.CustomFieldView;
import com.cn.telbetec.denglu.widget.IconTextButton;
import com.google.android.material.textfield.TextInputEditText;

import app.database2.DataCenter;

import app.util.CollectionUtils;
import app.util.KeyboardUtils;
import app.util.LogUtils;

import ui.EditTextUtil;

import dialog.DialogUtils;

import rx.ErrorConsumer3;

/**
 * @Description 自定义账号——查看详情。
 */
public class AccountDetail_CustomAT extends BaseActivity2 {
    /**
     * Comes from the "accountUId" extra; initView throws IllegalStateException when it is null or
     * empty.
     */
    private String accountUId;
    /**
     * From the "accountPosition" extra, -1 when absent; handed back in the delete broadcast and
     * result.
     */
    private int position;
    /**
     * 是否已进入编辑模式
     */
    private boolean isEditMode = false;
    /**
     * 标记是否有修改，用来决定是否要刷新列表
     */
    private boolean hasEdited = false;
    /**
     * 标记本次编辑是否已保存，未保存时退出编辑会恢复原内容
     */
    private boolean saved = false;

    private TextInputEditText titleEdit;
    private TextInputEditText contentEdit;
    private LinearLayout fieldContainer;
    /**
     * Null until loadAccount runs; handleMenuItem and FieldChangeHandler read it without a null
     * check.
     */
    private CustomAccount account;
    private MenuItem saveMenuItem;

    /** As start, for a result under requestCode. */
    public static void start(Activity activity, String accountUId, int position, int requestCode) {
        Intent intent = new Intent(activity, AccountDetail_CustomAT.class);
        intent.putExtra("accountUId", accountUId);
        intent.putExtra("accountPosition", position);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same extras as the result variant, but started with startActivity, so the setResult calls
     * below reach no caller.
     */
    public static void start(Activity activity, String accountUId, int position) {
        final Intent intent = new Intent(activity, AccountDetail_CustomAT.class);
        intent.putExtra("accountUId", accountUId);
        intent.putExtra("accountPosition", position);
        activity.startActivity(intent);
    }

    /**
     * 切换编辑模式
     */
    private void toggleEditMode() {
        // isEditMode holds the mode before the switch and is flipped only at the end; unlike
        // switchToReadMode, this branch does not restore the text, and the close icon finishes the
        // screen.
        if (isEditMode) {
            // 切换到非编辑模式
            toolbarHelper.setTitle(getString(R.string.account_detail));
            saveMenuItem.setIcon(R.drawable.ic_edit_menu_item);
            KeyboardUtils.hideSoftInputForActivity(this);
            EditTextUtil.setEditable(false, titleEdit);
            EditTextUtil.setEditable(false, contentEdit);
            toolbarHelper.setNavigationIcon(R.drawable.ic_close_36dp, this::onCancelEdit);
        } else {
            // 切换到编辑模式
            saved = false;// 标记状态：尚未保存
            toolbarHelper.setTitle(getString(R.string.edit_account));
            toolbarHelper.setNavigationIcon(R.drawable.ic_done_modify, this::onDoneEdit);
            EditTextUtil.setEditable(true, contentEdit);
            EditTextUtil.setEditable(true, titleEdit);
            // Moves the cursor to the end of the stored title, so account must already be loaded.
            titleEdit.setSelection(account.title.length());
            saveMenuItem.setIcon(R.drawable.ic_check_36dp);
            KeyboardUtils.focusAndToggleSoftInput(titleEdit);
        }
        isEditMode = !isEditMode;
    }


    @Override
    protected ToolbarHelper createToolbarHelper() {
        return new ToolbarHelper.Builder()
                .setFlatten(true)
                .setMenu(R.menu.account_detail_custom, this::handleMenuItem)
                .build();
    }

    @Override
    protected void configureWindow() {
        addUiFlags(UiConfig.SLIDE_BACK);
        addUiFlags(UiConfig.WHITE_NAVIGATION, UiConfig.AUTO_RESIZE);
    }

    @Override
    public void onBackPressed() {
        // In edit mode, back leaves edit mode through onDoneEdit, which restores unsaved text,
        // instead of closing the screen.
        if (isEditMode) {
            onDoneEdit(null);
            return;
        }
        super.onBackPressed();
    }


    @Override
    protected void onDestroy() {
        // Only a saved title or content edit sets hasEdited; the list refresh is sent once, on
        // destroy.
        if (hasEdited) {
            IRefreshReceiver.sendRefreshBroadcast(getApplicationContext(), 1);
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the mode flags survive recreation; saved and the typed text are not stored here.
        outState.putBoolean("isEditMode", isEditMode);
        outState.putBoolean("hasEdited", hasEdited);
    }

    @Override
    public int getLayoutId() {
        return R.layout.at_account_detail_custom;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        fieldContainer = findView(R.id.ll_custom_fields);
        titleEdit = findView(R.id.et_custom_title);
        contentEdit = findView(R.id.et_custom_content);
        saveMenuItem = toolbarHelper.findMenuItem(R.id.menu_save);

        if (savedInstanceState != null) {
            // Restored before the async load so that loadAccount can reapply the saved mode.
            isEditMode = savedInstanceState.getBoolean("isEditMode", false);
            hasEdited = savedInstanceState.getBoolean("hasEdited", false);
        }

        final IconTextButton addField = findView(R.id.btn_add_field);
        addField.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_common_button));
        addField.setOnClickListener(this::showAddFieldDialog);

        accountUId = getIntent().getStringExtra("accountUId");
        position = getIntent().getIntExtra("accountPosition", -1);
        if (TextUtils.isEmpty(accountUId)) {
            throw new IllegalStateException("accountUId can not be empty!");
        }
        // Disabled here and re-enabled in loadAccount, so no menu action can run against a null
        // account.
        toolbarHelper.setMenuEnabled(false);
        // The found account goes to loadAccount and errors go to ErrorConsumer3; addDisposable
        // registers the subscription with the base activity.
        addDisposable(DataCenter.getCustomAccountDao().findByUidAsync(accountUId)
                .subscribe(this::loadAccount, new ErrorConsumer3()));
    }

    /**
     * 加载账号数据
     */
    private void loadAccount(CustomAccount account) {
        this.account = account;
        titleEdit.setText(account.title);// 第一行：标题
        contentEdit.setText(account.content);// 第二行：内容
        // Null or empty field lists are skipped.
        if (!CollectionUtils.isEmpty(account.customFields)) {
            for (CustomField field : account.customFields) {
                CustomFieldView view = new CustomFieldView(this).bind(this, fieldContainer, field);
                view.setOnCustomFieldListener(new FieldChangeHandler());//添加自定义字段变化监听器
            }
        }
        // 先翻转状态，toggleEditMode 会按翻转后的状态切换并再次翻转
        isEditMode = !isEditMode;
        // Example: on a fresh start isEditMode is false, becomes true, and toggleEditMode takes
        // the read branch and leaves it false; after recreation in edit mode, true becomes false,
        // so the edit branch runs and leaves it true.
        toggleEditMode();
        toolbarHelper.setMenuEnabled(true);//Note:if data has been loaded,menu should be enabled.
    }

    /**
     * Unlike the read branch of toggleEditMode, this restores the stored text when the edit was
     * not saved and sets the close icon to finish; it does not change isEditMode, which onDoneEdit
     * does.
     */
    private void switchToReadMode() {
        toolbarHelper.setTitle(getString(R.string.account_detail));
        saveMenuItem.setIcon(R.drawable.ic_edit_menu_item);
        KeyboardUtils.hideSoftInputForActivity(this);
        EditTextUtil.setEditable(false, titleEdit);
        EditTextUtil.setEditable(false, contentEdit);
        if (!saved && account != null) {
            titleEdit.setText(account.title);// 第一行：标题
            contentEdit.setText(account.content);// 第二行：内容
        }
        toolbarHelper.setNavigationIcon(R.drawable.ic_close_36dp, this::closeActivity);
    }

    private void closeActivity(View v) {
        finish();
    }

    /**
     * 添加自定义字段。
     */
    private void showAddFieldDialog(View v) {
        CustomFieldView view = new CustomFieldView(this).bind(this, fieldContainer);
        view.setOnCustomFieldListener(new FieldChangeHandler());//添加自定义字段变化监听器
        view.showEditDialog(false);
    }

    /**
     * 删除账号。
     */
    private void deleteAccount(DialogInterface dialogInterface, int i) {
        // Runs only from the confirm dialog; the "position" extra lets a caller that used the
        // requestCode variant remove the row.
        DataCenter.getCustomAccountDao().deleteByUid(account.uid);
        IRefreshReceiver.sendDeleteBroadcast(getApplicationContext(), 1, position);
        final Intent intent = new Intent();
        intent.putExtra("position", position);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private boolean handleMenuItem(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_delete) {
            DialogUtils.showConfirm(this, R.string.delete_account_tip, this::deleteAccount);
            return true;
        } else if (id == R.id.menu_save) {
            //切换到非编辑模式和保存修改
            if (isEditMode) {
                // Switching to read mode first leaves the typed text in place, so the two reads
                // below still capture it.
                toggleEditMode();
                //保存修改
                account.title = EditTextUtil.getText(titleEdit);
                account.content = EditTextUtil.getText(contentEdit);
                // Custom fields are not saved here; FieldChangeHandler has already persisted each
                // field change.
                DataCenter.getCustomAccountDao().updateAccount(account);
                hasEdited = true;
                saved = true;
                // No data intent here, unlike deleteAccount, which adds the position.
                setResult(Activity.RESULT_OK);
            } else {
                // Entering edit mode also resets saved to false.
                toggleEditMode();
            }
            return true;
        }
        return false;
    }

    /**
     * 退出编辑，未保存时恢复原内容。
     */
    private void onDoneEdit(View v) {
        // switchToReadMode checks saved before isEditMode is cleared here.
        switchToReadMode();
        isEditMode = false;
    }

    /**
     * 关闭页面。
     */
    private void onCancelEdit(View v) {
        // Closes without restoring or saving; onDestroy still sends the refresh if an earlier save
        // set hasEdited.
        finish();
    }

    /**
     * 监听自定义字段变化，一个自定义字段可能进行如下操作。
     * 添加：-2
     * 删除：1
     * 更新：-1
     */
    private class FieldChangeHandler implements CustomFieldView.OnCustomFieldListener {
        @Override
        public void onCustomField(int event, @NonNull CustomField field) {
            switch (event) {
                //添加定义字段
                case -2:
                    // The new field is linked to this account's uid before the insert; it is not
                    // added to account.customFields.
                    field.accountUId = accountUId;
                    DataCenter.getAccountDao().insertNew(field);
                    LogUtils.logWithTag("AccountDetail_CustomAT", "Add CustomField.uid->" + field.uid);
                    break;
                case 1:
                    // Removes the field from the in-memory list as well as from the database by
                    // its uid.
                    account.customFields.remove(field);
                    DataCenter.getAccountDao().deleteByUid(field.uid);
                    break;
                case -1:
                    DataCenter.getAccountDao().saveEntity(true, field);
                    break;
                default:
                    break;
            }
        }
    }
}
