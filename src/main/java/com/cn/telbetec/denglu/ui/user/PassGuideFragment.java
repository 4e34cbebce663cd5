/*
 * Shows a guide whose next button stays disabled through a countdown of viewModel.limit seconds,
 * with the seconds left shown on the button. Each tick writes the remaining seconds back into the
 * fragment-scoped view model, so a recreated view resumes the countdown where it stopped. When
 * limit is 0 or less the button is enabled at once, and any timer is cancelled when the view is
 * destroyed.
 */
package com.cn.telbetec.denglu.ui.user;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import com.cn.zenlenix.app.BaseFragment2;
import com.cn.zenlenix.widget.ToolbarHelper;
import com.cn.telbetec.denglu.R;
import com.google.android.material.button.MaterialButton;

import java.util.Locale;

import app.backup.ShareUtils;

public class PassGuideFragment extends BaseFragment2 {
    private ListViewModel viewModel;
    private CountDownTimer countDownTimer;

    @Override
    public void onDestroyView() {
        // Cancelling keeps onTick and onFinish from touching a button that belongs to a destroyed
        // view.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroyView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_pass_guide;
    }

    @Override
    protected void initView(@NonNull View rootView, Bundle savedInstanceState) {
        // Scoped to this fragment, so limit survives view recreation but is not shared with
        // sibling fragments.
        viewModel = new ViewModelProvider(this).get(ListViewModel.class);
        toolbarHelper.setTitle(getString(R.string.pass_text_guide));
        MaterialButton button = findView(R.id.btn_detail);
        button.setOnClickListener(ShareUtils.navigateOnClick(2131296365, R.id.passCourseFragment));
        if (viewModel.limit > 0) {
            button.setEnabled(false);
            // limit is in seconds, so a value of 10 gives a 10000 ms timer ticking every 1000 ms.
            countDownTimer = new CountDownTimer(viewModel.limit * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // The cast binds before the division, so 9500 ms left gives 9500 / 1000 = 9
                    // seconds shown and stored.
                    int time = (int) millisUntilFinished / 1000;
                    viewModel.limit = time;
                    button.setText(String.format(Locale.getDefault(), "%s (%d)",
                            getString(R.string.action_next), time));
                }

                @Override
                public void onFinish() {
                    button.setEnabled(true);
                    button.setText(R.string.action_next);
                }
            }.start();
        } else {
            button.setEnabled(true);
            button.setText(R.string.action_next);
        }
    }

    @Override
    protected ToolbarHelper createToolbarHelper() {
        return new ToolbarHelper.Builder()
                .setFlatten(true)
                .setNavigationClickListener(ShareUtils.navigateOnClick(2131296316, R.id.passCourseFragment))
                .build();
    }
}
