/*
 * A SlideActivity subclass that returns 0 as its layout id and adds nothing to the parent's
 * initData.
 */
package com.cn.telbetec.denglu.ui.wisbx;

import android.os.Bundle;

import com.cn.telbetec.denglu.ui.SlideActivity;

public class BxChooseAT extends SlideActivity {
    @Override
    public int getLayoutId() {
        return 0;
    }
    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
    }
}
