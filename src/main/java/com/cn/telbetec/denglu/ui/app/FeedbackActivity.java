/*
 * Collects feedback text and a contact value, checks both locally, and submits them through
 * UserManager with a FeedbackObserver that is also passed to addDisposable. The menu opens either
 * the contact dialog shared with HelpActivity or an email composer, and a help link opens
 * HelpActivity.
 */
package com.cn.telbetec.denglu.ui.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cn.zenlenix.utils.ColorUtils2;
import com.cn.zenlenix.utils.ToastUtils;
import com.cn.zenlenix.utils.ValidateUtils;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.data.net.UserManager;
import com.cn.telbetec.denglu.ui.SlideActivity;

public class FeedbackActivity extends SlideActivity {

    private EditText contactEdit;
    private EditText contentEdit;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.feedback_menu, menu);
        return true;
    }

    @Override
    public boolean handleMenuItem(MenuItem item) {
        int id = item.getItemId();
        // Reuses HelpActivity's package-private static dialog, so both screens show the same
        // contact prompt.
        if (id == R.id.act_contact) {
            HelpActivity.showContactDialog(this);
            return true;
        }
        if (id == R.id.act_email) {
            sendEmail();
            return true;
        }
        return super.handleMenuItem(item);
    }

    private void sendEmail() {
        Uri uri = Uri.parse("mailto:support@app.example");
        // ACTION_SENDTO with a mailto URI matches only apps that handle mailto; the chooser lets
        // the user pick one each time.
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.email_content));
        startActivity(Intent.createChooser(intent, getString(R.string.select_apply)));
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setHomeIndicator(R.drawable.ic_close_white_24dp);
        contentEdit = findView(R.id.content_edit);
        // Asks the parent not to intercept touch events, so the content field can handle its own
        // drag and scroll gestures.
        contentEdit.getParent().requestDisallowInterceptTouchEvent(true);
        setTitle(R.string.feedback);
        contactEdit = findView(R.id.contact_edit);
        TextView tipText = findView(R.id.tip_text);
        TextView helpText = findView(R.id.help_text);
        tipText.setText(R.string.feedback_tip);
        helpText.setText(R.string.help_center);
        helpText.setTextColor(ColorUtils2.createStateList(ContextCompat.getColor(getBaseContext(), R.color.colorAccent)));
        helpText.setOnClickListener(v -> startActivity(new Intent(FeedbackActivity.this, HelpActivity.class)));
        View submitBtn = findView(R.id.submit_btn);
        submitBtn.setOnClickListener(new SubmitClickListener(this));
    }

    /**
     * Checks run in order and stop at the first failure, each with its own toast. Both inputs are
     * trimmed first, so "  a  " counts as one character and is rejected as too short.
     */
    final void validateAndSubmit() {
        String content = contentEdit.getText().toString().trim();
        String contact = contactEdit.getText().toString().trim();
        if (content.length() < 2) {
            ToastUtils.showText(getString(R.string.feedback_too_short));
            return;
        }
        // The contact passes if it matches any one of the three formats; an empty contact matches
        // none and is rejected.
        if (!ValidateUtils.isEmail(contact)
                && !ValidateUtils.isMobile(contact)
                && !ValidateUtils.isQqNumber(contact)) {
            ToastUtils.showText(getString(R.string.bad_contact_email));
            return;
        }
        sendFeedback(content, contact);
    }

    private void sendFeedback(String content, String contract) {
        FeedbackObserver observer = new FeedbackObserver(FeedbackActivity.this, this, R.string.hint_feedback_success);
        // The observer gets this activity twice plus the success message id, and is attached to
        // the request through c before being handed to addDisposable.
        UserManager.getInstance().submitFeedback(content, contract).c(observer);
        addDisposable(observer);
    }

    @Override
    public int getLayoutId() {
        return R.layout.feedback_layout;
    }
}
