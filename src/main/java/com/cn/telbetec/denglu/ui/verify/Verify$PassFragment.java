/*
 * Lets the user verify by typing the account password and offers a password hint and a way to
 * register a new account. initView styles the window, then wires the confirm, help and register
 * views to the current user, which is read once from DataRepository. A correct password records
 * the verification time and reports success to VerifyActivity.
 */
package com.cn.telbetec.denglu.ui.verify;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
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
import com.cn.zenlenix.dialog.DialogBuilder;
import com.cn.zenlenix.utils.ActivityUtils;
import com.cn.zenlenix.utils.ColorUtils;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.data.db.repository.DataRepository;
import com.cn.telbetec.denglu.entity.UserEntity;
import com.cn.telbetec.denglu.ui.user.LoginRegisterAT;
import com.cn.telbetec.denglu.widget.SimpleTextWatcher;
import com.google.android.material.textfield.TextInputLayout;

public class Verify$PassFragment extends BaseFragment2 {
    @Override
    public int getLayoutId() {
        return R.layout.layout_password_verify;
    }

    @Override
    protected void initView(@NonNull View view, Bundle savedInstanceState) {
        // Window background and light system bars
        w1().getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(x1(), R.color.cardBg)));
        // The light status bar flag needs Android M and the light navigation bar flag needs O. So
        // O and later get both flags, M through N get only the status flag, and older versions get
        // neither.
        View decorView = w1().getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // Navigation bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            w1().getWindow().setNavigationBarColor(ContextCompat.getColor(x1(), R.color.cardBg));
        }
        final UserEntity entity = DataRepository.getCurrentUser();
        final TextView confirmButton = findView(R.id.confirmBtn);
        final TextInputLayout passwordLayout = findView(R.id.passwordLayout);
        final TextView helpTv = findView(R.id.help);
        final TextView registerTv = findView(R.id.register);
        // If any of these views is missing, the method returns before any listener is set and the
        // screen stays inert.
        if (confirmButton == null || passwordLayout == null
                || helpTv == null || registerTv == null) {
            return;
        }
        // Password view
        final EditText editText = passwordLayout.getEditText();
        // Clears the error as soon as the field holds non-blank text, so an earlier error
        // disappears while the user types.
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    passwordLayout.setErrorEnabled(false);
                }
            }
        });
        // The input is trimmed before checking, so whitespace-only input counts as empty and shows
        // the empty-password error rather than the wrong-password one.
        confirmButton.setOnClickListener(v -> {
            final String pass = editText.getText().toString().trim();
            if (TextUtils.isEmpty(pass)) {
                passwordLayout.setErrorEnabled(true);
                passwordLayout.setError(a0(R.string.tip_password_empty));
                return;
            }
            // On a match, the current time is stored through setLastVerifyTime before success is
            // reported. On a mismatch, only the error is shown and the typed text stays in the
            // field.
            if (pass.equals(entity.password)) {
                AppKVs.getSecurity().setLastVerifyTime(System.currentTimeMillis());
                ((VerifyActivity) w1()).onVerifySuccess();
            } else {
                passwordLayout.setErrorEnabled(true);
                passwordLayout.setError(a0(R.string.tip_password_error));
            }
        });
        // Password hint
        final ColorStateList textColor = ColorUtils.createColorStateList(ContextCompat.getColor(x1(), R.color.colorPrimaryDark));
        helpTv.setTextColor(textColor);
        helpTv.setOnClickListener(v -> {
            final DialogBuilder builder = DialogBuilder.create(w1());
            builder.setTitle(entity.userName);
            // TextUtils.isEmpty treats both null and empty as missing, so either case shows the
            // no_password_hint text.
            builder.setMessage(TextUtils.isEmpty(entity.passwordTip) ?
                    a0(R.string.no_password_hint) : entity.passwordTip);
            builder.show();
        });
        // New account register
        registerTv.setTextColor(textColor);
        // The registration screen opens only after the user confirms the dialog.
        registerTv.setOnClickListener(v -> {
            final DialogBuilder builder = DialogBuilder.createConfirm(w1(),
                    (dialog, which) -> LoginRegisterAT.start(w1()));
            builder.setMessage(R.string.register_tip);
            builder.show();
        });
        ActivityUtils.prepare(w1());
    }
}
