/*
 * Fragment that only supplies its layout resource and leaves initView empty, so the screen shows
 * the inflated layout with no bound data or listeners.
 */
package com.cn.telbetec.denglu.ui.main;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.cn.zenlenix.app.BaseFragment2;
import com.cn.telbetec.denglu.R;

public class FavoriteFragment extends BaseFragment2 {
    @Override
    public int getLayoutId() {
        return R.layout.h_;
    }

    @Override
    protected void initView(@NonNull View view, Bundle savedInstanceState) {

    }
}
