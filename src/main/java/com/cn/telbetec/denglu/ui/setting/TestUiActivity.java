/*
 * Shows a screen with a fixed layout and title, a toolbar with a back button and custom navigation
 * icon, and the SLIDE_BACK and STATUS_LIGHT_COMPAT UI flags added to the window.
 */
package com.cn.telbetec.denglu.ui.setting;

import android.os.Bundle;

import com.cn.zenlenix.app.BaseActivity2;
import com.cn.zenlenix.widget.ToolbarHelper;

public class TestUiActivity extends BaseActivity2 {

    @Override
    public int getLayoutId() {
        return 2131492906;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        toolbarHelper.setTitle("云端备份");
    }

    @Override
    protected ToolbarHelper createToolbarHelper() {
        return new ToolbarHelper.Builder()
                .setShowBack(true)
                .setNavigationIcon(2131230938)
                .build();
    }

    @Override
    protected void configureWindow() {
        addUiFlags(UiConfig.SLIDE_BACK);
        addUiFlags(UiConfig.STATUS_LIGHT_COMPAT);
    }
}
