/*
 * Shows one custom account, loaded by uid, with a title, content text and a list of custom field
 * views, and lets the user switch into an edit mode to change and save them. The account loads
 * asynchronously, and bindAccount fills the inputs and re-applies whichever mode was restored from
 * saved state. toggleEditMode and cancelEdit swap the toolbar title, icon, navigation action and
 * input editability, while the edit menu item saves through the repository. CustomFieldListener
 * writes field changes at once, and the hasEdited flag makes onDestroy broadcast a refresh.
 */
package com.cn.telbetec.denglu.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.cn.zenlenix.app.BaseActivity2;
import com.cn.zenlenix.app.EditTextHelper;
import com.cn.zenlenix.dialog.DialogBuilder;
import com.cn.zenlenix.utils.CollectionUtils;
import com.cn.zenlenix.utils.KeyboardUtils;
import com.cn.zenlenix.utils.LogUtils;
import com.cn.zenlenix.widget.ToolbarConfig;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.data.db.repository.DataRepository;
import com.cn.telbetec.denglu.entity.CustomAccount;
import com.cn.telbetec.denglu.entity.CustomField;
import com.cn.telbetec.denglu.rx.DefaultErrorConsumer;
import com.cn.telbetec.denglu.ui.main.IRefreshReceiver;
import com.cn.telbetec.denglu.widget.CustomFieldView;
import com.cn.telbetec.denglu.widget.IconTextButton;
import com.google.android.material.textfield.TextInputEditText;

public class AccountDetail_CustomAT extends BaseActivity2 {
    private LinearLayout customFieldContainer;
    private TextInputEditText titleInput;
    private TextInputEditText contentInput;
    private MenuItem editMenuItem;
    private String accountUId;
    private CustomAccount account;
    private int position;
    /**
     * editMode and hasEdited survive recreation through the saved instance bundle; hasSaved does
     * not.
     */
    private boolean editMode = false;
    private boolean hasEdited = false;
    /**
     * Set after a save and cleared on entering edit mode; while set, cancelEdit keeps the inputs'
     * current text instead of reverting to the account.
     */
    private boolean hasSaved = false;

    /**
     * Toggle between edit mode and view mode.
     */
    private void toggleEditMode() {
        // Acts on the mode being left: true runs the switch to view mode, false the switch to edit
        // mode, and the flag is inverted only at the end.
        if (editMode) {
            ToastUtil.setTitle(getString(R.string.mode_detail));
            editMenuItem.setIcon(R.drawable.ic_edit_white_24dp);
            KeyboardUtils.hideKeyboard(this);
            EditTextHelper.setEditable(false, titleInput);
            EditTextHelper.setEditable(false, contentInput);
            ToastUtil.setNavigation(R.drawable.ic_back_24dp, v -> finish());
        } else {
            // A fresh edit session starts unsaved, so cancelling it will revert the inputs.
            hasSaved = false;
            ToastUtil.setTitle(getString(R.string.mode_edit));
            ToastUtil.setNavigation(R.drawable.ic_close_white_24dp, v -> cancelEdit());
            EditTextHelper.setEditable(true, contentInput);
            EditTextHelper.setEditable(true, titleInput);
            // Needs account loaded; the cursor goes after the title's last character.
            titleInput.setSelection(account.title.length());
            editMenuItem.setIcon(R.drawable.ic_save_white_24dp);
            KeyboardUtils.showKeyboard(titleInput);
        }
        editMode = !editMode;
    }

    private void bindAccount(CustomAccount account) {
        // Stored before toggleEditMode runs, because its edit branch reads account.title.
        this.account = account;
        titleInput.setText(account.title);
        contentInput.setText(account.content);
        if (!CollectionUtils.isEmpty(account.customFields)) {
            for (CustomField field : account.customFields) {
                // Each field gets its own view bound against the container, with a listener that
                // persists its changes.
                CustomFieldView customFieldView = new CustomFieldView(this);
                customFieldView.bindField(this, customFieldContainer, field);
                customFieldView.setOnFieldEventListener(new CustomFieldListener());
            }
        }
        //Re-apply the current mode.
        editMode = !editMode;
        // For example, a restored editMode of true is flipped to false, so toggleEditMode runs its
        // edit branch and sets it back to true.
        toggleEditMode();
        // Re-enables the menu that initView disabled while loading.
        ToastUtil.setMenuEnabled(true);

    }


