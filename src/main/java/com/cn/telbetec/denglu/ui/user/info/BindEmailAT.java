/*
 * Lets the user attach an email address to the account in two steps: request a code for the typed
 * address, then submit the address together with that code. Both clickable controls share one
 * debounced listener, which picks the action by comparing the clicked view with the stored fields.
 * A successful send puts a 60-second CountDownTimer2 into the CountDownVM. A successful bind
 * returns RESULT_OK and closes the screen. The ViewModel is only assigned in initView, so it must
 * run before any click or onDestroy.
 */
package com.cn.telbetec.denglu.ui.user.info;

import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.cn.zenlenix.app.BaseActivity2;
import com.cn.zenlenix.widget.DebouncedClickListener;
import com.cn.telbetec.denglu.data.net.UserAccountApi;
import com.cn.telbetec.denglu.widget.EmailCodeWatcher;

import app.util.DensityUtils;
import app.util.KeyboardUtils;
import app.util.ToastUtils;
import app.util.ValidateUtils;

import app.countdown2.CountDownVM;

import app.countdown.CountDownTimer2;
import observer.ApiObserver;

public class BindEmailAT extends BaseActivity2 {


    private TextView sendCodeView;
    private EditText emailInput;
    private EditText codeInput;
    private Button submitButton;
    private TextWatcher emailWatcher;
    private CountDownVM viewModel;

    /**
     * The identity checks work because initView assigns sendCodeView and submitButton before
     * registering this listener on them; any other view that gets this listener is ignored.
     */
    private DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v == sendCodeView) {
                sendEmailCode();
            } else if (v == submitButton) {
                bindEmail();
            }
        }
    };


    /**
     * All checks are local and run before any request. The email must pass ValidateUtils.isEmail,
     * and the trimmed code must be exactly 6 characters: "12345 " trims to 5 and is rejected with
     * a toast, with no request made.
     */
    private void bindEmail() {
        KeyboardUtils.hideSoftInputForActivity(this);
        String email = emailInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        if (!ValidateUtils.isEmail(email)) {
            ToastUtils.show(2131887197);
            return;
        }
        if (code.length() != 6) {
            ToastUtils.show(2131887212);
            return;
        }
        // The subscription goes through addDisposable, which ties it to this activity. Only the
        // no-data success callback is overridden, so every other outcome is left to ApiObserver.
        addDisposable(UserAccountApi.getInstance().changeEmail(email, code)
                .subscribeWith(new ApiObserver<Void>(this, 2131886275) {
                    @Override
                    public void onSuccessNoData() {
                        super.onSuccessNoData();
                        ToastUtils.show(2131886270);
                        // RESULT_OK lets the launching screen tell a finished bind apart from the
                        // user backing out.
                        BindEmailAT.this.setResult(RESULT_OK);
                        BindEmailAT.this.finish();
                    }
                }));
    }

    private void sendEmailCode() {
        // Any earlier code is cleared before the new request. This happens even when the email
        // then fails validation and nothing is sent.
        if (codeInput.getText().toString().trim().length() > 0) {
            codeInput.setText("");
        }
        String email = emailInput.getText().toString().trim();
        if (!ValidateUtils.isEmail(email)) {
            ToastUtils.show(2131887197);
            return;
        }
        addDisposable(UserAccountApi.getInstance().sendEmailCode(email)
                .subscribeWith(new ApiObserver<Void>(this, 2131886839) {
                    @Override
                    public void onSuccessNoData() {
                        super.onSuccessNoData();
                        // blocks the send button until the countdown ends
                        viewModel.timer = new CountDownTimer2(sendCodeView, emailInput, 60);
                        viewModel.timer.start();
                    }
                }));
    }

    @Override
    protected void configureWindow() {
        addUiFlags(UiConfig.WHITE_NAVIGATION);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown held by the ViewModel and removes the watcher, because both were
        // bound to this instance's views.
        viewModel.cancelTimer();
        emailInput.removeTextChangedListener(emailWatcher);
    }

    @Override
    public int getLayoutId() {
        return 2131492910;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Fetched first because both click handlers and onDestroy dereference viewModel.
        viewModel = new ViewModelProvider(this).get(CountDownVM.class);
        toolbarHelper.setTitle(getString(2131886273));
        toolbarHelper.getToolbar().setElevation(DensityUtils.dp2px(getApplicationContext(), 1f));
        emailInput = (EditText) findView(2131296975);
        sendCodeView = (TextView) findView(2131296522);
        submitButton = (Button) findView(2131296465);
        codeInput = (EditText) findView(2131297767);

        sendCodeView.setText(2131886837);
        sendCodeView.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
        // The send control starts disabled. It is passed to the EmailCodeWatcher below and to the
        // ViewModel's countdown, which act on it from then on.
        sendCodeView.setEnabled(false);

        // The watcher is kept in a field so onDestroy can remove the very same instance.
        emailInput.addTextChangedListener(emailWatcher = new EmailCodeWatcher(sendCodeView));
        viewModel.startCountdown(sendCodeView, emailInput);
    }
}
