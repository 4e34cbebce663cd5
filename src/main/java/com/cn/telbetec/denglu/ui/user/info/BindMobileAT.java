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

import util.DisplayUtils;
import app.util.KeyboardUtils;
import app.util.ToastUtils;
import util.Validator;

import viewmodel.CountDownVM;

import timer.CountDownTimer2;
import observer.ApiObserver;

public class BindMobileAT extends BaseActivity2 {

    private TextView sendCodeView;
    private EditText mobileInput;
    private EditText codeInput;
    private Button submitButton;
    private TextWatcher mobileWatcher;
    private CountDownVM viewModel;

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

    private void bindMobile() {
        KeyboardUtils.hideSoftInput(this);
        String mobile = mobileInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        if (!Validator.isMobile(mobile)) {
            ToastUtils.showShort(2131887205);
            return;
        }
        if (code.length() != 6) {
            ToastUtils.showShort(2131887212);
            return;
        }
        addDisposable(UserAccountApi.getInstance().changePhoneNumber(mobile, code)
                .N(new ApiObserver<Void>(this, 2131886275) {
                    @Override
                    public void a() {
                        super.a();
                        ToastUtils.showShort(2131886272);
                        BindMobileAT.this.setResult(RESULT_OK);
                        BindMobileAT.this.finish();
                    }
                }));
    }


    private void sendMobileCode() {
        if (codeInput.getText().toString().trim().length() > 0) {
            codeInput.setText("");
        }
        String mobile = mobileInput.getText().toString().trim();
        if (!Validator.isMobile(mobile)) {
            ToastUtils.showShort(2131887205);
            return;
        }
        addDisposable(UserAccountApi.getInstance().sendPhoneCode(mobile)
                .N(new ApiObserver<Void>(this, 2131886839) {
                    @Override
                    public void a() {
                        super.a();
                        // blocks the send button until the countdown ends
                        viewModel.countDownTimer = new CountDownTimer2(sendCodeView, mobileInput, 60);
                        viewModel.countDownTimer.start();
                    }
                }));
    }

    @Override
    protected void configureWindow() {
        setFlags(512);
    }

    @Override
    protected void onDestroy() {
        viewModel.release();
        mobileInput.removeTextChangedListener(mobileWatcher);
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return 2131492911;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        viewModel = new ViewModelProvider(this).get(CountDownVM.class);
        titleBar.setTitle(getString(2131886274));
        titleBar.getView().setElevation(DisplayUtils.dp2px(getApplicationContext(), 1f));

        mobileInput = (EditText) findView(2131297014);
        codeInput = (EditText) findView(2131297769);
        sendCodeView = (TextView) findView(2131296523);
        submitButton = (Button) findView(2131296466);
        sendCodeView.setText(2131886837);
        sendCodeView.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
        sendCodeView.setEnabled(false);
        mobileInput.addTextChangedListener(mobileWatcher = new PhoneCodeWatcher(sendCodeView));

        viewModel.attach(sendCodeView, mobileInput);
    }
}
