/*
 * Changes the account's email in two stages shown by two linked steppers. First the typed password
 * is checked against the locally cached user, then a code is requested for the new address and
 * submitted with it. A shared debounced listener sends clicks to verifyPassword, sendEmailCode or
 * submitNewEmail. The cached UserEntity is loaded at the end of initView, and both verifyPassword
 * and sendEmailCode read it. A successful send starts a 60-second CountDownTimer2 held by the
 * CountDownVM. A successful change returns RESULT_OK and finishes.
 */
package com.cn.telbetec.denglu.ui.user.info;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.cn.zenlenix.app.BaseActivity2;
import com.cn.zenlenix.widget.DebouncedClickListener;
import com.cn.telbetec.denglu.data.net.UserAccountApi;
import com.cn.telbetec.denglu.entity.UserEntity;
import com.cn.telbetec.denglu.widget.EmailCodeWatcher;

import app.util.KeyboardUtils;
import app.util.ToastUtils;
import app.util.ValidateUtils;

import app.countdown2.CountDownVM;

import app.countdown.CountDownTimer2;
import observer.ApiObserver;

import moe.feng.common.stepperview.VerticalStepperItemView;

import app.database2.DataCenter;

public class ChangeEmailAT extends BaseActivity2 {

    private EditText passwordInput;

    private Button verifyPasswordButton;


    private EditText emailInput;

    private EditText codeInput;

    private Button submitButton;

    private TextView sendCodeView;

    private EmailCodeWatcher emailWatcher;

    /**
     * Two entries in layout order. Index 0 is the password stage and index 1 is the email stage.
     * initView fills both before bindSteppers links them.
     */
    private VerticalStepperItemView[] steppers = new VerticalStepperItemView[2];

    /**
     * Snapshot from DataCenter taken once in initView. Later edits to the account are not seen
     * here until the activity is created again.
     */
    private UserEntity user;
    private CountDownVM viewModel;


    /**
     * Dispatch is by reference equality with the three button fields, so initView must assign them
     * before attaching this listener.
     */
    private DebouncedClickListener clickListener = new DebouncedClickListener() {

        @Override
        public void onSingleClick(View v) {
            if (v == sendCodeView) {
                sendEmailCode();
            } else if (v == submitButton) {
                submitNewEmail();
            } else if (v == verifyPasswordButton) {
                verifyPassword();
            }
        }
    };

    /**
     * The new email must pass isEmail and the trimmed code must be exactly 6 characters before
     * changeEmail is called. A failure at either check shows a toast and makes no request.
     */
    private void submitNewEmail() {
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
        addDisposable(UserAccountApi.getInstance().changeEmail(email, code)
                .subscribeWith(new ApiObserver<Void>(this, 2131886275) {
                    @Override
                    public void onSuccessNoData() {
                        super.onSuccessNoData();
                        ToastUtils.show(2131886270);
                        ChangeEmailAT.this.setResult(RESULT_OK);
                        ChangeEmailAT.this.finish();
                    }
                }));
    }

    /**
     * Must run before sendEmailCode or verifyPassword, because both dereference user.
     */
    private void loadUser() {
        user = DataCenter.getUser();
    }

    private void sendEmailCode() {
        String email = emailInput.getText().toString().trim();
        // Refuses to send a code to the address already on the account. String.equals is
        // case-sensitive, so an address that differs only in letter case counts as new.
        if (user.email.equals(email)) {
            ToastUtils.showLong(2131887202);
            return;
        }
        if (!ValidateUtils.isEmail(email)) {
            ToastUtils.show(2131887197);
            return;
        }
        // Unlike the bind screens, the old code is cleared only after both checks pass, so a
        // rejected attempt leaves the typed code in place.
        if (codeInput.getText().toString().trim().length() > 0) {
            codeInput.setText("");
        }
        // On a no-data success the countdown below is stored in the ViewModel. Other results are
        // left to ApiObserver.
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

    /**
     * The check is local: the trimmed input is compared with the cached user's password, and no
     * request is made. An empty input fails at once, before the comparison.
     */
    private void verifyPassword() {
        String password = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(password) || !user.password.equals(password)) {
            ToastUtils.showError(2131886381);
            return;
        }
        ToastUtils.showSuccess(2131887258);
        // Sets the first stepper to state 2 and the second to state 1, the same pair of values
        // ChangeMobileAT uses after its password check.
        steppers[0].setState(2);
        steppers[1].setState(1);
    }


    @Override
    protected void configureWindow() {
        addUiFlags(UiConfig.WHITE_NAVIGATION);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown held by the ViewModel and removes the watcher tied to this
        // instance's email field.
        viewModel.cancelTimer();
        emailInput.removeTextChangedListener(emailWatcher);
    }

    @Override
    public int getLayoutId() {
        return 2131492912;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Obtained first because the click handlers and onDestroy depend on it.
        viewModel = new ViewModelProvider(this).get(CountDownVM.class);
        toolbarHelper.setTitle(getString(2131886348));

        steppers[0] = (VerticalStepperItemView) findView(2131297446);
        steppers[1] = (VerticalStepperItemView) findView(2131297447);

        verifyPasswordButton = (Button) findView(2131296473);
        submitButton = (Button) findView(2131296471);
        sendCodeView = (TextView) findView(2131296524);
        passwordInput = (EditText) findView(2131296754);
        // Focus goes to the password field because the password step comes first.
        passwordInput.requestFocus();

        emailInput = (EditText) findView(2131296731);
        codeInput = (EditText) findView(2131296772);

        sendCodeView.setText(2131886837);
        // The send control starts disabled. The EmailCodeWatcher and the ViewModel countdown below
        // receive it and control it from here on.
        sendCodeView.setEnabled(false);

        // Links the two steppers, which are fetched just above.
        VerticalStepperItemView.bindSteppers(steppers);

        submitButton.setOnClickListener(clickListener);
        verifyPasswordButton.setOnClickListener(clickListener);
        sendCodeView.setOnClickListener(clickListener);
        emailInput.addTextChangedListener(emailWatcher = new EmailCodeWatcher(sendCodeView));

        // Loaded before initView returns, so user is set by the time any click handler can run.
        loadUser();
        viewModel.startCountdown(sendCodeView, emailInput);
    }
}
