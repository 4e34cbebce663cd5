/*
 * Pages the transaction records of one address from NulsWalletService into a LiveData PagedList,
 * ten per page and without placeholders. RecordsDataSource loads page 1 first and then the
 * following page numbers. It reports loading state, total count and errors through LiveData fields
 * the activity observes, and remembers its last requests so they can be retried on the io
 * executor. The address must be set before getRecords builds the list, and subscriptions go into
 * the view model's disposables.
 */
package com.cn.telbetec.denglu.ui.account.wallet.nuls;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.DataSource;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PageKeyedDataSource;
import androidx.paging.PagedList;

import com.cn.telbetec.denglu.entity.NulsTxPage;
import com.cn.telbetec.denglu.entity.NulsTxRecord;

import base.BaseViewModel;

import datasource.AfterLoadRequest;
import datasource.InitialLoadRequest;
import datasource.RetryableDataSource;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import rx.ErrorConsumer3;

import app.executor.AppExecutors;

import app.api.NulsWalletService;

public class NulsTxRecordsViewModel extends BaseViewModel {
    private final static int PAGE_SIZE = 10;
    /**
     * Starts true and is set false only when the first page arrives, not when a load fails.
     */
    final MutableLiveData<Boolean> refreshing = new MutableLiveData<>(true);
    /**
     * Starts null, and so does initialError; ErrorConsumer3 instances built on them in
     * RecordsDataSource deliver load failures.
     */
    final MutableLiveData<Throwable> appendError = new MutableLiveData<>(null);
    final MutableLiveData<Throwable> initialError = new MutableLiveData<>(null);
    final MutableLiveData<Integer> totalCount = new MutableLiveData<>();
    String address;
    /**
     * The initial load and page size are both PAGE_SIZE, so the first request covers exactly page
     * 1 and later page numbers line up; prefetch 3 requests the next page when three items remain.
     */
    private final PagedList.Config pagingConfig =
            new PagedList.Config.Builder()
                    .setPageSize(PAGE_SIZE)
                    .setEnablePlaceholders(false)
                    .setInitialLoadSizeHint(PAGE_SIZE).setPrefetchDistance(3).build();
    /**
     * Replaced each time the factory creates a data source, so retries go to the latest one; null
     * until the first creation.
     */
    RetryableDataSource dataSource;
    private LiveData<PagedList<NulsTxRecord>> records;

    @SuppressLint("RestrictedApi")
    static class RecordsDataSource extends PageKeyedDataSource<Integer, NulsTxRecord>
            implements RetryableDataSource {
        private final CompositeDisposable disposables;
        private final MutableLiveData<Boolean> loading;
        private final MutableLiveData<Integer> totalCount;
        private final String address;

        private final ErrorConsumer3 initialErrorHandler, appendErrorHandler;
        /**
         * The last request of each kind, kept so a retry can rerun it with the same params and
         * callback.
         */
        private InitialLoadRequest<Integer, NulsTxRecord> initialRequest;
        private AfterLoadRequest<Integer, NulsTxRecord> appendRequest;

        public RecordsDataSource(String address,
                                 MutableLiveData<Boolean> loading,
                                 MutableLiveData<Throwable> initialError,
                                 MutableLiveData<Throwable> appendError,
                                 MutableLiveData<Integer> totalCount,
                                 CompositeDisposable disposables) {
            this.address = address;
            this.loading = loading;
            this.totalCount = totalCount;
            this.disposables = disposables;
            this.initialErrorHandler = new ErrorConsumer3(initialError);
            this.appendErrorHandler = new ErrorConsumer3(appendError);
        }

        /**
         * The next key is the following page number while records remain beyond this page. With
         * totalCount 25, page 2 gives 25 - 20 = 5 > 0, so next is 3; page 3 gives 25 - 30 < 0, so
         * null ends paging.
         */
        private static void onAppendPage(LoadCallback<Integer, NulsTxRecord> callback,
                                         NulsTxPage page) {
            Integer nextPage = page.totalCount - page.pageNumber * PAGE_SIZE > 0 ?
                    Integer.valueOf(page.pageNumber + 1) : null;
            callback.onResult(page.list, nextPage);
        }

        private void retryAppend() {
            loadAfter(appendRequest.params, appendRequest.callback);
        }

        /**
         * The previous key is null, so nothing loads before page 1. The next key is 2 unless
         * everything fits in one page: a total of 10 gives null, a total of 11 gives 2.
         */
        private void onInitialPage(LoadInitialCallback<Integer, NulsTxRecord> callback,
                                   NulsTxPage page) {
            loading.postValue(false);
            callback.onResult(page.list,
                    null,
                    page.totalCount <= PAGE_SIZE ? null : 2);
            this.totalCount.postValue(page.totalCount);
        }

        private void retryInitialLoad() {
            loadInitial(initialRequest.params, initialRequest.callback);
        }

        @Override
        public void retryAfter() {
            // Retry the failed load operation
            if (appendRequest != null) {
                // A null request means no append has started, so there is nothing to retry.
                AppExecutors.get().io().execute(this::retryAppend);
            }
        }

        @Override
        public void retryInitial() {
            if (initialRequest != null) {
                AppExecutors.get().io().execute(this::retryInitialLoad);
            }
        }

        /**
         * Nothing loads before: the initial page passes a null previous key.
         */
        @Override
        public void loadBefore(@NonNull LoadParams<Integer> params,
                               @NonNull LoadCallback<Integer, NulsTxRecord> callback) {
        }

        /**
         * Stores the request before subscribing so a failure can be retried; errors go to
         * appendError.
         */
        @Override
        public void loadAfter(@NonNull LoadParams<Integer> params,
                              @NonNull LoadCallback<Integer, NulsTxRecord> callback) {
            // To retry failed or canceled
            appendRequest = new AfterLoadRequest<>(params, callback);
            disposables.add(NulsWalletService.getInstance()
                    .getTransactions(address, params.key, params.requestedLoadSize)
                    .subscribe(page -> RecordsDataSource.onAppendPage(callback, page),
                            appendErrorHandler));
        }

        @Override
        public void loadInitial(@NonNull LoadInitialParams<Integer> params,
                                @NonNull LoadInitialCallback<Integer, NulsTxRecord> callback) {
            // To retry failed or canceled
            initialRequest = new InitialLoadRequest<>(params, callback);
            disposables.add(NulsWalletService.getInstance()
                    .getTransactions(address, 1, params.requestedLoadSize)
                    .subscribe(page -> onInitialPage(callback, page),
                            initialErrorHandler));
        }
    }

    /**
     * Builds the LiveData once and returns the same instance afterwards. The paging library calls
     * the factory for each new data source, and the factory stores it in dataSource for retries.
     */
    LiveData<PagedList<NulsTxRecord>> getRecords() {
        if (records == null) {
            records = new LivePagedListBuilder<>(new DataSource.Factory<Integer, NulsTxRecord>() {
                @NonNull
                @Override
                public DataSource<Integer, NulsTxRecord> create() {
                    final DataSource<Integer, NulsTxRecord> dataSource =
                            new RecordsDataSource(address,
                                    refreshing,
                                    initialError,
                                    appendError,
                                    totalCount,
                                    getDisposables());
                    NulsTxRecordsViewModel.this.dataSource = (RetryableDataSource) dataSource;
                    return dataSource;
                }
            }, pagingConfig)
                    .build();
        }
        return records;
    }
}
