/*
 * Base screen whose initData sets up the status bar, then fits the layout's R.id.toolbar view to
 * the system bars and installs it, so every subclass layout needs that view.
 */
package com.cn.telbetec.denglu.ui;

import android.os.Bundle;

import androidx.annotation.CallSuper;
import androidx.appcompat.widget.Toolbar;

import com.bright.slidelib.StatusBarHelper;
import com.cn.zenlenix.ui.BaseActivity;
import com.cn.zenlenix.utils.SystemUiUtils;
import com.cn.telbetec.denglu.R;

public abstract class SlideActivity extends BaseActivity {

    /**
     * Subclasses that override initData must call super first, or the toolbar is never installed.
     */
    @CallSuper
    @Override
    public void initData(Bundle savedInstanceState) {
        StatusBarHelper.setup(this);
        final Toolbar toolbar = findView(R.id.toolbar);
        SystemUiUtils.fitToolbar(this, toolbar);
        setupToolbar(toolbar);
    }

    @Override
    public int getStatusBarColor() {
        return 2;
    }
}
