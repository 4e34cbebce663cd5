package com.cn.telbetec.denglu.ui.global;

import android.os.Bundle;

import com.cn.zenlenix.app.BaseActivity2;

/**
 * Activity on BaseActivity2 that returns 0 as its layout id and does nothing in initView.
 */
public class OpenAgentAT extends BaseActivity2 {

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void initView(Bundle savedInstanceState) {

    }
}
