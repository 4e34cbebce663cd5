/*
 * Binds an email address to the signed-in account in two user-driven steps: first request a code
 * for the typed address, then submit the address together with that code. A single
 * BindEmailClickListener, built with this activity, receives clicks from both the get-code text
 * and the confirm button and calls back into the package-private methods below. For each server
 * request, an observer is built around a progress string and passed to addDisposable, which ties
 * the request to this activity. The get-code control starts disabled, and an EmailHintWatcher
 * attached to the email field is handed that control.
 */
package com.cn.telbetec.denglu.ui.user;

import android.os.Bundle;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cn.zenlenix.ui.ActionViewHelper;
import com.cn.zenlenix.utils.ActivityStack;
import com.cn.zenlenix.utils.ToastUtils;
import com.cn.zenlenix.utils.ValidateUtils;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.data.net.UserManager;
import com.cn.telbetec.denglu.ui.SlideActivity;
import com.cn.telbetec.denglu.util.RequestHolder;
import com.cn.telbetec.denglu.widget.EmailHintWatcher;

public class BindEmailAT extends SlideActivity {

    /* views*/
    EditText emailInput;
    private EditText codeInput;
    TextView getCodeText;
    Button confirmButton;
    private TextWatcher inputWatcher;
    RequestHolder requestHelper;
    /**
     * Created during field initialisation with this instance, so it already exists when initData
     * attaches it to the two clickable views.
     */
    private ActionViewHelper clickListener = new BindEmailClickListener(this);

    final void bindEmail() {
        ActivityStack.hideKeyboard(this);

        String email = emailInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();

        if (!ValidateUtils.isEmail(email)) {
            ToastUtils.showError(R.string.error_message_email);
            return;
        }
        // Only the length is checked: the trimmed code must be exactly six characters, so "12345"
        // or "1234567" stops here with an error toast and no request is sent.
        if (code.length() != 6) {
            ToastUtils.showError(R.string.error_message_code);
            return;
        }

        // ChangeEmailAT calls this same UserManager bindEmail method in its second step.
        final io.reactivex.g<Void> observable = UserManager.getInstance().bindEmail(email, code);

        final BindEmailObserver observer = new BindEmailObserver(this, this, R.string.bind_progress);
        observable.c(observer);
        addDisposable(observer);
    }

    final void sendVerifyCode() {
        // Any earlier code is cleared before a new one is requested, even when the email then
        // fails validation.
        if (codeInput.getText().toString().trim().length() > 0) codeInput.setText("");

        final String email = emailInput.getText().toString().trim();
        if (!ValidateUtils.isEmail(email)) {
            ToastUtils.showError(R.string.error_message_email);
            return;
        }

        final io.reactivex.g<Void> observable = UserManager.getInstance().sendBindEmailCode(email);
        final SendBindEmailCodeObserver observer = new SendBindEmailCodeObserver(this, this,
                R.string.send_code_progress);
        observable.c(observer);
        addDisposable(observer);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RequestHolder.release(requestHelper);
        // Detaches the watcher added in initData, which holds a reference to the get-code view.
        emailInput.removeTextChangedListener(inputWatcher);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setTitle(R.string.bind_email);

        emailInput = findView(R.id.bind_email_input);
        getCodeText = findView(R.id.bind_email_getCode_button);
        confirmButton = findView(R.id.bind_email_confirm_button);
        codeInput = findView(R.id.bind_email_code_input);

        getCodeText.setText(R.string.get_code);
        getCodeText.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        getCodeText.setEnabled(false);
        emailInput.addTextChangedListener(inputWatcher = new EmailHintWatcher(getCodeText));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_bind_email;
    }
}
