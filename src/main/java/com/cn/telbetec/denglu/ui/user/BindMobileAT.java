/*
 * Binds a mobile number to the account, following the same flow as the email screen: request a
 * code for the typed number, then submit the number with a six-character code. A
 * BindMobileClickListener built with this activity receives clicks from the get-code text and the
 * confirm button and calls bindMobile or sendVerifyCode. Each server call gets an observer that
 * carries a progress string, and that observer is passed to addDisposable. A PhoneHintWatcher on
 * the number field is given the get-code view, which starts disabled.
 */
package com.cn.telbetec.denglu.ui.user;

import android.os.Bundle;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cn.zenlenix.ui.ActionViewHelper;
import com.cn.zenlenix.utils.ActivityStack;
import com.cn.zenlenix.utils.InputUtils;
import com.cn.zenlenix.utils.ToastUtils;
import com.cn.zenlenix.utils.ValidateUtils;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.data.net.UserManager;
import com.cn.telbetec.denglu.ui.SlideActivity;
import com.cn.telbetec.denglu.util.RequestHolder;
import com.cn.telbetec.denglu.widget.PhoneHintWatcher;

public class BindMobileAT extends SlideActivity {

    /* views*/
    EditText phoneInput;
    private EditText codeInput;
    TextView getCodeText;
    Button confirmButton;
    private TextWatcher inputWatcher;
    RequestHolder requestHelper;
    private ActionViewHelper clickListener = new BindMobileClickListener(this);

    final void bindMobile() {
        ActivityStack.hideKeyboard(this);

        // InputUtils.checkInput runs on the phone field before anything is read; when it returns
        // false the method stops, and no toast is raised here.
        if (!InputUtils.checkInput(phoneInput)) return;

        final String phone = phoneInput.getText().toString().trim();
        final String code = codeInput.getText().toString().trim();

        if (!ValidateUtils.isMobile(phone)) {
            ToastUtils.showError(R.string.error_message_mobile);
            return;
        }
        // Uses the same exact-length rule as the email screen: six characters after trimming, with
        // no check on which characters they are.
        if (code.length() != 6) {
            ToastUtils.showError(R.string.error_message_code);
            return;
        }

        final io.reactivex.g<Void> observable = UserManager.getInstance().bindPhone(phone, code);

        final BindMobileObserver observer = new BindMobileObserver(this, this, R.string.bind_progress);
        observable.c(observer);
        addDisposable(observer);
    }

    final void sendVerifyCode() {
        if (codeInput.getText().toString().trim().length() > 0) codeInput.setText("");
        final String phone = phoneInput.getText().toString().trim();
        if (!ValidateUtils.isMobile(phone)) {
            ToastUtils.showError(R.string.error_message_mobile);
            return;
        }
        final io.reactivex.g<Void> observable = UserManager.getInstance().sendBindPhoneCode(phone);
        final SendBindMobileCodeObserver observer =
                new SendBindMobileCodeObserver(this, this, R.string.send_code_progress);
        observable.c(observer);
        addDisposable(observer);
    }

    @Override
    protected void onDestroy() {
        // The holder is released and the watcher detached before super.onDestroy runs, which is
        // the opposite order from the email screen.
        RequestHolder.release(requestHelper);
        phoneInput.removeTextChangedListener(inputWatcher);
        super.onDestroy();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setTitle(R.string.bind_mobile_phone);

        phoneInput = findView(R.id.bind_mobile_input);
        getCodeText = findView(R.id.bind_mobile_getCode_button);
        confirmButton = findView(R.id.bind_mobile_confirm_button);
        codeInput = findView(R.id.bind_mobile_code_input);

        getCodeText.setText(R.string.get_code);
        getCodeText.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        // Stays disabled at this point; the PhoneHintWatcher created on the next line receives
        // this view.
        getCodeText.setEnabled(false);
        phoneInput.addTextChangedListener(inputWatcher = new PhoneHintWatcher(getCodeText));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_bind_mobile;
    }
}
