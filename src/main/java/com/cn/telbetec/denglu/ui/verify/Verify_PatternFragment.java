/*
 * Shows the pattern lock and reports its outcome to VerifyActivity. PatternUiHelper drives the
 * lock view and the message and calls back here. A correct pattern finishes verification. Too many
 * wrong tries replace this fragment with the password check in the same container.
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

import com.bright.lockview.PatternLockView;
import com.cn.zenlenix.app.BaseFragment2;
import com.cn.zenlenix.utils.SystemUiUtils;
import com.cn.telbetec.denglu.R;

import app.util.ToastUtils;
import app.util.DensityUtils;

import app.patternlock.PatternListener;
import app.patternlock.PatternUiHelper;

public class Verify_PatternFragment extends BaseFragment2 implements PatternListener {
    @Override
    public void onPatternCorrect() {
        ((VerifyActivity) requireActivity()).onVerifySuccess();
    }

    @Override
    public void onTooManyAttempts() {
        ToastUtils.show(2131887059);
        // Committing after the state is saved would throw, so in that case the swap is skipped and
        // only the toast shows.
        if (getParentFragmentManager().isStateSaved()) {
            return;
        }
        getParentFragmentManager().beginTransaction().remove(this)
                .setTransition(4097)
                .replace(R.id.layout_fragment, new Verify_PassFragment(), "password")
                .commit();
    }

    @Override
    public int getLayoutId() {
        return 2131493076;
    }

    @Override
    protected void initView(@NonNull View view, Bundle savedInstanceState) {
        SystemUiUtils.setSystemUiMode(getActivity(), 0);
        final int color = ContextCompat.getColor(requireContext(), 2131099804);
        SystemUiUtils.setNavigationBarColor2(requireActivity(), color);

        PatternLockView patternLockView = (PatternLockView) findView(R.id.cgv);
        AppCompatImageView icon = (AppCompatImageView) findView(R.id.icon);
        TextView message = (TextView) findView(R.id.message);

        // This is a semi-transparent white circle behind the icon. The 20dp padding keeps the
        // image inside the circle.
        final GradientDrawable bgShape = new GradientDrawable();
        bgShape.setShape(GradientDrawable.OVAL);
        bgShape.setColor(Color.parseColor("#eeffffff"));
        final int patternIconPadding = DensityUtils.dp2px(requireContext(), 20.0F);
        icon.setPadding(patternIconPadding, patternIconPadding,
                patternIconPadding, patternIconPadding);
        icon.setBackground(bgShape);

        // The helper is not kept in a field. It receives this fragment as its listener.
        new PatternUiHelper(patternLockView, message, this);
    }
}
