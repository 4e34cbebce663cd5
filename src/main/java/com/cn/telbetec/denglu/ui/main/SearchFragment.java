/*
 * Shows search results held in a SearchViewModel and picks an adapter by the model's search type.
 * Account results go to a SearchListAdapter and app results go to an AppInfoAdapter.
 */
package com.cn.telbetec.denglu.ui.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.cn.zenlenix.app.BaseFragment2;
import com.cn.zenlenix.widget.TitleBar;
import com.cn.telbetec.denglu.ui.adapter.SearchListAdapter;

import adapter.AppInfoAdapter;

import java.util.ArrayList;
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
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The model is scoped to this fragment and created in onAttach, so it exists before
        // initView reads it and lasts across configuration changes.
        viewModel = new ViewModelProvider(this).get(SearchViewModel.class);
    }

    @Override
    protected void initView(@NonNull View view, @Nullable Bundle savedInstanceState) {
        TitleBar titleBar = (TitleBar) findView(2131297060);
        RecyclerView recyclerView = (RecyclerView) findView(2131296886);

        // Type 0 builds account results, type 1 builds app results; any other value builds
        // nothing. In both cases the adapter is attached to recyclerView.
        switch (viewModel.getSearchType()) {
            case 0:
                // The adapter gets a list once, at setup, and a null value falls back to an empty
                // list. Later changes to the LiveData are not observed here.
                List accounts = (List) viewModel.getAccountResults().getValue();
                recyclerView.setAdapter(new SearchListAdapter(accounts != null ? accounts : new ArrayList()));
                break;
            case 1:
                AppInfoAdapter appInfoAdapter = new AppInfoAdapter();
                // The current value of the app results, which may be null, goes straight to
                // submitList.
                appInfoAdapter.submitList((List) viewModel.getAppResults().getValue());
                recyclerView.setAdapter(appInfoAdapter);
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }
}
