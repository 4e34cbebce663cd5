/*
 * Shows one of the two share lists, chosen by the ShareListType argument set in newInstance, and
 * handles deleting and importing shared accounts. Each instance observes either the first or the
 * second set of loading, accounts and error LiveData in the activity-scoped ShareAccountViewModel,
 * and reloads through loadAccounts on resume and on swipe-to-refresh. Importing decrypts the
 * account off the main thread and maps the result code to a message. A failure reported as a bad
 * key offers to clear data through the same loadQueryResult call the activity menu uses.
 */
package com.cn.telbetec.denglu.ui.share;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cn.zenlenix.app.BaseFragment2;
import com.cn.zenlenix.widget.BaseRecyclerView;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.data.net.UserAccountApi;
import com.cn.telbetec.denglu.entity.ShareAccount;
import com.cn.telbetec.denglu.ui.main.IRefreshReceiver;

import app.database2.DataCenter;

import app.util.DensityUtils;
import app.util.ToastUtils;

import adapter.ShareAccountAdapter;

import encoder.AccountContentEncoder;

import io.reactivex.rxjava3.core.Observable;

import dialog.DialogUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import observer.ApiObserver;
import rx.ErrorConsumer3;
import rx.RxTransformers;

import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;
import java.util.Objects;

public class ShareListFragment extends BaseFragment2 {
    private ShareAccountViewModel viewModel;
    private SwipeRefreshLayout refreshLayout;
    private ShareAccountAdapter listAdapter;
    @ShareListType
    private int listType;
    private ErrorConsumer3 errorHandler;

    /**
     * Posts the clear-data dialog onto the main thread from the import observer's failure path.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set in the import observer's onError and read in its onFailure when the bad-key case is
     * detected.
     */
    Throwable lastError = null;

    @Override
    public int getLayoutId() {
        return R.layout.frag_share_list;
    }

