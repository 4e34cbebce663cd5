/*
 * Feedback screen that takes a description and a contact, checks both locally and posts them
 * through UserAccountApi; on success it toasts, hides the keyboard and closes. The save button
 * runs submitFeedback, which stops with a toast at the first failed check, so sendFeedback is
 * reached only when both checks pass. The toolbar menu opens either an email draft through a
 * chooser or the help screen, and a separate help button also opens HelpActivity.
 */
package com.cn.telbetec.denglu.ui.global;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.util.ColorUtil;
import app.util.KeyboardUtils;
import app.util.ToastUtils;
import app.util.ValidateUtils;

import com.cn.zenlenix.app.BaseActivity2;
import com.cn.zenlenix.widget.DebouncedClickListener;
import com.cn.zenlenix.widget.ToolbarHelper;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.data.net.UserAccountApi;
import com.cn.telbetec.denglu.ui.guide.HelpActivity;

import observer.ApiObserver;

public class FeedbackActivity extends BaseActivity2 {
    private EditText contentInput;
    private EditText contactInput;

    /**
     * Both fields are trimmed first, so the description needs at least two characters besides
     * surrounding spaces: " a " fails and "ok" passes. The contact is accepted when any one of the
     * three ValidateUtils checks matches it.
     */
    private void submitFeedback() {
        final String content = contentInput.getText().toString().trim();
        final String contact = contactInput.getText().toString().trim();
        if (content.length() < 2) {
            ToastUtils.show(getString(R.string.toast_enter_description_and_feedback));
            return;
        }
        if (!ValidateUtils.isUrl(contact) && !ValidateUtils.isChinaMobile(contact) && !ValidateUtils.isNumericCode(contact)) {
            ToastUtils.show(getString(R.string.toast_enter_contact));
            return;
        }
        sendFeedback(content, contact);
    }

    /**
     * Used by the help button; it starts HelpActivity directly, while the toolbar menu goes
     * through HelpActivity.show.
     */
    private void openHelp(View v) {
        startActivity(new Intent(this, HelpActivity.class));
    }

    /**
     * Returning true marks the item as handled; any other id returns false.
     */
    private boolean onToolbarMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_send_email: {
                sendEmail();
                return true;
            }
            case R.id.menu_help: {
                HelpActivity.show(this);
                return true;
            }
            default: {
                return false;
            }
        }
    }

    /**
     * The subscription is registered through addDisposable. The override calls
     * super.onSuccessNoData() before its own toast, keyboard hide and finish.
     */
    private void sendFeedback(String content, String contact) {
        addDisposable(UserAccountApi.getInstance().submitFeedback(content, contact)
                .subscribeWith(new ApiObserver<Void>(this, R.string.toast_uploading) {
                    @Override
                    public void onSuccessNoData() {
                        super.onSuccessNoData();
                        ToastUtils.show(R.string.toast_feedback_success);
                        KeyboardUtils.hideSoftInputForActivity(FeedbackActivity.this);
                        finish();
                    }
                }));
    }

    private void sendEmail() {
        // ACTION_SENDTO with a mailto URI is meant for mail apps; the subject and body come from
        // string resources, and the chooser lets the user pick the app each time.
        Uri uri = Uri.parse("mailto:support@feedback.example");
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.title_feedback));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.email_greeting));
        startActivity(Intent.createChooser(intent, getString(R.string.msg_select_email)));
    }

    @Override
    protected ToolbarHelper createToolbarHelper() {
        return new ToolbarHelper.Builder()
                .setTransparent(true)
                .setMenu(R.menu.menu_feedback, this::onToolbarMenuItem)
                .build();
    }

    @Override
    protected void configureWindow() {
        addUiFlags(UiConfig.WHITE_NAVIGATION, UiConfig.STATUS_LIGHT_COMPAT);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        toolbarHelper.setTitle(getString(R.string.title_feedback));
        contentInput = findView(R.id.feedback_content_input);
        // Asks the input's parent not to intercept touch events, so gestures on the input reach
        // the input rather than the container.
        contentInput.getParent().requestDisallowInterceptTouchEvent(true);
        contactInput = findView(R.id.feedback_contact_input);
        TextView contactLabel = findView(R.id.feedback_contact_label);
        TextView helpView = findView(R.id.feedback_help_button);
        contactLabel.setText(R.string.label_account_or_phone);
        helpView.setText(R.string.title_help_center);
        helpView.setTextColor(ColorUtil.tintColors(ContextCompat.getColor(getBaseContext(), R.color.colorAccent)));
        helpView.setOnClickListener(v -> openHelp(v));
        // Save clicks arrive through DebouncedClickListener's onSingleClick, which then calls
        // submitFeedback.
        findView(R.id.feedback_save_button).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                submitFeedback();
            }
        });
        // Focuses the description field and toggles the soft keyboard as the screen opens.
        KeyboardUtils.focusAndToggleSoftInput(contentInput);
    }
}
