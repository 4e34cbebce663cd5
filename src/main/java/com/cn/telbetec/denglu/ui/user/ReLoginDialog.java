/*
 * Bottom dialog that asks for the password again and signs in with it alone. A short password
 * shows an inline error, which clears once the trimmed input reaches 6 characters. When the reply
 * says two-factor is on, the user, carrying the password and a re-login flag, goes to the
 * two-factor screen. The dialog dismisses after any successful reply, and the pending request is
 * disposed with the view.
 */
package com.cn.telbetec.denglu.ui.user;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.cn.zenlenix.dialog.BaseBottomDialog;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.data.net.UserAccountApi;
import com.cn.telbetec.denglu.entity.UserEntity;
import com.cn.telbetec.denglu.widget.IconEditText;
import com.cn.telbetec.denglu.widget.SimpleTextWatcher;
import com.google.android.material.textfield.TextInputLayout;

import observer.ApiObserver;

import io.reactivex.rxjava3.disposables.Disposable;

public class ReLoginDialog extends BaseBottomDialog {
    /**
     * Holds the in-flight login so onDestroyView can dispose it if it is still running.
     */
    protected Disposable request;
    private IconEditText passwordInput;
    private TextInputLayout inputLayout;
    private TextWatcher textWatcher;

    public static void show(FragmentManager manager) {
        // Adding or showing a fragment after state is saved would throw, so the call does nothing
        // at that point.
        if (manager.isStateSaved()) return;
        // The fixed tag keeps a single instance: an existing dialog is shown again only when
        // hidden, and otherwise a new one is added.
        Fragment fragment = manager.findFragmentByTag("ReLoginDialog");
        if (fragment instanceof ReLoginDialog) {
            if (!((ReLoginDialog) fragment).isVisible()) {
                manager.beginTransaction().show(fragment).commit();
            }
        } else {
            new ReLoginDialog().show(manager, "ReLoginDialog");
        }
    }

    private void onDismissClicked(View view) {
        dismiss();
    }

    private void onConfirmClicked(View view) {
        submitPassword();
    }

    private void submitPassword() {
        String password = passwordInput.getTextString();
        // Under 6 characters no request is made; the error stays on the layout until the watcher
        // set in initView clears it.
        if (password.length() < 6) {
            inputLayout.setError(getString(R.string.msg_hint_login_password));
        } else {
            request = UserAccountApi.getInstance().loginWithPassword(password)
                    .subscribeWith(new ApiObserver<UserEntity>(requireActivity(), R.string.loading) {
                        @Override
                        public void onSuccess(@NonNull UserEntity user) {
                            if (!user.isTwoFAuthOff()) {
                                // 需要进行2FA验证
                                user.password = password;
                                user.isReLogin = true;
                                TwoFAPerformAT.launch(requireActivity(), user);
                            }
                            // Reached in both branches, so with two-factor off the dialog simply
                            // closes after the successful login.
                            dismiss();
                        }
                    });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_re_login;
    }

    @Override
    protected void initView(@NonNull View rootView, Bundle savedInstanceState) {
        // The dialog cannot be cancelled by back or a tap outside, leaving only the close button.
        setCancelable(false);
        // Resize mode shrinks the window above the keyboard so the field and buttons remain
        // visible.
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        }
        Button closeButton = rootView.findViewById(R.id.btnClose);
        applyRoundedButtonStyle(closeButton);
        closeButton.setOnClickListener(this::onDismissClicked);
        Button confirmButton = rootView.findViewById(R.id.btnOk);
        inputLayout = rootView.findViewById(R.id.inputLayout);
        passwordInput = (IconEditText) inputLayout.getEditText();
        // getEditText gives null when the layout holds no field; the watcher is then skipped.
        if (passwordInput != null) {
            textWatcher = new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    String content = s.toString().trim();
                    // This only clears the error and never sets one, so errors appear only from
                    // submitPassword.
                    if (content.length() >= 6) inputLayout.setErrorEnabled(false);
                }
            };
            passwordInput.addTextChangedListener(textWatcher);
        }
        confirmButton.setOnClickListener(this::onConfirmClicked);
    }

    @Override
    protected boolean isBottomSheetLocked() {
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing here stops the observer from dismissing or starting the two-factor screen
        // after the view is gone.
        if (request != null && !request.isDisposed()) {
            request.dispose();
        }
        textWatcher = null;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
