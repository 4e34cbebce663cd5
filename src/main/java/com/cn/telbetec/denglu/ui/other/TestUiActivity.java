package com.cn.telbetec.denglu.ui.other;

import android.os.Bundle;

import com.cn.zenlenix.app.BaseActivity2;
import com.cn.zenlenix.widget.ActivityConfig;
import com.cn.telbetec.denglu.R;

/**
 * Test screen that reuses the home layout under a fixed title with a back-arrow navigation icon.
 */
public class TestUiActivity extends BaseActivity2 {

    @Override
    protected void setupWindow() {
        addBarFlags(16);
        addUiFlags(UiConfig.STATUS_LIGHT_COMPAT);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // The title is a fixed string rather than a resource, so it is not localized.
        titleBar.setTitle("云端备份");
    }

    @Override
    protected ActivityConfig createActivityConfig() {
        return new ActivityConfig.ActivityConfigBuilder()
                .setShowNavigation(true)
                .setNavigationIcon(R.drawable.ic_round_arrow_back)
                .build();
    }
}
