/*
 * Settings screen built on BaseActivity and marked for Android O. It supplies its layout through
 * getLayoutId and its setup through initData.
 */
package com.cn.telbetec.denglu.autofill;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;

import com.cn.zenlenix.ui.BaseActivity;

@TargetApi(Build.VERSION_CODES.O)
public class MyAutofillSettingsAT extends BaseActivity {

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }
}
