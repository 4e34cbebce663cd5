/*
 * Lets the user attach a mobile number to the account: first request a code for the typed number,
 * then submit the number with the code. One debounced listener sends clicks to sendMobileCode or
 * bindMobile by comparing view identity. A successful send stores a 60-second CountDownTimer2 in
 * the CountDownVM. A successful change sets RESULT_OK and finishes. The ViewModel, views and
 * watcher are all set in initView, and onDestroy relies on every one of them being non-null.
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
import com.cn.telbetec.denglu.widget.PhoneCodeWatcher;

import app.util.DensityUtils;
import app.util.KeyboardUtils;
import app.util.ToastUtils;
import app.util.ValidateUtils;

import app.countdown2.CountDownVM;

import app.countdown.CountDownTimer2;
import observer.ApiObserver;

public class BindMobileAT extends BaseActivity2 {

    private TextView sendCodeView;
    private EditText mobileInput;
    private EditText codeInput;
    private Button submitButton;
    private TextWatcher mobileWatcher;
    private CountDownVM viewModel;

    /**
     * Works by reference equality with the fields assigned in initView, so those fields must be
     * set before this listener is attached.
     */
    private DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v == sendCodeView) {
                sendMobileCode();
            } else if (v == submitButton) {
                bindMobile();
            }
        }
    };

    /**
     * The number must pass ValidateUtils.isChinaMobile and the trimmed code must be exactly 6
     * characters. A 7-character code is rejected locally, just like a 5-character one, and no
     * request is sent.
     */
    private void bindMobile() {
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
        // Only the no-data success path is overridden here. Failures and any other results are
        // handled by ApiObserver, which is built with this activity and a string resource.
        addDisposable(UserAccountApi.getInstance().changePhoneNumber(mobile, code)
                .subscribeWith(new ApiObserver<Void>(this, 2131886275) {
                    @Override
                    public void onSuccessNoData() {
                        super.onSuccessNoData();
                        ToastUtils.show(2131886272);
                        // RESULT_OK tells the caller that the number changed. Backing out leaves
                        // the default result.
                        BindMobileAT.this.setResult(RESULT_OK);
                        BindMobileAT.this.finish();
                    }
                }));
    }


    private void sendMobileCode() {
        // Clears the old code before checking the number, so a rejected number still wipes the
        // code field.
        if (codeInput.getText().toString().trim().length() > 0) {
            codeInput.setText("");
        }
        String mobile = mobileInput.getText().toString().trim();
        if (!ValidateUtils.isChinaMobile(mobile)) {
            ToastUtils.show(2131887205);
            return;
        }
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

    @Override
    protected void configureWindow() {
        addUiFlags(UiConfig.WHITE_NAVIGATION);
    }

    @Override
    protected void onDestroy() {
        // Cleanup runs before super.onDestroy here, so the timer and the watcher are released
        // before the base class does its own teardown.
        viewModel.cancelTimer();
        mobileInput.removeTextChangedListener(mobileWatcher);
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return 2131492911;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Must come first: the click handlers and onDestroy both use viewModel.
        viewModel = new ViewModelProvider(this).get(CountDownVM.class);
        toolbarHelper.setTitle(getString(2131886274));
        toolbarHelper.getToolbar().setElevation(DensityUtils.dp2px(getApplicationContext(), 1f));

        mobileInput = (EditText) findView(2131297014);
        codeInput = (EditText) findView(2131297769);
        sendCodeView = (TextView) findView(2131296523);
        submitButton = (Button) findView(2131296466);
        sendCodeView.setText(2131886837);
        sendCodeView.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
        // Starts disabled. The PhoneCodeWatcher and the ViewModel countdown below are both given
        // this view and control it after this point.
        sendCodeView.setEnabled(false);
        // Kept in a field so onDestroy removes the same watcher object.
        mobileInput.addTextChangedListener(mobileWatcher = new PhoneCodeWatcher(sendCodeView));

        viewModel.startCountdown(sendCodeView, mobileInput);
    }
}
