/*
 * Bottom sheet that asks the user to verify by fingerprint or by drawing a pattern. When
 * biometrics are enabled in the personal settings, it opens with the fingerprint group visible and
 * FingerprintController running, and the user can switch to the pattern view and back. Otherwise
 * only the pattern view appears. The fingerprint callback forwards success to the listener given
 * through setAuthenticateListener and switches to the pattern view on fallback. onPause stops the
 * reader and records whether the fingerprint group was showing, and onResume restarts it only in
 * that case.
 */
package com.cn.telbetec.denglu.ui.autofill;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;

import com.bright.lockview.PatternLockView;
import com.bright.swirllib.SwirlView;
import com.cn.zenlenix.config.AppKVs;
import com.cn.zenlenix.dialog.BaseBottomDialog;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.ui.verify.FingerprintController;
import com.cn.telbetec.denglu.ui.verify.PatternController;
import com.cn.telbetec.denglu.ui.verify.VerifyCallback;

public class AuthenticateDialog extends BaseBottomDialog {
    private FingerprintController verifyController;
    private VerifyCallback authenticateListener;
    private VerifyCallback lockListener;
    /**
     * Set by onPause when the fingerprint group was visible, and cleared again by onResume once it
     * restarts the reader.
     */
    private boolean fingerprintPaused;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancel and reset together stop any running scan before the dialog goes away;
        // verifyController is created in initView.
        verifyController.cancel();
        verifyController.reset();
    }

    @Override
    public void onPause() {
        super.onPause();
        View root = getView();
        // A missing root view counts as "not showing fingerprint", so onResume will not restart
        // the reader.
        fingerprintPaused = root != null
                && root.findViewById(R.id.group_lock).getVisibility() == View.VISIBLE;
        verifyController.cancel();
        verifyController.reset();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (fingerprintPaused) {
            fingerprintPaused = false;
            verifyController.start();
        }
    }

    @Override
    protected void initView(@NonNull View view, Bundle savedInstanceState) {
        // 1. 是否有指纹
        boolean isSupportFp = AppKVs.getPersonalKVs().isBiometricEnabled();
        final ImageView cancelButton = view.findViewById(R.id.verify_cancel);
        final Button confirmButton = view.findViewById(R.id.confirm_button);
        final PatternLockView lockView = view.findViewById(R.id.pattern_lock_view);
        final TextView lockTipText = view.findViewById(R.id.lock_status_text);
        final SwirlView fingerprintView = view.findViewById(R.id.finger_view);
        // 指纹
        final ImageView imgChange = view.findViewById(R.id.verify_mode);
        final TextView fpStatusText = view.findViewById(R.id.fp_status_text);
        final Group lockGroup = view.findViewById(R.id.group_lock);
        // The group ties the confirm button, fingerprint view and status text together, so one
        // setVisibility call shows or hides the whole fingerprint section.
        lockGroup.setReferencedIds(new int[]{R.id.confirm_button, R.id.finger_view, R.id.fp_status_text});

        // The mode icon starts disabled because the fingerprint section is showing. Only the
        // confirm button's handler enables it, when it switches to the pattern view.
        imgChange.setEnabled(false);
        lockListener = new VerifyCallback() {
            @Override
            public void onVerified() {
                if (authenticateListener != null) {
                    authenticateListener.onVerified();
                }
            }

            @Override
            public void onFallback() {
                lockGroup.setVisibility(View.GONE);
                // 关闭指纹认证
                verifyController.cancel();
                verifyController.reset();
                lockTipText.setText(R.string.login_verify_draw);
                lockView.setVisibility(View.VISIBLE);
            }
        };
        verifyController = new FingerprintController(fingerprintView, fpStatusText, false, lockListener);
        new PatternController(lockView, lockTipText, authenticateListener);
        cancelButton.setOnClickListener(v -> {
            dismiss();
            // Finishing the host activity as well means cancelling ends the whole flow, not only
            // the dialog.
            requireActivity().finish();
        });

        if (isSupportFp) {
            lockGroup.setVisibility(View.VISIBLE);
            lockView.setVisibility(View.GONE);
            // 关闭生物识别
            confirmButton.setOnClickListener(v -> {
                // 关闭指纹认证
                imgChange.setEnabled(true);
                lockGroup.setVisibility(View.GONE);
                imgChange.setImageResource(R.drawable.ic_fingerprint);
                verifyController.cancel();
                lockTipText.setText(R.string.login_verify_draw);
                lockView.setVisibility(View.VISIBLE);
            });
            // 生物识别（取消认证锁定模式）
            imgChange.setOnClickListener(v -> {
                // 开启生物识别
                imgChange.setEnabled(false);
                lockGroup.setVisibility(View.VISIBLE);
                lockView.setVisibility(View.GONE);
                // The scan restarts each time the user comes back from the pattern view, and the
                // icon switches to a gesture image to offer the way back.
                verifyController.start();
                lockTipText.setText(R.string.auth_cancel_and_pattern);
                imgChange.setImageResource(R.drawable.ic_gesture);
            });
            lockTipText.setText(R.string.auth_cancel_and_pattern);
            // 开启生物识别
            verifyController.start();
        } else {
            lockGroup.setVisibility(View.GONE);
            lockView.setVisibility(View.VISIBLE);
            lockTipText.setText(R.string.login_verify_draw);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_auto_fill_verify;
    }

    @Override
    protected boolean isBottomSheetLocked() {
        return true;
    }

    public void setAuthenticateListener(VerifyCallback authenticateListener) {
        this.authenticateListener = authenticateListener;
    }
}
