/*
 * Shows the paged transaction history of one address from NulsTxRecordsViewModel in a
 * RecyclerView. The swipe layout serves as a loading indicator: it is turned off when the first
 * page arrives or a load fails, and only the empty view's retry action turns it on again. An
 * initial-load error reveals the empty view's retry action, and an append error shows a separate
 * retry button. Both retry through the view model's current data source, and the title gains the
 * total count once the first page arrives.
 */
package com.cn.telbetec.denglu.ui.account.wallet.nuls;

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
import com.cn.zenlenix.widget.BaseRecyclerView;
import com.cn.zenlenix.widget.EmptyGuideView;
import com.cn.telbetec.denglu.R;

import adapters.RecordsAdapter;

import app.util.ColorUtil;
import app.util.DensityUtils;
import app.util.ToastUtils;

import rx.ErrorConsumer3;

public class NulsTxRecordsAT extends BaseActivity2 {
    private NulsTxRecordsViewModel viewModel;
    private SwipeRefreshLayout swipeRefresh;
    private TextView retryView;
    private ErrorConsumer3 errorConsumer;

    /**
     * Hides the retry action and restarts the first page; retryInitial does nothing if no initial
     * request was recorded.
     */
    private void onEmptyActionClick(View view) {
        view.setVisibility(View.GONE);
        swipeRefresh.setEnabled(true);
        swipeRefresh.setRefreshing(true);
        viewModel.dataSource.retryInitial();
    }

    /**
     * The value comes from the data source's loading flag, which starts true and turns false when
     * the first page arrives; at that point pull-to-refresh is turned off.
     */
    private void onRefreshing(Boolean refreshing) {
        swipeRefresh.setRefreshing(refreshing);
        if (!refreshing) {
            swipeRefresh.setEnabled(false);
        }
    }

    /**
     * A total of 25 shows the history label with "(25)" appended.
     */
    private void onTotalCountChanged(Integer totalCount) {
        toolbarHelper.setTitle(getString(R.string.transactionHistory)
                .concat("(" + totalCount + ")"));
    }

    /**
     * Null means no error. The LiveData starts with null, so the first value observed does
     * nothing.
     */
    private void onInitialError(EmptyGuideView emptyView, Throwable error) {
        if (error != null) {
            swipeRefresh.setRefreshing(false);
            swipeRefresh.setEnabled(false);
            errorConsumer.accept(error);
            emptyView.setActionButtonVisible(true);
        }
    }

    private void onAppendRetryClick(View view) {
        retryView.setVisibility(View.GONE);
        // Reruns the last page request on the io executor.
        viewModel.dataSource.retryAfter();
    }

    private void onAppendError(Throwable error) {
        if (error != null) {
            swipeRefresh.setRefreshing(false);
            swipeRefresh.setEnabled(false);
            errorConsumer.accept(error);
            retryView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The address must be non-empty, or initView throws.
     */
    public static void start(Context context, String address) {
        Intent starter = new Intent(context, NulsTxRecordsAT.class);
        starter.putExtra("address", address);
        context.startActivity(starter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_nuls_tx_records;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        viewModel = new ViewModelProvider(this).get(NulsTxRecordsViewModel.class);
        toolbarHelper.setTitle(getString(R.string.transactionHistory));
        // Prepare ui style
        EmptyGuideView emptyView = findView(R.id.empty_view);
        emptyView.setAction(getString(R.string.retry), this::onEmptyActionClick);
        emptyView.setActionButtonVisible(false);
        swipeRefresh = findView(R.id.refresh);
        // Put refresh loading
        viewModel.refreshing.observe(this, this::onRefreshing);
        // Prepare retry btn
        retryView = findView(R.id.retry);
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.RECTANGLE);
        d.setCornerRadius(DensityUtils.dp2px(getApplicationContext(), 45));
        d.setColor(ColorUtil.pressedColors(Color.WHITE,
                ContextCompat.getColor(getApplicationContext(), R.color.colorAccent)));
        retryView.setBackground(d);
        retryView.setVisibility(View.GONE);
        // RecyclerView prepare
        final BaseRecyclerView recyclerView = findView(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        final int margin = DensityUtils.dp2px(getApplicationContext(), 10);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Each item gets the margin on its left, top and right but none at the bottom, so
                // the gap between items comes from the top margin alone.
                outRect.set(margin, margin, margin, 0);
            }
        });
        final RecordsAdapter adapter = new RecordsAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(emptyView);
        final String address = getIntent().getStringExtra("address");
        if (TextUtils.isEmpty(address)) {
            throw new IllegalArgumentException("queryAddress can not be empty!");
        }
        // Records pagelist
        viewModel.totalCount.observe(this, this::onTotalCountChanged);
        // Set before getRecords, so the data source factory has the address when it builds the
        // first data source.
        viewModel.address = address;
        viewModel.getRecords().observe(this, adapter::submitList);

        // Error handlers
        errorConsumer = new ErrorConsumer3(this, ToastUtils::showError);
        // Retry
        viewModel.initialError.observe(this, t -> onInitialError(emptyView, t));
        retryView.setOnClickListener(this::onAppendRetryClick);
        viewModel.appendError.observe(this, this::onAppendError);
    }
}