    /**
     * Unlike toggleEditMode, this always ends in view mode and, unless the last session was saved,
     * resets both inputs to the stored title and content.
     */
    private void cancelEdit() {
        ToastUtil.setTitle(getString(R.string.mode_detail));
        editMenuItem.setIcon(R.drawable.ic_edit_white_24dp);
        KeyboardUtils.hideKeyboard(this);
        EditTextHelper.setEditable(false, titleInput);
        EditTextHelper.setEditable(false, contentInput);
        if (!hasSaved) {
            titleInput.setText(account.title);
            contentInput.setText(account.content);
        }
        ToastUtil.setNavigation(R.drawable.ic_back_24dp, v -> finish());
        editMode = false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_account_detail_custom;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        customFieldContainer = findView(R.id.containerCustomField);
        titleInput = findView(R.id.titleInput);
        contentInput = findView(R.id.contentInput);
        editMenuItem = ToastUtil.findMenuItem(R.id.action_edit);

        // Only the flags are restored here; the inputs are refilled from the database once loading
        // finishes.
        if (savedInstanceState != null) {
            editMode = savedInstanceState.getBoolean("isEditMode", false);
            hasEdited = savedInstanceState.getBoolean("hasEdited", false);
        }
        IconTextButton addCustomFieldButton = findView(R.id.button_add_custom);
        addCustomFieldButton.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.sk_round_btn_blue));
        // A new blank field view is bound and made editable, with the same listener type used for
        // loaded fields.
        addCustomFieldButton.setOnClickListener(v -> {
            CustomFieldView customFieldView = new CustomFieldView(AccountDetail_CustomAT.this);
            customFieldView.bindNewField(this, customFieldContainer);
            customFieldView.setOnFieldEventListener(new CustomFieldListener());
            customFieldView.setReadOnly(false);
        });

        Intent intent = getIntent();
        accountUId = intent.getStringExtra("accountUId");
        // A missing position defaults to -1 and is passed unchanged to sendRemoved on delete.
        position = intent.getIntExtra("accountPosition", -1);
        if (TextUtils.isEmpty(accountUId)) {
            throw new IllegalStateException("accountUId can not be empty!");
        }
        //Load asynchronously.
        ToastUtil.setMenuEnabled(false);
        // bindAccount re-enables the menu disabled just above, and DefaultErrorConsumer receives
        // load failures.
        addDisposable(DataRepository.customAccountDao().loadByUid(accountUId).C(this::bindAccount, new DefaultErrorConsumer()));
    }

    /**
     * Builds the toolbar and handles its menu item clicks.
     */
    @Override
    protected ToolbarConfig createToolbarConfig() {
        ToolbarConfig.Builder builder = new ToolbarConfig.Builder();
        builder.setBackEnabled(true);
        builder.setMenu(R.menu.menu_custom_detail, item -> {
            int itemId = item.getItemId();
            if (itemId == R.id.action_edit) {
                // Saving: the mode is left first, then the inputs are copied into account and
                // written through updateAccount; the flags make cancelEdit keep the text and
                // onDestroy broadcast a refresh, and RESULT_OK tells a caller that started this
                // for a result.
                if (editMode) {
                    toggleEditMode();
                    //save
                    account.title = EditTextHelper.getText(titleInput);
                    account.content = EditTextHelper.getText(contentInput);
                    DataRepository.customAccountDao().updateAccount(account);
                    hasEdited = true;
                    hasSaved = true;
                    setResult(RESULT_OK);
                } else {
                    toggleEditMode();
                }
                return true;
            } else if (itemId == R.id.action_delete) {
                DialogBuilder.showConfirm(this, R.string.are_you_sure_to_delete_the_account, (di, i1) -> {
                    // After deletion, sendRemoved gets type 1 and the list position, and RESULT_OK
                    // is set before finishing.
                    DataRepository.customAccountDao().deleteByUid(account.uid);

                    IRefreshReceiver.sendRemoved(getApplicationContext(), 1, position);
                    setResult(RESULT_OK);
                    finish();
                });
                return true;
            }
            return false;
        });
        return builder.build();
    }

    @Override
    protected void configureWindow() {
        setInputMode(16);
        setWindowFlags(520);
    }

    @Override
    public void onBackPressed() {
        // In edit mode, back leaves edit mode instead of closing: with the account loaded it
        // reverts unsaved input, otherwise it only switches the views back without touching
        // account.
        if (editMode) {
            if (account != null) {
                cancelEdit();
            } else {
                toggleEditMode();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (hasEdited) {
            // Sent on teardown when any save happened, including saves before a recreation, since
            // hasEdited is carried in the bundle.
            IRefreshReceiver.sendRefresh(getApplicationContext(), 1);
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isEditMode", editMode);
        outState.putBoolean("hasEdited", hasEdited);
    }

    /**
     * To display and edit account.
     *
     * @param activity   activity.
     * @param accountUId uid
     * @param position   the position in list.
     */
    public static void start(Activity activity, String accountUId, int position) {
        Intent intent = new Intent(activity, AccountDetail_CustomAT.class);
        intent.putExtra("accountUId", accountUId);
        intent.putExtra("accountPosition", position);
        activity.startActivity(intent);
    }

    /**
     * Same extras as start, but the caller receives the RESULT_OK set after a save or delete.
     */
    public static void startForResult(Activity activity, String accountUId, int position, int requestCode) {
        Intent intent = new Intent(activity, AccountDetail_CustomAT.class);
        intent.putExtra("accountUId", accountUId);
        intent.putExtra("accountPosition", position);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Persists each field event at once: 1 removes the field from the account and deletes it, -2
     * links a new field to this account's uid and inserts it, and -1 updates it; other codes are
     * ignored.
     */
    private class CustomFieldListener implements CustomFieldView.OnFieldEventListener {
        @Override
        public void onFieldEvent(int event, @NonNull CustomField customField) {
            switch (event) {
                case 1:
                    account.customFields.remove(customField);
                    DataRepository.customFieldDao().deleteByUid(customField.uid);
                    break;
                case -2:
                    //A new CustomField.
                    customField.accountUId = accountUId;
                    DataRepository.customFieldDao().insertField(customField);
                    LogUtils.log("AccountDetail_CustomAT", "Add CustomField.uid->" + customField.uid);
                    break;
                case -1:
                    DataRepository.customFieldDao().updateField(customField);
                    break;
            }
        }
    }
}
