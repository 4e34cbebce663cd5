/*
 * Provides a form for creating a custom account from a title, content and any number of user-added
 * custom fields. Each press of the add button attaches a new CustomFieldView, whose change events
 * add fields to or remove them from customFields. The save menu item validates the title and
 * content, copies them and the field list into customAccount, and inserts it through the custom
 * DAO. The insert result decides whether to broadcast an addition and close, or to show an error.
 * Leaving by the back button or the navigation icon asks for confirmation first.
 */
package com.cn.telbetec.denglu.ui.account;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cn.zenlenix.app.BaseActivity2;
import com.cn.zenlenix.dialog.DialogBuilder;
import com.cn.zenlenix.utils.KeyboardUtils;
import com.cn.zenlenix.utils.LogUtils;
import com.cn.zenlenix.utils.ToastUtils;
import com.cn.zenlenix.widget.ToolbarConfig;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.data.db.repository.DataRepository;
import com.cn.telbetec.denglu.entity.CustomAccount;
import com.cn.telbetec.denglu.entity.CustomField;
import com.cn.telbetec.denglu.ui.main.IRefreshReceiver;
import com.cn.telbetec.denglu.widget.CustomFieldView;
import com.cn.telbetec.denglu.widget.IconTextButton;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

public class AddAccount_CustomAT extends BaseActivity2 {
    private EditText titleEdit;
    private EditText contentEdit;
    private LinearLayout customFieldContainer;
    /**
     * One instance is reused across save attempts, and its fields are overwritten each time before
     * the insert.
     */
    private CustomAccount customAccount = new CustomAccount();
    /**
     * Handed to customAccount by reference, so later add or remove events change the list the
     * account holds.
     */
    private List<CustomField> customFields = new ArrayList<>();

    @Override
    public void initViews(Bundle savedInstanceState) {
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        toolbarHelper.setTitle(getString(R.string.content_add_custom_account));
        titleEdit = ((TextInputLayout) findView(R.id.title_layout)).getEditText();
        contentEdit = ((TextInputLayout) findView(R.id.content_layout)).getEditText();
        customFieldContainer = findView(R.id.custom_add_container);
        final IconTextButton addCustomFieldButton = findView(R.id.custom_add_button);
        addCustomFieldButton.setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.bg_corner_button));
        // Each click creates and attaches a fresh field view, so several fields can be added.
        addCustomFieldButton.setOnClickListener(v -> {
            final CustomFieldView customFieldView = new CustomFieldView(AddAccount_CustomAT.this);
            customFieldView.attach(AddAccount_CustomAT.this, customFieldContainer);
            customFieldView.setOnFieldChangedListener((which, field) -> {
                // An event code of -2 adds the field and moves focus to the content box. Code 1
                // removes the first equal field, which does nothing if it is absent. Any other
                // code is ignored.
                switch (which) {
                    case -2:
                        customFields.add(field);
                        KeyboardUtils.focus(contentEdit);
                        LogUtils.debug("AddAccount_CustomAT", String.valueOf(customFields.size()));
                        break;
                    case 1:
                        customFields.remove(field);
                        LogUtils.debug("AddAccount_CustomAT", String.valueOf(customFields.size()));
                        break;
                }
            });
            // Opens the field editor right away, so a new field starts in editing mode.
            customFieldView.showEditor(false);
        });
    }

    @Override
    protected ToolbarConfig buildToolbar() {
        ToolbarConfig.Builder builder = new ToolbarConfig.Builder();
        // The navigation icon goes through onBackPressed so that it gets the same discard
        // confirmation.
        builder.setNavigationOnClickListener(v -> onBackPressed());
        builder.showNavigationIcon(true);
        builder.setMenu(R.menu.activity_add_menu, item -> {
            final int id = item.getItemId();
            if (id == R.id.action_save) {
                saveAccount();
                return true;
            }
            return false;
        });
        return builder.build();
    }

    @Override
    protected void configureWindow() {
        applyWindowMode(16);
        applyWindowWidth(520);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back alone never closes the screen. It finishes only when the
        // user confirms, after the keyboard has been hidden.
        KeyboardUtils.hide(this);
        DialogBuilder.showConfirm(this, R.string.confirm_not_save, (dialog, which) -> {
            dialog.dismiss();
            finish();
        });
    }

    /**
     * Title is checked before content, so when both are blank only the title error shows. Both are
     * trimmed, so input made only of spaces counts as empty.
     */
    private void saveAccount() {
        final String title = titleEdit.getText().toString().trim();
        final String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            ToastUtils.showError(R.string.error_custom_account_title_null);
            return;
        }
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showError(R.string.error_account_content_null);
            return;
        }
        customAccount.title = title;
        customAccount.content = content;
        customAccount.customFields = customFields;

        // A result of 1 broadcasts an addition of type 1 and closes, -1 and -2 show their own
        // errors, and any other value leaves the screen open with no message.
        final int result = DataRepository.getCustomDao().insert(customAccount);
        if (result == 1) {
            IRefreshReceiver.notifyAdded(getApplicationContext(), 1);
            finish();
        } else if (result == -1) {
            ToastUtils.showError(R.string.error_account_contains);
        } else if (result == -2) {
            ToastUtils.showError(R.string.error_account_count);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_custom_account;
    }
}
