/*
 * Checks the typed password against the current user's stored password. On a match it records the
 * verify time and hands control to VerifyActivity. initView first styles the window with a solid
 * background and light system bars and loads the user once. It then wires the verify button, a tip
 * link that shows the user's password hint and a forgot link that offers to go to login. Errors
 * appear on the input layout and are cleared as soon as non-blank text is typed.
 */
package com.cn.telbetec.denglu.ui.verify;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.cn.zenlenix.app.BaseFragment2;
import com.cn.zenlenix.config.AppKVs;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.entity.UserEntity;
import com.cn.telbetec.denglu.ui.user.LoginRegisterAT;
import com.cn.telbetec.denglu.widget.SimpleTextWatcher;
import com.google.android.material.textfield.TextInputLayout;

import dialog.DialogUtils;

import app.util.WindowUtils;
import app.util.ColorUtil;

import app.database2.DataCenter;

public class Verify_PassFragment extends BaseFragment2 {

    private void checkPassword(EditText editPass, TextInputLayout layoutPass, UserEntity user,
                               View btnVerify) {
        // The input is trimmed first, so input that is only spaces counts as empty and surrounding
        // spaces never reach the comparison.
        final String pass = editPass.getText().toString().trim();
        if (TextUtils.isEmpty(pass)) {
            layoutPass.setErrorEnabled(true);
            layoutPass.setError(getString(2131886467));
            return;
        }
        // This is plain string equality against the stored value. A mismatch only sets an error,
        // and the user can try again.
        if (pass.equals(user.password)) {
            // 保存验证时间
            AppKVs.getPersonalKVs().setLastVerifyTime(System.currentTimeMillis());
            ((VerifyActivity) requireActivity()).onVerifySuccess();
        } else {
            layoutPass.setErrorEnabled(true);
            layoutPass.setError(getString(2131887253));
        }
    }

    private void showPasswordTip(UserEntity user, View clicked) {
        DialogUtils.builder(requireActivity())
                .setTitle(user.userName)
                .setMessage(TextUtils.isEmpty(user.passwordTip) ? getString(2131886469) : user.passwordTip)
                .show();
    }

    private void goToLogin(DialogInterface dialog, int which) {
        LoginRegisterAT.start(requireActivity());
    }

    private void onForgotClicked(View clicked) {
        // The login screen opens only after the user confirms this dialog.
        DialogUtils.showConfirm(requireActivity(), 2131887015, this::goToLogin);
    }

    @Override
    public int getLayoutId() {
        return 2131493077;
    }

    @Override
    protected void initView(@NonNull View view, Bundle savedInstanceState) {
        requireActivity().getWindow().setBackgroundDrawable(
                new ColorDrawable(ContextCompat.getColor(requireContext(), 2131099707)));
        final View decorView = requireActivity().getWindow().getDecorView();
        final int visibility;
        // SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR exists only from API 26, so older devices get just
        // the light status bar. OR-ing with the current visibility keeps any flags already set.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            visibility = decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            visibility = decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(visibility);
        requireActivity().getWindow().setNavigationBarColor(ContextCompat.getColor(requireContext(), 2131099707));

        // The user is read once here, and the listeners below keep this same object.
        final UserEntity user = DataCenter.getUser();

        TextView btnVerify = (TextView) findView(R.id.tv_verify);
        TextInputLayout layoutPass = (TextInputLayout) findView(R.id.input_layout_pass);
        TextView tip = (TextView) findView(R.id.tip);
        TextView forgot = (TextView) findView(R.id.forgot);
        // If any view is missing, the fragment is shown with no listeners attached.
        if (btnVerify == null || layoutPass == null || forgot == null || tip == null) {
            return;
        }
        final EditText editPass = layoutPass.getEditText();
        editPass.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // This only clears the error. Blanking the field again does not bring the error
                // back until verify is pressed.
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    layoutPass.setErrorEnabled(false);
                }
            }
        });

        btnVerify.setOnClickListener(clicked -> this.checkPassword(editPass,
                layoutPass, user, clicked));
        final int primaryColor = ContextCompat.getColor(requireContext(),
                2131099692);
        final ColorStateList colors = ColorUtil.tintColors(primaryColor);
        tip.setTextColor(colors);
        tip.setOnClickListener(clicked -> this.showPasswordTip(user, clicked));
        forgot.setTextColor(colors);
        forgot.setOnClickListener(this::onForgotClicked);

        WindowUtils.applyAutoResize(requireActivity());
    }
}
