package com.cn.telbetec.denglu.ui.other;

import android.os.Bundle;

import com.cn.zenlenix.app.BaseActivity2;
import com.cn.telbetec.denglu.R;

import utils.LogUtils;

/**
 * 设置界面。
 */
public class SettingsActivity extends BaseActivity2 {

    /**
     * Only adds a log line; the layout and content come from the base class through getLayoutId
     * and initView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.e("LGU", "SettingsActivity->onCreate");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    protected void setupWindow() {
        addUiFlags(UiConfig.WHITE_NAVIGATION);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        titleBar.setTitle(getString(R.string.settings));
        // The fragment is added with the tag "Settings" into the settings container.
        getSupportFragmentManager().k().t(R.id.settings_container, new SettingsFragment(), "Settings").j();
    }
}
