/*
 * Changes the account's mobile number in two stepper stages. The typed password is first checked
 * against the locally cached user, then a code is requested for the new number and submitted with
 * it. One debounced listener routes clicks by view identity. A successful code send stores a
 * 60-second CountDownTimer2 in the CountDownVM. A successful change returns RESULT_OK and
 * finishes. initView must set the ViewModel, views, watcher and cached user first, because the
 * handlers and onDestroy all dereference them.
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
import com.cn.telbetec.denglu.widget.PhoneCodeWatcher;

import app.util.KeyboardUtils;
import app.util.ToastUtils;
import app.util.ValidateUtils;

import app.countdown2.CountDownVM;

import app.countdown.CountDownTimer2;
import observer.ApiObserver;

import moe.feng.common.stepperview.VerticalStepperItemView;

import app.database2.DataCenter;

public class ChangeMobileAT extends BaseActivity2 {

    private EditText passwordInput;

    private Button verifyPasswordButton;

    private EditText mobileInput;

    private EditText codeInput;

    private Button submitButton;

    private TextView sendCodeView;

    private PhoneCodeWatcher mobileWatcher;

    /**
     * Index 0 is the password stage and index 1 is the number stage. Both are filled in initView
     * and then linked by bindSteppers.
     */
    private VerticalStepperItemView[] steppers = new VerticalStepperItemView[2];

    /**
     * Read once from DataCenter in initView. Both sendMobileCode and verifyPassword depend on it
     * being non-null.
     */
    private UserEntity user;
    private CountDownVM viewModel;

    /**
     * Compares the clicked view with the stored fields by reference, so the fields must be
     * assigned before this listener is registered on them.
     */
    private DebouncedClickListener clickListener = new DebouncedClickListener() {

        @Override
        public void onSingleClick(View v) {
            if (v == sendCodeView) {
                sendMobileCode();
            } else if (v == submitButton) {
                submitNewMobile();
            } else if (v == verifyPasswordButton) {
                verifyPassword();
            }
        }
    };

    /**
     * The number must pass isChinaMobile and the trimmed code must be exactly 6 characters. For
     * example, "1234567" is rejected locally with no call to changePhoneNumber.
     */
    private void submitNewMobile() {
        KeyboardUtils.hideSoftInputForActivity(this);
        String mobile = mobileInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        if (!ValidateUtils.isChinaMobile(mobile)) {
            ToastUtils.show(2131887205);
            return;
        }
        if (code.length() != 6) {
            ToastUtils.show(2131887212);
            return;
        }
        addDisposable(UserAccountApi.getInstance().changePhoneNumber(mobile, code)
                .subscribeWith(new ApiObserver<Void>(this, 2131886275) {
                    @Override
                    public void onSuccessNoData() {
                        super.onSuccessNoData();
                        ToastUtils.show(2131886272);
                        ChangeMobileAT.this.setResult(RESULT_OK);
                        ChangeMobileAT.this.finish();
                    }
                }));
    }

    private void sendMobileCode() {
        String mobile = mobileInput.getText().toString().trim();
        // Blocks a code request for the number already on the account. This is an exact string
        // match on the trimmed input.
        if (user.phone.equals(mobile)) {
            ToastUtils.showLong(2131887203);
            return;
        }
        if (!ValidateUtils.isChinaMobile(mobile)) {
            ToastUtils.show(2131887205);
            return;
        }
        // The previous code is cleared only after both checks pass, so a rejected number keeps
        // whatever code was typed.
        if (codeInput.getText().toString().trim().length() > 0) {
            codeInput.setText("");
        }
        // Only the no-data success callback is overridden. There it stores the new countdown in
        // the ViewModel so the send control stays blocked.
        addDisposable(UserAccountApi.getInstance().sendPhoneCode(mobile)
                .subscribeWith(new ApiObserver<Void>(this, 2131886839) {
                    @Override
                    public void onSuccessNoData() {
                        super.onSuccessNoData();
                        // blocks the send button until the countdown ends
                        viewModel.timer = new CountDownTimer2(sendCodeView, mobileInput, 60);
                        viewModel.timer.start();
                    }
                }));
    }


    /**
     * Local check only. The trimmed input must be non-empty and equal the cached password. On a
     * match the two steppers take states 2 and 1, as in ChangeEmailAT.
     */
    private void verifyPassword() {
        String password = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(password) || !user.password.equals(password)) {
            ToastUtils.showError(2131886381);
            return;
        }
        ToastUtils.showSuccess(2131887258);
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
        // Stops the ViewModel's countdown and removes the watcher from this instance's number
        // field.
        viewModel.cancelTimer();
        mobileInput.removeTextChangedListener(mobileWatcher);
    }

    @Override
    public int getLayoutId() {
        return 2131492913;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Fetched first because later handlers and onDestroy rely on it.
        viewModel = new ViewModelProvider(this).get(CountDownVM.class);
        toolbarHelper.setTitle(getString(2131886349));

        steppers[0] = (VerticalStepperItemView) findView(2131297446);
        steppers[1] = (VerticalStepperItemView) findView(2131297447);

        verifyPasswordButton = (Button) findView(2131296473);
        submitButton = (Button) findView(2131296472);
        sendCodeView = (TextView) findView(2131296524);

        passwordInput = (EditText) findView(2131296754);
        mobileInput = (EditText) findView(2131296758);
        codeInput = (EditText) findView(2131296773);

        sendCodeView.setText(2131886837);
        // Starts disabled. The PhoneCodeWatcher and the ViewModel countdown are given this view
        // and control it from then on.
        sendCodeView.setEnabled(false);

        VerticalStepperItemView.bindSteppers(steppers);

        submitButton.setOnClickListener(clickListener);
        sendCodeView.setOnClickListener(clickListener);
        verifyPasswordButton.setOnClickListener(clickListener);
        mobileInput.addTextChangedListener(mobileWatcher = new PhoneCodeWatcher(sendCodeView));

        // Set before initView returns, so any click already sees a non-null user.
        user = DataCenter.getUser();
        // Focus goes to the password field because the password stage comes first.
        passwordInput.requestFocus();
        viewModel.startCountdown(sendCodeView, mobileInput);
    }

}
