/*
 * Changes the account password after checking the entered old password against the one held on the
 * stored user. As soon as the views are set up, a notice dialog is shown that cannot be cancelled.
 * On confirm, submitChange runs its checks in a fixed order, and only the final branch calls
 * changePassword, which passes an observer built with a please-wait string to addDisposable.
 */
package com.cn.telbetec.denglu.ui.user;

import android.os.Bundle;
import android.widget.Button;

import com.cn.zenlenix.dialog.DialogUtils;
import com.cn.zenlenix.utils.ToastUtils;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.data.net.UserManager;
import com.cn.telbetec.denglu.entity.UserEntity;
import com.cn.telbetec.denglu.ui.SlideActivity;
import com.cn.telbetec.denglu.widget.RightEditText;

public class ChangePswActivity extends SlideActivity {

    private RightEditText oldPasswordInput;
    private RightEditText newPasswordInput;
    private RightEditText confirmPasswordInput;

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setTitle(R.string.action_change_psw);

        oldPasswordInput = findView(R.id.change_psw_old_input);
        newPasswordInput = findView(R.id.change_psw_new_input);
        confirmPasswordInput = findView(R.id.change_psw_confirm_input);

        oldPasswordInput.setDrawableLeft(2131230956);
        newPasswordInput.setDrawableLeft(2131230956);
        confirmPasswordInput.setDrawableLeft(2131230956);

        Button confirmButton = findView(R.id.change_psw_confirm_button);
        // Each tap calls submitChange directly.
        confirmButton.setOnClickListener(v -> submitChange());
        DialogUtils builder = DialogUtils.createNotice(ChangePswActivity.this);
        builder.setMessage(R.string.change_psw_hint);
        // With setCancelable(false), pressing back or tapping outside does not close the notice.
        builder.setCancelable(false);
        builder.show();
    }

    public void submitChange() {
        String oldPassword = oldPasswordInput.getText().toString().trim();
        String newPassword = newPasswordInput.getText().toString().trim();
        String confirmPassword = confirmPasswordInput.getText().toString().trim();

        final UserEntity user = UserManager.getInstance().getUser();
        // The first failing check wins, in this order: old password mismatch, new password shorter
        // than six, confirmation mismatch, new password equal to old. For example, with the
        // correct old password and a new password of "abc12", the length error shows before the
        // confirmation is looked at.
        if (!user.getPassword().equals(oldPassword)) {
            ToastUtils.showToast(R.string.error_message_old_psw_incorrect);
        } else if (newPassword.length() < 6) {
            ToastUtils.showToast(R.string.error_message_new_psw);
        } else if (!newPassword.equals(confirmPassword)) {
            ToastUtils.showToast(R.string.error_message_new_password_mismatch);
        } else if (newPassword.equals(oldPassword)) {
            ToastUtils.showToast(R.string.error_message_new_password_shouldnt_original);
        } else {
            changePassword(newPassword);
        }
    }

    private void changePassword(String password) {
        final io.reactivex.g<Boolean> o = UserManager.getInstance().changePassword(password);
        ChangePasswordObserver observer =
                new ChangePasswordObserver(ChangePswActivity.this, this, R.string.dialog_message_please_wait);
        o.c(observer);
        addDisposable(observer);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_password;
    }
}
