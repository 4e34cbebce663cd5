/*
 * Supplies the favorite tab layout to BaseFragment2 and leaves initView empty, so no views are
 * bound or changed in code here.
 */
package com.cn.telbetec.denglu.ui.main.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.cn.zenlenix.app.BaseFragment2;
import com.cn.telbetec.denglu.R;

public class FavoriteFragment extends BaseFragment2 {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tab_favorite;
    }

    @Override
    protected void initView(@NonNull View contentView, Bundle savedInstanceState) {
    }

}
