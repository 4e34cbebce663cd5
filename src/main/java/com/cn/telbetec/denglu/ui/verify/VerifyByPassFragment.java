/*
 * Password verification step. The stored user is looked up by the row id kept in AppKVs, and the
 * trimmed input is compared with that user's password. It also sets light system bars and the
 * navigation bar colour, based on the API level. Empty input and a wrong password each show their
 * own error on the input layout. A match records the verification time and notifies
 * VerifyActivity.
 */
package com.cn.telbetec.denglu.ui.verify;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cn.zenlenix.config.AppKVs;
import com.cn.zenlenix.ui.BaseFragment;
import app.util.DensityUtils;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.data.db.MainDBManager;
import com.cn.telbetec.denglu.entity.UserEntity;
import app.util.WindowUtils;
import com.cn.telbetec.denglu.widget.IconEditText;
import com.google.android.material.textfield.TextInputLayout;

public class VerifyByPassFragment extends BaseFragment {

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        WindowUtils.applyAutoResize(requireActivity());
        // On O and above both the status and navigation bars get light styling. From M to below O
        // only the status bar does, since the light navigation flag starts at O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            requireActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requireActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            requireActivity().getWindow().setNavigationBarColor(ContextCompat.getColor(requireContext(), R.color.windowBackground));
        }
        MainDBManager manager = MainDBManager.getInstance();
        AppKVs.MultiKVs kvs = AppKVs.getMultiKVs();
        int userId = kvs.getUserRowId();
        // Looked up once when the view is created; every click compares against this same record.
        final UserEntity user = manager.getUserById(userId);
        final TextView verifyButton = (TextView) findView(rootView, R.id.button_verify);
        final TextInputLayout inputLayout = (TextInputLayout) findView(rootView, R.id.input_layout);
        final EditText editText = inputLayout.getEditText();
        // Called before the watcher is attached, so only text changes made after setup reach
        // PasswordWatcher.
        IconEditText.applyPaddingWorkaround(DensityUtils.dp2px(requireContext(), 12F), editText);
        editText.addTextChangedListener(new PasswordWatcher(this, inputLayout));
        verifyButton.setOnClickListener(v -> {
            String inputPassword = editText.getText().toString().trim();
            // Input is trimmed first, so input made only of spaces counts as empty and gets the
            // empty-password error, not the incorrect one.
            if (TextUtils.isEmpty(inputPassword)) {
                inputLayout.setErrorEnabled(true);
                inputLayout.setError(getString(R.string.password_empty_error));
            } else if (inputPassword.equals(user.password)) {
                // The time is saved before VerifyActivity is notified, so the success handler
                // already sees the new time.
                AppKVs.getPersonalKVs().setLastVerifyTime(System.currentTimeMillis());
                ((VerifyActivity) requireActivity()).onVerifySuccess();
            } else {
                inputLayout.setErrorEnabled(true);
                inputLayout.setError(getString(R.string.password_incorrect));
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_verify_password;
    }

}
