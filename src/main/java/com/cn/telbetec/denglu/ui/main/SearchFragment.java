package com.cn.telbetec.denglu.ui.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.cn.zenlenix.app.BaseFragment2;
import com.cn.zenlenix.widget.TitleBar;
import com.cn.telbetec.denglu.ui.adapter.AccountSearchAdapter;
import com.cn.telbetec.denglu.ui.adapter.AppSearchAdapter;

import java.util.List;

/**
 * 搜索列表界面
 */

public class SearchFragment extends BaseFragment2 {

    private SearchViewModel viewModel;

    @Override
    public int getLayoutId() {
        return 2131493003;
    }

    @Override
    public void a(@NonNull Context context) {
        super.a(context);
        // The view model is created on attach, before initView reads it.
        viewModel = ViewModelProviders.of(this).get(SearchViewModel.class);
    }

    @Override
    protected void initView(@NonNull View view, @Nullable Bundle savedInstanceState) {
        TitleBar titleBar = (TitleBar) findView(2131297060);
        RecyclerView recyclerView = (RecyclerView) findView(2131296886);

        // Type 0 builds account results, type 1 builds app results; any other value builds
        // nothing. In both cases the adapter is not attached to recyclerView.
        switch (viewModel.getSearchType()) {
            case 0:
                new AccountSearchAdapter((List) viewModel.getAccountResults().a());
                break;
            case 1:
                new AppSearchAdapter((List) viewModel.getAppResults().a());
                break;
        }
    }

    @Override
    public void a(boolean hidden) {
        super.a(hidden);
    }
}