    @Override
    protected void initView(@NonNull View root, @Nullable Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // Only newInstance supplies the arguments, so a fragment built any other way fails here.
        if (arguments == null) {
            throw new IllegalArgumentException("getArguments is null, Argument error! call ShareListFragment#newInstance");
        }
        // Scoped to the activity, so both pages and ShareControllerAT share one instance and its
        // started flag.
        viewModel = new ViewModelProvider(requireActivity()).get(ShareAccountViewModel.class);
        // A missing key falls back to ME_OTHER.
        listType = arguments.getInt("ShareListType", ShareListType.ME_OTHER);
        BaseRecyclerView recyclerView = findView(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(listAdapter = new ShareAccountAdapter(listType));
        recyclerView.setEmptyView(findView(R.id.emptyView));
        final int horizontalPadding = DensityUtils.dp2px(requireContext(), 16),
                bottomPadding = DensityUtils.dp2px(requireContext(), 12);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Every row gets 16 dp on both sides and 12 dp below, with no top offset, so
                // consecutive rows are 12 dp apart.
                outRect.set(horizontalPadding, 0, horizontalPadding, bottomPadding);
            }
        });
        refreshLayout = findView(R.id.swipeRefresh);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.colorPrimary);
        refreshLayout.setColorSchemeColors(Color.WHITE);
        refreshLayout.setOnRefreshListener(this::onRefresh);
        listAdapter.setActionListener(this::onItemAction);
        errorHandler = new ErrorConsumer3(requireActivity(), ToastUtils::showError);
        // OTHER_ME binds to the first LiveData set and ME_OTHER to the second; any other value
        // throws.
        switch (listType) {
            case ShareListType.OTHER_ME:
                viewModel.firstLoading.observe(this, this::setRefreshing);
                viewModel.firstAccounts.observe(this, this::showAccounts);
                viewModel.firstError.observe(this, this::onLoadError);
                break;
            case ShareListType.ME_OTHER:
                viewModel.secondLoading.observe(this, this::setRefreshingState);
                viewModel.secondAccounts.observe(this, this::showAccountsList);
                viewModel.secondError.observe(this, this::onFetchError);
                break;
            default:
                throw new IllegalArgumentException("unknown ShareListType");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // No list is requested until sharing is started; this runs on every resume, so returning
        // to the page reloads it.
        if (viewModel.started) {
            viewModel.loadAccounts(listType);
        }
    }

    private void onRefresh() {
        viewModel.loadAccounts(listType);
    }

    /**
     * Returning true marks the action as handled; unknown ids return false.
     */
    private boolean onItemAction(int itemId, ShareAccount data) {
        switch (itemId) {
            case 2131296342:
                deleteShare(data);
                return true;
            case 2131296341:
                importAccount(data);
                return true;
            default:
                return false;
        }
    }

    private void importAccount(final ShareAccount data) {
        // Expired shares are rejected before any decryption starts.
        if (data.isExpired()) {
            ToastUtils.showError(R.string.sharing_data_expired);
            return;
        }
        long startTime = System.currentTimeMillis();
        // startTime is taken before subscribing and passed to minDuration together with 500.
        // Decryption runs on the io scheduler, and the result code is delivered on the main
        // thread.
        addDisposable(Observable.just(data)
                .compose(RxTransformers.minDuration(startTime, 500))
                .map(ShareListFragment::decryptAccount)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ApiObserver<Integer>(requireActivity(), R.string.create_share_pair) {
                    @Override
                    public void onSuccess(@NonNull Integer code) {
                        // Code 1 means the account was added, so a refresh is broadcast for its
                        // accountType; -1 and -2 show different errors, and any other code shows
                        // nothing.
                        if (code == 1) {
                            ToastUtils.showSuccess(R.string.account_add_success);
                            IRefreshReceiver.sendRefreshBroadcast(ShareListFragment.this.requireContext(), data.accountType);
                        } else if (code == -1) {
                            ToastUtils.showError(R.string.account_add_failed);
                        } else if (code == -2) {
                            ToastUtils.showError(R.string.parse_share_account_error);
                        }
                    }

                    @Override
                    public void onFailure(String displayMessage) {
                        // The match is on this exact display text; only that case offers to clear
                        // data, and every other failure gets the default handling.
                        if (Objects.equals(displayMessage, "java.lang.IllegalArgumentException: Bad Key")) {
                            showBadKeyError(ShareListFragment.this.lastError, "badKey->" + DataCenter.getUser().sharePriKey);
                        } else {
                            super.onFailure(displayMessage);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // The error is stored before super.onError, which is what later calls
                        // onFailure and reads lastError.
                        ShareListFragment.this.lastError = e;
                        super.onError(e);
                    }
                }));
    }

    private void deleteShare(@NonNull ShareAccount data) {
        // Expired shares are refused before any request is sent.
        if (data.isExpired()) {
            ToastUtils.showError(R.string.sharing_data_expired);
            return;
        }
        // requestShareList is called with this share's id; a true result removes that row from the
        // adapter by shareId without reloading the list.
        addDisposable(UserAccountApi.getInstance().requestShareList(data.shareId)
                .subscribeWith(new ApiObserver<Boolean>(requireActivity(), R.string.create_share_pair) {
                    @Override
                    public void onSuccess(@NonNull Boolean result) {
                        if (result) {
                            listAdapter.removeAccount(data.shareId);
                            ToastUtils.showSuccess(R.string.share_remove_success);
                        } else {
                            // result == false
                            ToastUtils.showError(R.string.share_remove_failed);
                        }
                    }
                }));
    }

    /**
     * Returns the decoder's result code for the account's content and type; because the method is
     * static, the map step holds no reference to the fragment.
     */
    private static Integer decryptAccount(@NonNull ShareAccount data) {
        return AccountContentEncoder.getInstance().decode(data.accountContent, data.accountType);
    }

    static ShareListFragment newInstance(@ShareListType int type) {
        ShareListFragment fragment = new ShareListFragment();
        Bundle bundle = new Bundle();
        // The key must match the one initView reads.
        bundle.putInt("ShareListType", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * These two setters and the two list setters below behave the same; initView binds each pair
     * to one LiveData set.
     */
    private void setRefreshing(Boolean loading) {
        refreshLayout.setRefreshing(loading);
    }

    private void showAccounts(List<ShareAccount> accounts) {
        listAdapter.submitList(accounts);
    }

    private void onLoadError(Throwable throwable) {
        errorHandler.accept(throwable);
    }

    private void setRefreshingState(Boolean aBoolean) {
        refreshLayout.setRefreshing(aBoolean);
    }

    private void showAccountsList(List<ShareAccount> accounts) {
        listAdapter.submitList(accounts);
    }

    private void onFetchError(Throwable throwable) {
        errorHandler.accept(throwable);
    }

    private void showBadKeyError(Throwable throwable, String displayMessage) {
        // Posts showClearDialog to the main looper, so the dialog is shown on the main thread.
        mainHandler.post(this::showClearDialog);
    }

    private void showClearDialog() {
        DialogUtils.showConfirmDialog(requireActivity(), R.string.whether_clear_account_data, R.string.confirm, this::confirmClear);
    }

    private void confirmClear(DialogInterface dialog, int which) {
        // Same call as ShareControllerAT's clear action; because the ViewModel is shared, the
        // activity's observers report the outcome and empty the OTHER_ME list on success.
        viewModel.loadQueryResult();
    }
}
