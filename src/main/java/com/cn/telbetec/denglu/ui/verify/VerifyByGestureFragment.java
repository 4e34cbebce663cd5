/*
 * Pattern-lock verification step. The drawn pattern is turned into a string and compared with the
 * current user's pin. A match notifies VerifyActivity. Each miss shows an error and clears the
 * grid after one second. The fifth miss replaces this fragment with the password fragment. The
 * pattern listener is attached only between onResume and onPause.
 */
package com.cn.telbetec.denglu.ui.verify;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.bright.lockview.PatternLockView;
import com.bright.lockview.listener.PatternLockViewListener;
import com.bright.lockview.utils.PatternLockUtils;
import com.cn.zenlenix.ui.BaseFragment;
import app.util.LogUtils;
import com.cn.zenlenix.utils.SystemUiUtils;
import app.util.ToastUtils;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.entity.UserEntity;

import app.database2.DataCenter;

import java.util.List;

public class VerifyByGestureFragment extends BaseFragment implements PatternLockViewListener {
    private PatternLockView patternView;
    private TextView hintText;
    private Handler handler = new Handler();
    /**
     * Counts wrong patterns for the life of this fragment instance; it is never reset, not even
     * after a correct pattern.
     */
    private int errorCount = 0;

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        SystemUiUtils.setSystemUiMode(getActivity(), SystemUiUtils.SystemUiMode.NORMAL);
        SystemUiUtils.setStatusBarColor(requireActivity(), ContextCompat.getColor(requireContext(), R.color.footnote));

        patternView = (PatternLockView) findView(rootView, R.id.pattern_view);
        patternView.setEnableHapticFeedback(false);
        hintText = (TextView) findView(rootView, R.id.tv_hint);
        hintText.setText(R.string.draw_pattern_to_unlock);
    }

    private void resetPattern() {
        // Leaves the wrong pattern on screen for 1000 ms before clearing it.
        handler.postDelayed(() -> patternView.clearPattern(), 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        patternView.removePatternLockListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        patternView.addPatternLockListener(this);
    }

    /**
     * Reads DataCenter on every call, so each comparison uses the user currently stored there.
     */
    private UserEntity currentUser() {
        return DataCenter.getUser();
    }

    @Override
    public void onStarted() {
        hintText.setText("");
    }

    @Override
    public void onComplete(List<PatternLockView.Dot> pattern) {
        String patternStr = PatternLockUtils.patternToString(patternView, pattern);
        // Compares the exact string from PatternLockUtils; a null pin never matches, because
        // equals on a non-null string returns false.
        if (patternStr.equals(currentUser().pin)) {
            patternView.setViewMode(0);
            hintText.setText(R.string.verify_success);
            ((VerifyActivity) requireActivity()).onVerifySuccess();
        } else {
            patternView.setViewMode(2);
            hintText.setText(R.string.pattern_incorrect);
            errorCount++;
            // Only the miss that brings the count to exactly 5 switches to password entry. Misses
            // 1 to 4 each show the error and clear the grid after a second. The fifth returns
            // before resetPattern, so its wrong pattern stays drawn during the transition.
            if (errorCount == 5) {
                ToastUtils.showLong(R.string.heavy_errors);
                // The transaction is skipped once state is saved, because committing then would
                // throw.
                if (!requireFragmentManager().isStateSaved()) {
                    requireFragmentManager().beginTransaction()
                            .detach(this)
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .replace(R.id.fragment_container, new VerifyByPassFragment(), "password")
                            .commit();
                }
                return;
            }
            resetPattern();
        }
    }

    @Override
    public void onProgress(List<PatternLockView.Dot> pattern) {

    }

    @Override
    public void onCleared() {
        LogUtils.logWithTag("VerifyByGestureFragment", "Pattern has been cleared");
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_verify_pattern;
    }
}
