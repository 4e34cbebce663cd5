/*
 * Shows a deprecated two-option screen over a particle animation. initView sets a light status
 * bar, a light navigation bar from API 26, and a colorSurface navigation bar. It then wires each
 * option view to its handler and stores the particle view. The animation starts in onResume and
 * stops in onPause, so it runs only while the fragment is resumed, and both calls rely on initView
 * having run.
 */
package com.cn.telbetec.denglu.ui.user;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.cn.zenlenix.app.BaseFragment2;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.widget.ParticleAnimView;

@Deprecated
public class VerifyWayFragment extends BaseFragment2 {
    private ParticleAnimView particleView;

    @Override
    public void onPause() {
        super.onPause();
        particleView.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        particleView.start();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_verify_way;
    }

    @Override
    protected void initView(@NonNull View view, Bundle savedInstanceState) {
        // SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR exists from API 26, so older devices get only the
        // light status bar flag.
        if (Build.VERSION.SDK_INT >= 26) {
            (requireActivity()).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        } else {
            (requireActivity()).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        (requireActivity()).getWindow().setNavigationBarColor(ContextCompat.getColor(requireContext(), R.color.colorSurface));
        TextView firstOptionView = findView(R.id.tv_option_1);
        TextView secondOptionView = findView(R.id.tv_option_2);
        findView(R.id.view_option_1).setOnClickListener(b -> onOptionOneClick(b));
        findView(R.id.view_option_2).setOnClickListener(b -> onOptionTwoClick(b));
        // Assigned here because onResume and onPause dereference it.
        particleView = findView(R.id.view_particle);
    }

    private static void onOptionOneClick(View v) {

    }

    private static void onOptionTwoClick(View v) {

    }
}
