/*
 * Replaces the account mobile number in two steps, in parallel with the email change screen. Step
 * one sends a code to the stored number and verifies it; step two sends a code to a new number and
 * binds it with bindPhone. The stored user is read once in initData, shown in a non-editable
 * field, and kept for the comparisons in both send methods. A ChangeMobileClickListener created
 * with this activity receives the next, back and both get-code clicks, and each request's observer
 * is passed to addDisposable.
 */
package com.cn.telbetec.denglu.ui.user;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cn.zenlenix.ui.ActionViewHelper;
import com.cn.zenlenix.utils.ActivityStack;
import com.cn.zenlenix.utils.ToastUtils;
import com.cn.zenlenix.utils.ValidateUtils;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.data.net.UserManager;
import com.cn.telbetec.denglu.entity.UserEntity;
import com.cn.telbetec.denglu.ui.SlideActivity;
import com.cn.telbetec.denglu.util.RequestHolder;
import com.cn.telbetec.denglu.widget.PhoneHintWatcher;

import moe.feng.common.stepperview.VerticalStepperItemView;

public class ChangeMobileAT extends SlideActivity {

    Button nextButton;
    Button backButton;
    TextView currentSendCodeText;
    TextView newSendCodeText;
    private EditText currentPhoneInput;
    EditText newPhoneInput;
    private EditText currentCodeInput;
    private EditText newCodeInput;
    private PhoneHintWatcher currentPhoneWatcher;
    private PhoneHintWatcher newPhoneWatcher;
    /**
     * Package-private holders that onDestroy releases together; nothing in this class assigns
     * them.
     */
    RequestHolder requestHelperA;
    RequestHolder requestHelperB;
    VerticalStepperItemView[] stepViews = new VerticalStepperItemView[2];
    private ActionViewHelper clickListener = new ChangeMobileClickListener(this);
    private UserEntity user;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RequestHolder.release(requestHelperA, requestHelperB);
        currentPhoneInput.removeTextChangedListener(currentPhoneWatcher);
        newPhoneInput.removeTextChangedListener(newPhoneWatcher);
    }

    final void bindNewPhone() {
        ActivityStack.hideKeyboard(this);
        final String phone = newPhoneInput.getText().toString().trim();
        final String code = newCodeInput.getText().toString().trim();

        if (!ValidateUtils.isMobile(phone)) {
            ToastUtils.showError(R.string.error_message_mobile);
            return;
        }
        // Requires exactly six characters after trimming; the characters themselves are not
        // checked here.
        if (code.length() != 6) {
            ToastUtils.showError(R.string.error_message_code);
            return;
        }

        final io.reactivex.g<Void> observable = UserManager.getInstance().bindPhone(phone, code);

        final BindNewPhoneObserver observer = new BindNewPhoneObserver(this, this, R.string.bind_progress);
        observable.c(observer);
        addDisposable(observer);
    }

    final void sendCodeToNewPhone() {
        final String phone = newPhoneInput.getText().toString().trim();
        // Blocks reuse of the current number before the format check. Only the ends are trimmed,
        // so the typed value must match the stored string exactly to be caught.
        if (user.getPhoneNumber().equals(phone)) {
            ToastUtils.showWarning(R.string.hint_new_phone_shouldnt_current);
            return;
        }
        if (!ValidateUtils.isMobile(phone)){
            ToastUtils.showError(R.string.error_message_mobile);
            return;
        }
        // Cleared only after validation succeeds, so a rejected number leaves the typed code in
        // place.
        if (newCodeInput.getText().toString().trim().length() > 0) newCodeInput.setText("");
        final io.reactivex.g<Void> observable = UserManager.getInstance().sendBindPhoneCode(phone);
        final SendNewPhoneCodeObserver observer =
                new SendNewPhoneCodeObserver(this, this, R.string.send_code_progress);
        observable.c(observer);
        addDisposable(observer);
    }

    final void sendCodeToCurrentPhone() {
        final String phone = currentPhoneInput.getText().toString().trim();
        // Unlike the email screen, the current number must equal the stored one before a code is
        // sent, and this check runs before format validation.
        if (!user.getPhoneNumber().equals(phone)) {
            ToastUtils.showWarning(R.string.hint_currentphone_mismatch);
            return;
        }
        if (!ValidateUtils.isMobile(phone)) {
            ToastUtils.showError(R.string.error_message_mobile);
            return;
        }
        if (currentCodeInput.getText().toString().trim().length() > 0) currentCodeInput.setText("");
        final io.reactivex.g<Void> observable = UserManager.getInstance().sendCurrentPhoneCode(phone);
        final SendCurrentPhoneCodeObserver observer =
                new SendCurrentPhoneCodeObserver(this, this, R.string.send_code_progress);
        observable.c(observer);
        addDisposable(observer);
    }

    /**
     * Checks the number format and the six-character code, then asks the server to verify. The
     * stored-number comparison from sendCodeToCurrentPhone is not repeated here.
     */
    final void verifyCurrentPhone() {
        final String phone = currentPhoneInput.getText().toString().trim();
        final String code = currentCodeInput.getText().toString().trim();
        if (!ValidateUtils.isMobile(phone)) {
            ToastUtils.showError(R.string.error_message_mobile);
            return;
        }
        if (code.length() != 6) {
            ToastUtils.showError(R.string.error_message_code);
            return;
        }

        final io.reactivex.g<Void> observable = UserManager.getInstance().verifyCurrentPhone(phone, code);
        final VerifyCurrentPhoneObserver observer =
                new VerifyCurrentPhoneObserver(this, this, R.string.change_wait_hint);
        observable.c(observer);
        addDisposable(observer);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setTitle(R.string.change_mobile_phone);
        stepViews[0] = findView(R.id.change_step_a);
        stepViews[1] = findView(R.id.change_step_b);
        nextButton = findView(R.id.change_mobile_step_next_button);
        backButton = findView(R.id.change_mobile_step_back_button);
        currentSendCodeText = findView(R.id.change_step_currentSendCode_button);
        newSendCodeText = findView(R.id.change_step_newSendCode_button);
        currentPhoneInput = findView(R.id.change_mobile_step_currentPhone_input);
        // Shows the stored number read-only; setEditable is called before the text is set at the
        // end of initData.
        RequestHolder.setEditable(false, currentPhoneInput);
        newPhoneInput = findView(R.id.change_mobile_step_newPhone_input);
        currentCodeInput = findView(R.id.change_mobile_step_currentCode_input);
        newCodeInput = findView(R.id.change_mobile_step_newCode_input);

        currentSendCodeText.setText(R.string.get_code);
        currentSendCodeText.setEnabled(true);
        newSendCodeText.setText(R.string.get_code);
        newSendCodeText.setEnabled(false);

        VerticalStepperItemView.bindSteppers(stepViews);

        nextButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        currentSendCodeText.setOnClickListener(clickListener);
        newSendCodeText.setOnClickListener(clickListener);

        // Each watcher is given the get-code view for its own step.
        currentPhoneWatcher = new PhoneHintWatcher(currentSendCodeText);
        currentPhoneInput.addTextChangedListener(currentPhoneWatcher);
        newPhoneWatcher = new PhoneHintWatcher(newSendCodeText);
        newPhoneInput.addTextChangedListener(newPhoneWatcher);

        // Loaded last, after the watchers are attached, so setText here passes through
        // currentPhoneWatcher. Both send methods read this field.
        user = UserManager.getInstance().getUser();
        currentPhoneInput.setText(user.getPhoneNumber());
        currentPhoneInput.setSelection(currentPhoneInput.getText().length());
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_mobile;
    }
}
