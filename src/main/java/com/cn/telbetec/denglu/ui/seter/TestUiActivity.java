/*
 * Activity that runs UiTester with a fixed label once its view is set up; the layout comes from a
 * resource id.
 */
package com.cn.telbetec.denglu.ui.seter;

import android.os.Bundle;

import com.cn.zenlenix.app.BaseActivity2;

public class TestUiActivity extends BaseActivity2 {

    @Override
    public void initView(Bundle savedInstanceState) {
        UiTester.run("云端备份");
    }



    @Override
    public int getLayoutId() {
        return 2131492902;
    }
}
