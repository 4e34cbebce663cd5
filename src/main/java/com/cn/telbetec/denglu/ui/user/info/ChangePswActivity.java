/*
 * Changes the account password through three linked steppers, each with its own button. The first
 * button only moves from stepper 0 to stepper 1. The second compares the typed old password with
 * the cached user's password and, on a match, moves from stepper 1 to stepper 2. The submit button
 * runs validateAndSubmit, which checks the new password, its confirmation and the code locally
 * before calling changePassword. A true response returns RESULT_OK and finishes; false shows a
 * toast and stays open.
 */
package com.cn.telbetec.denglu.ui.user.info;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.cn.zenlenix.app.BaseActivity2;
import com.cn.telbetec.denglu.data.net.UserAccountApi;
import com.cn.telbetec.denglu.widget.IconEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.util.ToastUtils;

import moe.feng.common.stepperview.VerticalStepperItemView;

import observer.ApiObserver;
import app.database2.DataCenter;

public class ChangePswActivity extends BaseActivity2 {

    /**
     * Three steppers in layout order. Each handler moves the state from one index to the next.
     */
    private VerticalStepperItemView[] steppers = new VerticalStepperItemView[3];

    private IconEditText oldPasswordInput;

    private IconEditText newPasswordInput;

    private IconEditText codeInput;

    private IconEditText confirmPasswordInput;

    private void onSubmitClick(View view) {
        validateAndSubmit();
    }

    /**
     * Reads no input. It only changes the states of the first two steppers.
     */
    private void advanceSteps(View view) {
        steppers[0].setState(2);
        steppers[1].setState(1);
    }

    /**
     * The untrimmed text is compared with the cached password. A match moves the states from
     * stepper 1 to stepper 2; a mismatch only shows an error toast.
     */
    private void checkOldPassword(View view) {
        String oldPassword = oldPasswordInput.getTextString();

        if (!DataCenter.getUser().password.equals(oldPassword)) {
            ToastUtils.showError(2131886381);
        } else {
            steppers[1].setState(2);
            steppers[2].setState(1);
        }
    }

    /**
     * Success is decided by the Boolean in the response: true finishes with RESULT_OK, false shows
     * a long toast and keeps the screen open for another attempt.
     */
    private void submitNewPassword(String newPassword1, String code1) {
        addDisposable(UserAccountApi.getInstance().changePassword(newPassword1, code1)
                .subscribeWith(new ApiObserver<Boolean>(this, 2131886896) {
                    @Override
                    public void onSuccess(@NonNull Boolean b) {
                        if (b) {
                            ToastUtils.showLong(2131887241);
                            ChangePswActivity.this.setResult(RESULT_OK);
                            ChangePswActivity.this.finish();
                        } else {
                            ToastUtils.showLong(2131887240);
                        }
                    }
                }));
    }

    @Override
    protected void configureWindow() {
        addUiFlags(UiConfig.WHITE_NAVIGATION, UiConfig.AUTO_RESIZE);
    }


    /**
     * The checks run in a fixed order, and the first failure shows its toast and stops. The new
     * password needs at least 6 characters, must match the confirmation, must differ from the
     * cached current password, and the code must be non-empty. For example, "abc12" fails the
     * length check before confirmation is looked at, and "abc123" against "abc124" fails the match
     * check.
     */
    public void validateAndSubmit() {
        String newPassword = newPasswordInput.getTextString();
        String confirmPassword = confirmPasswordInput.getTextString();
        String code = codeInput.getTextString();

        if (newPassword.length() < 6) {
            ToastUtils.showError(2131886703);
            return;
        }

        if (!newPassword.equals(confirmPassword)) {
            ToastUtils.showError(2131886702);
            return;
        }

        if (newPassword.equals(DataCenter.getUser().password)) {
            ToastUtils.showError(2131886701);
            return;
        }

        if (TextUtils.isEmpty(code)) {
            ToastUtils.showError(2131886468);
            return;
        }
        submitNewPassword(newPassword, code);
    }


    @Override
    public int getLayoutId() {
        return 2131492914;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // The title joins the screen title and the cached user name with a hyphen, as "%s-%s".
        toolbarHelper.setTitle(String.format("%s-%s", getString(2131886351), DataCenter.getUser().userName));
        steppers[0] = (VerticalStepperItemView) findView(2131297447);
        steppers[1] = (VerticalStepperItemView) findView(2131297448);
        steppers[2] = (VerticalStepperItemView) findView(2131297449);

        oldPasswordInput = (IconEditText) findView(2131296746);
        newPasswordInput = (IconEditText) findView(2131296743);
        codeInput = (IconEditText) findView(2131296748);
        confirmPasswordInput = (IconEditText) findView(2131296723);

        ((Button) findView(2131296518)).setOnClickListener(this::onSubmitClick);
        ((Button) findView(2131296528)).setOnClickListener(this::advanceSteps);
        // Shows the cached user's password tip as helper text, prefixed by a string resource and
        // ": ".
        TextInputLayout layout = (TextInputLayout) findView(2131297001);
        layout.setHelperText(String.format("%s: %s", getString(2131887165), DataCenter.getUser().passwordTip));
        ((Button) findView(2131296529)).setOnClickListener(this::checkOldPassword);
    }
}
