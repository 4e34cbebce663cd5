/*
 * Lists the NULS transactions of the address passed in the "address" extra, in a RecyclerView
 * backed by NulsTxRecordsViewModel. The view model's live data drives the screen: refreshing
 * toggles the swipe indicator, totalCount goes into the title, and the records list is submitted
 * to the adapter. Two error streams separate failures of the initial load from failures of later
 * loads. An initial failure reveals the empty view's refresh action, which calls
 * pageLoader.refresh; a later failure shows the retry button, which calls pageLoader.retry.
 */
package com.cn.telbetec.denglu.ui.nuls;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cn.zenlenix.app.BaseActivity2;
import com.cn.zenlenix.utils.ColorUtils;
import com.cn.zenlenix.utils.DensityUtils;
import com.cn.zenlenix.utils.ToastUtils;
import com.cn.zenlenix.widget.BaseRecyclerView;
import com.cn.zenlenix.widget.EmptyGuideView;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.observer.ErrorHandler;
import com.cn.telbetec.denglu.ui.adapter.NulsTxRecordAdapter;

public class NulsTxRecordsAT extends BaseActivity2 {

    private NulsTxRecordsViewModel viewModel;

    /**
     * Built in initView. It routes load errors to ToastUtils.showError.
     */
    private ErrorHandler errorHandler;

    private BaseRecyclerView recordList;
    private SwipeRefreshLayout refreshLayout;
    private TextView retryButton;

    @Override
    public int getLayoutId() {
        return R.layout.layout_content_nuls_tx_record;
    }

    @Override
    public void initView(Bundle bundle) {
        viewModel = new ViewModelProvider(this).get(NulsTxRecordsViewModel.class);

        titleBar.setTitle(getString(R.string.nuls_tx_record));
        final EmptyGuideView emptyGuideView = findView(R.id.egv_empty_sample);
        // The action hides itself, turns the refresh indicator back on and reloads from the start.
        // It stays hidden until an initial load fails.
        emptyGuideView.setAction(getString(R.string.action_refresh), v -> {
            v.setVisibility(View.GONE);
            refreshLayout.setEnabled(true);
            refreshLayout.setRefreshing(true);
            viewModel.pageLoader.refresh();
        });
        emptyGuideView.setActionButtonVisible(false);
        refreshLayout = findView(R.id.srl_nuls_tx_records);
        // Once loading stops, pull-to-refresh is switched off, so later reloads come from the
        // empty view's action or the retry button.
        viewModel.refreshing.observe(this, isRefreshing -> {
            refreshLayout.setRefreshing(isRefreshing);
            if (!isRefreshing) {
                refreshLayout.setEnabled(false);
            }
        });

        retryButton = findView(R.id.tv_retry);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // Rounded background whose colour state list pairs white with colorPrimary.
        gradientDrawable.setCornerRadius(DensityUtils.dp2px(getApplicationContext(), 45));
        gradientDrawable.setColor(ColorUtils.createColorStateList(Color.WHITE, ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary)));
        retryButton.setBackground(gradientDrawable);
        // Stays hidden until a later load fails.
        retryButton.setVisibility(View.GONE);

        recordList = findView(R.id.rv_nuls_tx_records);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recordList.setLayoutManager(layoutManager);
        int padding = DensityUtils.dp2px(getApplicationContext(), 10);
        // Each item gets 10dp on the left, top and right and nothing below, so neighbouring items
        // are separated by a single 10dp gap.
        recordList.h(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.set(padding, padding, padding, 0);
            }
        });
        final NulsTxRecordAdapter adapter = new NulsTxRecordAdapter();
        recordList.setAdapter(adapter);
        recordList.setEmptyView(emptyGuideView);

        // 加载 records 记录
        final String queryAddress = getIntent().getStringExtra("address");
        // An address is required, since without one there is nothing to query, so the activity
        // throws.
        if (TextUtils.isEmpty(queryAddress)) {
            throw new IllegalArgumentException("queryAddress can not be empty!");
        }
        // Appends the count to the title. For example, a total of 12 gives the record title
        // followed by "(12)".
        viewModel.totalCount.observe(this, total -> titleBar.setTitle(getString(R.string.nuls_tx_record).concat("(" + total + ")")));
        viewModel.address = queryAddress;
        viewModel.getRecords().observe(this, adapter::submitList);

        // 处理刷新异常的回调
        errorHandler = new ErrorHandler(this, ToastUtils::showError);
        // Only non-null errors trigger a reaction: the spinner stops and the empty view's refresh
        // action becomes visible.
        viewModel.loadInitialError.observe(this, throwable -> {
            if (throwable != null) {
                refreshLayout.setRefreshing(false);
                // 取消下拉刷新，主要通过按钮刷新
                refreshLayout.setEnabled(false);
                errorHandler.handle(throwable);
                emptyGuideView.setActionButtonVisible(true);
            }
        });

        // The button hides itself before retrying and appears again only if loadAfterError reports
        // another failure.
        retryButton.setOnClickListener(v -> {
            retryButton.setVisibility(View.GONE);
            viewModel.pageLoader.retry();
        });
        viewModel.loadAfterError.observe(this, throwable -> {
            if (throwable != null) {
                refreshLayout.setRefreshing(false);
                // 取消下拉刷新，主要通过按钮刷新
                refreshLayout.setEnabled(false);
                errorHandler.handle(throwable);
                retryButton.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * address must be non-empty, or initView throws.
     */
    public static void startRecords(Context _this, String address) {
        final Intent intent = new Intent(_this, NulsTxRecordsAT.class);
        intent.putExtra("address", address);
        _this.startActivity(intent);
    }

}
