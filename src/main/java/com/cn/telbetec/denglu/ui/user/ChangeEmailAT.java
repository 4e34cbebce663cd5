/*
 * Replaces the account email in two steps, shown as two VerticalStepperItemView steps linked by
 * bindSteppers. Step one shows the stored email in a non-editable field, sends a code to it and
 * verifies that code. Step two sends a code to a new address and binds it with the same bindEmail
 * call the plain binding screen uses. A ChangeEmailClickListener built with this activity receives
 * the next, back and both get-code clicks and calls the package-private methods. The user loaded
 * in initData is kept in a field so the new address can be compared with the old one.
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
import com.cn.telbetec.denglu.widget.EmailHintWatcher;

import moe.feng.common.stepperview.VerticalStepperItemView;

public class ChangeEmailAT extends SlideActivity {

    Button nextButton;
    Button backButton;
    TextView currentSendCodeText;
    TextView newSendCodeText;
    private EditText currentEmailInput;
    EditText newEmailInput;
    private EditText currentCodeInput;
    private EditText newCodeInput;
    private EmailHintWatcher currentEmailWatcher;
    private EmailHintWatcher newEmailWatcher;
    /**
     * Package-private, so other classes in this package may assign these holders; onDestroy
     * releases both in a single call.
     */
    RequestHolder requestHelperA;
    RequestHolder requestHelperB;
    /**
     * Filled in initData from change_step_a and change_step_b, in that order, before bindSteppers
     * links the two steps.
     */
    VerticalStepperItemView[] stepViews = new VerticalStepperItemView[2];
    private ActionViewHelper clickListener = new ChangeEmailClickListener(this);
    private UserEntity user;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RequestHolder.release(requestHelperA, requestHelperB);
        currentEmailInput.removeTextChangedListener(currentEmailWatcher);
        newEmailInput.removeTextChangedListener(newEmailWatcher);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setTitle(R.string.change_email);

        stepViews[0] = findView(R.id.change_step_a);
        stepViews[1] = findView(R.id.change_step_b);

        nextButton = findView(R.id.change_email_step_next_button);
        backButton = findView(R.id.change_email_step_back_button);
        currentSendCodeText = findView(R.id.change_step_currentSendCode_button);
        newSendCodeText = findView(R.id.change_step_newSendCode_button);
        currentEmailInput = findView(R.id.change_email_step_currentEmail_input);
        // The current address is made non-editable through RequestHolder.setEditable, so step one
        // sends the value loaded from the stored user.
        RequestHolder.setEditable(false, currentEmailInput);
        newEmailInput = findView(R.id.change_email_step_newEmail_input);
        currentCodeInput = findView(R.id.change_email_step_currentCode_input);
        newCodeInput = findView(R.id.change_email_step_newCode_input);

        currentSendCodeText.setText(R.string.get_code);
        // Starts enabled because loadCurrentEmail fills its field below; the new-email control
        // starts disabled.
        currentSendCodeText.setEnabled(true);
        newSendCodeText.setText(R.string.get_code);
        newSendCodeText.setEnabled(false);

        VerticalStepperItemView.bindSteppers(stepViews);

        backButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        newSendCodeText.setOnClickListener(clickListener);
        currentSendCodeText.setOnClickListener(clickListener);

        currentEmailWatcher = new EmailHintWatcher(currentSendCodeText);
        newEmailWatcher = new EmailHintWatcher(newSendCodeText);
        currentEmailInput.addTextChangedListener(currentEmailWatcher);
        newEmailInput.addTextChangedListener(newEmailWatcher);

        // Must run after the views are found and the watchers attached. It also sets the user
        // field that sendCodeToNewEmail dereferences.
        loadCurrentEmail();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_email;
    }

    final void verifyCurrentEmail() {
        final String email = currentEmailInput.getText().toString().trim();
        final String code = currentCodeInput.getText().toString().trim();
        if (!ValidateUtils.isEmail(email)) {
            ToastUtils.showError(R.string.error_message_email);
            return;
        }
        // Same exact six-character rule as in bindNewEmail.
        if (code.length() != 6) {
            ToastUtils.showError(R.string.error_message_code);
            return;
        }

        // Uses change_wait_hint as its progress text. What happens after success is handled in
        // VerifyCurrentEmailObserver, not in this method.
        final io.reactivex.g<Void> observable = UserManager.getInstance().verifyCurrentEmail(email, code);

        final VerifyCurrentEmailObserver observer =
                new VerifyCurrentEmailObserver(this, this, R.string.change_wait_hint);
        observable.c(observer);
        addDisposable(observer);
    }

    final void bindNewEmail() {
        ActivityStack.hideKeyboard(this);

        final String email = newEmailInput.getText().toString().trim();
        final String code = newCodeInput.getText().toString().trim();

        if (!ValidateUtils.isEmail(email)) {
            ToastUtils.showError(R.string.error_message_email);
            return;
        }
        if (code.length() != 6) {
            ToastUtils.showError(R.string.error_message_code);
            return;
        }

        final io.reactivex.g<Void> observable = UserManager.getInstance().bindEmail(email, code);

        final BindNewEmailObserver observer = new BindNewEmailObserver(this, this, R.string.bind_progress);
        observable.c(observer);
        addDisposable(observer);
    }

    private void loadCurrentEmail() {
        user = UserManager.getInstance().getUser();
        currentEmailInput.setText(user.getEmail());
        // Puts the cursor after the loaded text; the position is taken from the field, so an empty
        // email gives position 0.
        currentEmailInput.setSelection(currentEmailInput.getText().length());
    }

    final void sendCodeToNewEmail() {
        final String email = newEmailInput.getText().toString().trim();
        // Checked before format validation and against the untrimmed stored email, so entering the
        // current address produces a warning instead of a request. String.equals is
        // case-sensitive, so the same address in different letter case passes this check.
        if (user.getEmail().equals(email)) {
            ToastUtils.showWarning(R.string.hint_new_email_shouldnt_current);
            return;
        }
        if (!ValidateUtils.isEmail(email)) {
            ToastUtils.showError(R.string.error_message_email);
            return;
        }
        // The new-code field is cleared only after both checks pass, whereas
        // sendCodeToCurrentEmail clears its field first.
        if (newCodeInput.getText().toString().trim().length() > 0) newCodeInput.setText("");
        final io.reactivex.g<Void> observable = UserManager.getInstance().sendBindEmailCode(email);
        final SendNewEmailCodeObserver observer =
                new SendNewEmailCodeObserver(this, this, R.string.send_code_progress);
        observable.c(observer);
        addDisposable(observer);
    }

    final void sendCodeToCurrentEmail() {
        if (currentCodeInput.getText().toString().trim().length() > 0) currentCodeInput.setText("");

        final String email = currentEmailInput.getText().toString().trim();
        if (!ValidateUtils.isEmail(email)) {
            ToastUtils.showError(R.string.error_message_email);
            return;
        }

        // Calls sendCurrentEmailCode rather than sendBindEmailCode, so the code is requested for
        // the existing address.
        final io.reactivex.g<Void> observable = UserManager.getInstance().sendCurrentEmailCode(email);
        final SendCurrentEmailCodeObserver observer =
                new SendCurrentEmailCodeObserver(this, this, R.string.send_code_progress);
        observable.c(observer);
        addDisposable(observer);
    }
}
