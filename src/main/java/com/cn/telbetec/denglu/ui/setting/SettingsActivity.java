/*
 * Hosts the settings screen: the window gets a white navigation bar, onCreate logs its start, and
 * initView titles the toolbar and places a SettingsFragment in the settings container.
 */
package com.cn.telbetec.denglu.ui.setting;

import android.os.Bundle;

import com.cn.zenlenix.app.BaseActivity2;
import com.cn.telbetec.denglu.R;

import app.util.LogUtils;

public class SettingsActivity extends BaseActivity2 {

    @Override
    protected void configureWindow() {
        addUiFlags(UiConfig.WHITE_NAVIGATION);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.logWithTag("LGU", "SettingsActivity->onCreate");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_settings;
    }


    @Override
    public void initView(Bundle savedInstanceState) {
        toolbarHelper.setTitle(getString(R.string.settings_about));
        // Replace, not add, so any fragment already in the container is swapped out; the tag
        // "Settings" lets it be looked up later.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.settings, new SettingsFragment(), "Settings")
                .commit();
    }
}
