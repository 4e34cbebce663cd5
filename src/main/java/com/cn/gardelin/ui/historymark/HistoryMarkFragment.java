/*
 * Lists either browsing history or bookmarks, chosen by the "isHistory" argument, using the
 * activity's shared HistoryMarkViewModel. It observes only that kind's loading, list and
 * delete-result LiveData, rebuilds the local items list given to MarkHistoryAdapter, and then
 * calls groupByDate. Tapping a row returns its URL to the caller with result code 34 and closes
 * the activity. Long-pressing offers delete, which asks for confirmation, deletes in the
 * background and removes the row from the adapter at once.
 */
package com.cn.gardelin.ui.historymark;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cn.zenlenix.app.BaseFragment2;
import com.cn.zenlenix.dialog.ContextMenuDialog;
import com.cn.zenlenix.widget.BaseRecyclerView;
import com.cn.zenlenix.widget.EmptyGuideView;
import com.cn.gardelin.R;
import com.cn.gardelin.entity.HistoryBean;

import app.history.MarkHistoryAdapter;

import app.util2.DateFormatter;

import com.cn.gardelin.data.HistoryRepository;

import dialog.DialogUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HistoryMarkFragment extends BaseFragment2 {

    private BaseRecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private MarkHistoryAdapter adapter;
    private final List<HistoryBean> items = new ArrayList<>();
    private HistoryMarkViewModel viewModel;
    private Handler handler;
    /**
     * Default only; initView replaces it with the argument before the adapter is built.
     */
    private boolean isHistory = true;

    public static HistoryMarkFragment newInstance(boolean isHistory) {
        Bundle args = new Bundle();
        args.putBoolean("isHistory", isHistory);
        HistoryMarkFragment fragment = new HistoryMarkFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The caller must check for result code 34 to read the "url" extra.
     */
    private void returnUrl(String url) {
        Intent data = new Intent();
        data.putExtra("url", url);
        requireActivity().setResult(34, data);
    }

    @Override
    public int getLayoutId() {
        return R.layout.browse_fragment_mark_history;
    }

    @Override
    protected void initView(@NonNull View contentView, Bundle savedInstanceState) {
        // The activity scope makes this fragment share pagePosition and LiveData with its sibling
        // page.
        viewModel = new ViewModelProvider(requireActivity()).get(HistoryMarkViewModel.class);
        swipeRefreshLayout = (SwipeRefreshLayout) findView(R.id.refresh_mark_history);
        // Created with no arguments, so it uses the looper of the thread running initView.
        handler = new Handler();
        swipeRefreshLayout.setColorSchemeColors(Color.WHITE);
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(requireContext(),R.color.base_colorAccent));
        // A pull-to-refresh only hides the spinner after a delay; it does not reload.
        swipeRefreshLayout.setOnRefreshListener(this::onRefreshRequested);
        recyclerView = (BaseRecyclerView) findView(R.id.recyclerView_mark_history);
        // 获取Fragment参数
        isHistory = requireArguments().getBoolean("isHistory", true);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new MarkHistoryAdapter(items, isHistory);

        // Menu index 0 is the delete action, matched in onContextMenuAction.
        String[] menuItems = new String[]{
                getString(R.string.browse_title_delete_this),//delete
        };

        adapter.setOnItemLongClickListener((view, position) -> showContextMenu(menuItems, view, position));
        EmptyGuideView emptyView = contentView.findViewById(R.id.emptyView_mark_history);
        if (isHistory) {
            emptyView.setIcon(R.drawable.browse_ic_history);
            emptyView.setTitle(getString(R.string.browse_title_guide_history));
        } else {
            emptyView.setIcon(R.drawable.browse_ic_bookmark);
            emptyView.setTitle(getString(R.string.browse_title_guide_bookmark));
        }
        recyclerView.setEmptyView(emptyView);
        adapter.setOnItemClickListener((view, position) -> openItem(view, position));
        recyclerView.setAdapter(adapter);
        if (isHistory) {
            // The fragment is the lifecycle owner, so callbacks stop when it is destroyed.
            viewModel.historyLoading.observe(this, this::onHistoryLoadingChanged);
            viewModel.historyList.observe(this, this::onHistoryLoaded);
            viewModel.historyDeleteResult.observe(this, this::onHistoryCleared);
        } else {
            viewModel.bookmarkLoading.observe(this, this::onBookmarkLoadingChanged);
            viewModel.bookmarkList.observe(this, this::onBookmarksLoaded);
            viewModel.bookmarkDeleteResult.observe(this, this::onBookmarksCleared);
        }
    }

    @Override
    protected void onLazyLoad() {
        // Waits 400 ms before loading. reloadData picks its list by the view model's current
        // pagePosition, not by this fragment's isHistory.
        handler.postDelayed(this::loadData, 400);
    }

    private void loadData() {
        viewModel.reloadData();
    }


    /**
     * Inserts a header row the first time each date label appears. For beans dated today, today
     * and D, items becomes header "Today", bean, bean, header D, bean. Labels are changed on the
     * delivered beans themselves.
     */
    private void onHistoryLoaded(List list) {
        if (!items.isEmpty()) {
            items.clear();
        }

        List<String> showDate = new ArrayList<>();
        String date = DateFormatter.INSTANCE.getCurrentDate();
        for (int i = 0; i < list.size(); i++) {
            //某些历史记录中date数据为空，统一到历史
            if (((HistoryBean) list.get(i)).getDate() == null) {
                ((HistoryBean) list.get(i)).setDate("Long Time Ago");
            }
            // The comparison string comes from DateFormatter's current date, so only exact matches
            // are relabelled "Today".
            if (((HistoryBean) list.get(i)).getDate().equals(date)) {
                ((HistoryBean) list.get(i)).setDate("Today");
            }
            HistoryBean data = (HistoryBean) list.get(i);
            if (!showDate.contains(data.getDate())) {
                String d = data.getDate();
                showDate.add(d);
                HistoryBean d2 = new HistoryBean(d);
                items.add(d2);
            }
            items.add(data);
        }
        adapter.groupByDate();
    }

    private void onBookmarksLoaded(List list) {
        if (!items.isEmpty()) {
            items.clear();
        }
        //设置倒序
        Collections.reverse(list);
        items.addAll(list);
        adapter.groupByDate();
    }

    private void onHistoryLoadingChanged(Boolean isLoading) {
        swipeRefreshLayout.setRefreshing(isLoading);
    }

    private void onBookmarkLoadingChanged(Boolean isLoading) {
        swipeRefreshLayout.setRefreshing(isLoading);
    }

    /**
     * Clears the rows whatever the Boolean result is.
     */
    private void onHistoryCleared(Boolean result) {
        items.clear();
        adapter.groupByDate();
    }

    private void onBookmarksCleared(Boolean result) {
        items.clear();
        adapter.groupByDate();
    }

    private void openItem(View v, int position) {
        // The position indexes items, which includes date header rows.
        String url = items.get(position).getUrl();
        returnUrl(url);
        requireActivity().finish();
    }

    /**
     * The parameter named items here is the menu titles and hides the field of the same name.
     */
    private void showContextMenu(String[] items, View view, int position) {
        new ContextMenuDialog()
                .setMenuTitles(items)
                .setOnItemClickListener(which -> onContextMenuAction(position, which))
                .show(getParentFragmentManager(), "ContextMenuDialogTag");
    }

    private void onContextMenuAction(int position, int actionIndex) {
        switch (actionIndex) {
            case 0:
                confirmDeleteItem(position);
                break;
            default:
                // do nothing
        }
    }


    private void confirmDeleteItem(int position) {
        DialogUtils.showConfirm(requireActivity(), R.string.browse_tip_confirm_delete_this, (dialog, which) -> {
            onDeleteConfirmed(position, dialog, which);
        });
    }

    /**
     * The second parameter is ignored; the id captured by the caller is used.
     */
    private static Boolean deleteHistoryItem(int id, Integer integer) {
        return HistoryRepository.getInstance().deleteHistory(id);
    }

    private static Boolean deleteBookmarkItem(int id, Integer integer) {
        return HistoryRepository.getInstance().deleteBookmark(id);
    }

    /**
     * The id is unboxed from the row at position. The delete runs on the io scheduler, its result
     * is not used, and the adapter row is removed right away without waiting for it.
     */
    private void onDeleteConfirmed(int position, DialogInterface dialog, int which) {
        dialog.dismiss();
        int id = items.get(position).getId();
        if (isHistory) {
            addDisposable(Single.just(id).map(integer -> deleteHistoryItem(id, integer))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe());
        } else {
            addDisposable(Single.just(id).map(integer -> deleteBookmarkItem(id, integer))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe());
        }
        adapter.removeItem(position);
        // Rebinds every row from position to the end so their bound positions follow the removal.
        adapter.notifyItemRangeChanged(position, items.size() - position);
    }

    private void onRefreshRequested() {
        // Turns the spinner off after one second.
        handler.postDelayed(this::stopRefreshing, 1000);
    }

    private void stopRefreshing() {
        swipeRefreshLayout.setRefreshing(false);
    }

}
