/*
 * Shows the fingerprint verification screen through a FingerprintController and switches to the
 * pattern screen on request. initView builds the controller, and the controller reports back
 * through the VerifyCallback methods. Listening starts when the window gains focus and stops in W0
 * and F0; F0 also releases the controller.
 */
package com.cn.telbetec.denglu.ui.verify;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentTransaction;

import com.bright.swirllib.SwirlView;
import com.cn.zenlenix.app.BaseFragment2;
import com.cn.zenlenix.utils.SystemUiUtils;
import com.cn.zenlenix.utils.LogUtils;
import com.cn.zenlenix.widget.SafeClickListener;
import com.cn.telbetec.denglu.R;

public class Verify$FingerFragment extends BaseFragment2 implements VerifyCallback {
    /**
     * Created in initView and null until then, which onWindowFocusChangedFix guards against.
     */
    private FingerprintController swirlController;

    @Override
    public int getLayoutId() {
        return R.layout.layout_finger_verify;
    }

    @Override
    protected void initView(@NonNull View view, Bundle savedInstanceState) {
        SystemUiUtils.setSystemBarStyle(y(), 1);
        final AppCompatImageView icon = findView(R.id.fingerIcon);
        final Button switchBtn = findView(R.id.switchBtn);
        final SwirlView swirlView = findView(R.id.swirlView);
        final TextView hint = findView(R.id.fingerHint);
        ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(-1));
        swirlController = new FingerprintController(swirlView, hint, true, this);
        switchBtn.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                switchToPattern();
            }
        });
    }

    /**
     * Shared by the switch button and onSwitchMode, so both paths perform the same swap. It
     * returns early when S().u0() is true; otherwise it builds a transaction around a new
     * Verify$PatternFragment tagged "gesture" for R.id.fl_parent.
     */
    private void switchToPattern() {
        if (S().u0()) {
            return;
        }
        final FragmentTransaction transaction = S().i();
        transaction.r(this);
        transaction.z(4097);
        transaction.t(R.id.fl_parent, new Verify$PatternFragment(), "gesture");
        transaction.j();
    }

    @Override
    public void onSwitchMode() {
        switchToPattern();
    }

    /**
     * The cast means this fragment works only inside VerifyActivity; any other host throws
     * ClassCastException.
     */
    @Override
    public void onVerified() {
        ((VerifyActivity) w1()).onVerifySuccess();
    }

    @Override
    public void W0() {
        super.W0();
        swirlController.stopListening();
    }

    @Override
    public void F0() {
        super.F0();
        swirlController.stopListening();
        swirlController.release();
    }

    @Override
    public void onWindowFocusChangedFix(boolean hasFocus) {
        LogUtils.debug("Verify$FingerFragment", "onWindowFocusChangedFix->" + hasFocus);
        if (swirlController == null) {
            return;
        }
        // Listening starts only when focus is gained; losing focus does nothing here, and stopping
        // is left to W0 and F0.
        if (hasFocus) {
            swirlController.startListening();
        }
    }
}
