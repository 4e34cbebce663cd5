/*
 * Loads an address's transactions page by page from DynWalletApi and exposes them as
 * LiveData<PagedList> along with loading, error and total-count state. A forward-only
 * PageKeyedDataSource fetches page 1 first, then follows page keys until the server total is used
 * up. Before each request it stores the request's params and callback, so retryInitial or
 * retryAfter can replay the latest one on the IO executor. Failures go to two separate LiveData
 * fields so the UI can choose how to recover.
 */
package com.cn.telbetec.denglu.ui.account.wallet.dyn

import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import androidx.paging.LivePagedListBuilder
import androidx.paging.PageKeyedDataSource
import androidx.paging.PagedList
import app.api.DynWalletApi
import androidx.arch.core.executor.ArchTaskExecutor
import base.BaseViewModel
import com.cn.telbetec.denglu.entity.DynTxPage
import com.cn.telbetec.denglu.entity.DynTxRecord
import datasource.AfterLoadRequest
import datasource.InitialLoadRequest
import datasource.RetryableDataSource
import rx.ErrorConsumer3

class DynTxRecordsVM : BaseViewModel() {
    private val pageSize = 10
    private val initialPage = 1
    /**
     * Must be assigned before the paged list is first observed, since both load methods read it.
     */
    lateinit var queryAddress: String
    val loading = MutableLiveData(true)
    val refreshError = MutableLiveData<Throwable?>(null)
    val loadError = MutableLiveData<Throwable?>(null)
    val totalCount = MutableLiveData<Int>()

    /**
     * Page size and initial hint are equal, so the first load matches server page 1. With a
     * prefetch distance of 3, the next page is requested when the list is within 3 items of its
     * end.
     */
    private val pagedListConfig = PagedList.Config.Builder()
        .setPageSize(pageSize)
        .setEnablePlaceholders(false)
        .setInitialLoadSizeHint(pageSize)
        .setPrefetchDistance(3)
        .build()

    private var txRecords: LiveData<PagedList<DynTxRecord>>? = null

    /**
     * Assigned only when the factory creates a data source, which happens once the paged list
     * becomes active, so it must not be touched before then.
     */
    lateinit var dataSourceRetryAction: RetryableDataSource

    fun getTxRecords(): LiveData<PagedList<DynTxRecord>> {
        // The LiveData is built once and cached, so observing it again reuses the same paged list.
        if (txRecords == null) {
            val pageList = LivePagedListBuilder(object : DataSource.Factory<Int, DynTxRecord>() {
                override fun create(): DataSource<Int, DynTxRecord> {
                    return DynPageDataSource().also { dataSourceRetryAction = it }
                }
            }, pagedListConfig).build()
            txRecords = pageList
        }
        return txRecords!!
    }

    inner class DynPageDataSource : PageKeyedDataSource<Int, DynTxRecord>(), RetryableDataSource {

        private var initialLoadRequest: InitialLoadRequest<Int, DynTxRecord>? = null

        // after load请求
        private var afterLoadRequest: AfterLoadRequest<Int, DynTxRecord>? = null

        private val refreshErrorConsumer = ErrorConsumer3(refreshError)

        private val loadErrorConsumer = ErrorConsumer3(loadError)

        @SuppressLint("RestrictedApi")
        override fun retryAfter() {
            afterLoadRequest?.let { request ->
                ArchTaskExecutor.getIOThreadExecutor().execute {
                    // Replays the stored params and callback, so the result lands in the same
                    // PagedList that requested it.
                    this.loadAfter(request.params, request.callback)
                }
            }
        }

        @SuppressLint("RestrictedApi")
        override fun retryInitial() {
            initialLoadRequest?.let { request ->
                ArchTaskExecutor.getIOThreadExecutor().execute {
                    this.loadInitial(request.params, request.callback)
                }
            }
        }

        override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, DynTxRecord>) {
            afterLoadRequest = AfterLoadRequest(params, callback)
            getDisposables().add(DynWalletApi.getInstance()
                .queryTxPage(queryAddress, params.key, params.requestedLoadSize)
                .subscribe(
                    {
                        val totalPage = it
                        // Assumes every page holds pageSize items. With total 25 and page 2 this
                        // gives 5, so the next key is 3; page 3 gives -5, so the key is null and
                        // paging stops.
                        val next = totalPage.total - (totalPage.current * pageSize)
                        val nextPageKey = if (next > 0) {
                            totalPage.current + 1
                        } else null
                        callback.onResult(totalPage.records, nextPageKey)
                    },
                    refreshErrorConsumer
                ))
        }

        override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, DynTxRecord>) {
            // forward only
        }

        override fun loadInitial(
            params: LoadInitialParams<Int>,
            callback: LoadInitialCallback<Int, DynTxRecord>
        ) {
            initialLoadRequest = InitialLoadRequest(params, callback)

            getDisposables().add(DynWalletApi.getInstance()
                .queryTxPage(queryAddress, initialPage, params.requestedLoadSize)
                .subscribe(
                    { dynTxPage: DynTxPage ->
                        loading.postValue(false)
                        callback.onResult(
                            dynTxPage.records, null,
                            if (dynTxPage.total <= pageSize) null else initialPage + 1
                        )
                        totalCount.postValue(dynTxPage.total)
                    },
                    loadErrorConsumer
                ))
        }

    }
}
