/*
 * Shows the pattern verification screen. initView styles the system bars and the avatar, then
 * passes the lock view and error text to a PatternController, with this fragment as the callback.
 * Success is passed to VerifyActivity, and a mode switch shows a toast and then swaps in the
 * password screen.
 */
package com.cn.telbetec.denglu.ui.verify;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.bright.lockview.PatternLockView;
import com.cn.zenlenix.app.BaseFragment2;
import com.cn.zenlenix.utils.SystemUiUtils;
import com.cn.zenlenix.utils.ToastUtils;
import com.cn.zenlenix.utils.DensityUtils;
import com.cn.telbetec.denglu.R;

public class Verify$PatternFragment extends BaseFragment2 implements VerifyCallback {

    @Override
    public int getLayoutId() {
        return R.layout.layout_gesture_verify;
    }

    @Override
    protected void initView(@NonNull View view, Bundle savedInstanceState) {
        SystemUiUtils.setSystemBarStyle(y(), 0);
        final int color = ContextCompat.getColor(x1(), R.color.windowBg);
        SystemUiUtils.setSystemBarColor(w1(), color);
        final PatternLockView patternView = findView(R.id.patternView);
        final AppCompatImageView icon = findView(R.id.avatar);
        final TextView errorTv = findView(R.id.errorTv);
        // Gives the avatar an oval background and 20 dp of padding on every side;
        // DensityUtils.dp2px converts the padding to pixels.
        final GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setShape(GradientDrawable.OVAL);
        bgDrawable.setColor(Color.parseColor("#eeffffff"));
        final int padding = DensityUtils.dp2px(x1(), 20);
        icon.setPadding(padding, padding, padding, padding);
        icon.setBackground(bgDrawable);

        // The controller is not kept in a field; only the references passed to it here link it to
        // this fragment.
        new PatternController(patternView, errorTv, this);
    }

    /**
     * A mode switch always leads to Verify$PassFragment, tagged "password", in R.id.fl_parent
     * after the no_finger_types toast. When y1().u0() is true, the toast still shows but no swap
     * happens.
     */
    @Override
    public void onSwitchMode() {
        ToastUtils.show(R.string.no_finger_types);
        if (y1().u0()) {
            return;
        }
        final FragmentTransaction transaction = y1().i();
        transaction.n(this);
        transaction.z(4097);
        transaction.t(R.id.fl_parent, new Verify$PassFragment(), "password");
        transaction.j();
    }

    /**
     * The cast requires this fragment to be hosted by VerifyActivity.
     */
    @Override
    public void onVerified() {
        ((VerifyActivity) w1()).onVerifySuccess();
    }
}
