package com.cn.telbetec.denglu.ui.account.search

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import base.BaseViewModel
import com.cn.telbetec.denglu.entity.BaseCredential
import com.cn.telbetec.denglu.entity.CustomAccount
import com.cn.telbetec.denglu.entity.LoginAccount
import com.cn.telbetec.denglu.entity.WalletAccount
import com.cn.telbetec.denglu.ui.adapter.AccountSearchTagAdapter.SearchTag
import rx.ErrorConsumer3
import app.database2.DataCenter
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import app.backup.AccountSorter
import app.util.LogUtils
import java.util.Collections
import java.util.concurrent.TimeUnit

@SuppressLint("CheckResult")
class SearchAccountVM : BaseViewModel() {
    private val tag = "SearchAccountVM"
    /**
     * Together with disposing the previous chain in search, this delay works as a debounce: a key
     * that is replaced within 500 ms never reaches the database.
     */
    private val debounceMillis = 500L

    /**
     * Every login search shares this sorter, and its key is overwritten just before each sort, so
     * the key in use is that of the chain sorting at that moment.
     */
    private val sorter = AccountSorter.KeySorter()
    /**
     * Holds the unfiltered hits from all three queries; filterResults rebuilds the visible lists
     * from it, so the tags can change without querying again.
     */
    private var searchResults = arrayListOf<BaseCredential>()
    private var searchDisposable: Disposable? = null

    val counts = ResultCounts()
    val loginResults = arrayListOf<LoginAccount>()
    val customResults = arrayListOf<CustomAccount>()
    val walletResults = arrayListOf<WalletAccount>()

    /**
     * Starts at -1 and goes up by one after each finished filter, so observers see 0 after the
     * first filter and a new value after every later one; it counts refreshes, not hits.
     */
    val resultCount = MutableLiveData(-1)

    /**
     * 默认全局查找
     */
    var searchTags: List<SearchTag> = listOf(SearchTag.All)

    /**
     * Leaves searchResults untouched so that filterResults can run again over the cached hits.
     */
    private fun clearResults() {
        loginResults.clear()
        customResults.clear()
        walletResults.clear()
        counts.reset()
    }

    private fun onSearchComplete() {
        LogUtils.logWithTag(tag, "onComplete")
        //缓存的搜索结果
        LogUtils.logWithTag(tag, "searchList->" + searchResults.size)
        // Runs only after all three merged queries have completed and their lists have been
        // appended.
        filterResults()
    }

    private fun searchCustomOf(key: String): Observable<List<CustomAccount>> {
        return Observable.just(key)
            .subscribeOn(Schedulers.io())
            .map {
                LogUtils.logWithTag(tag, "searchCustom-DBThread:${Thread.currentThread()}")
                return@map DataCenter.getCustomAccountDao().searchAccounts(it)
            }
    }

    /**
     * Unlike the other two queries, this one also loads the linked apps of each account, one DAO
     * call per account, and then sorts on the computation scheduler.
     */
    private fun searchLoginOf(key: String): Observable<List<LoginAccount>> {
        return Observable.just(key)
            .subscribeOn(Schedulers.io())
            .map {
                LogUtils.logWithTag(tag, "searchLogin-DBThread:${Thread.currentThread()}")
                val searchLoginAccounts = DataCenter.getLoginAccountDao().searchAccounts(it)
                for (account in searchLoginAccounts) {
                    account.linkApps = DataCenter.getLoginAccountDao().findLinkedApps(account.uid)
                }
                searchLoginAccounts
            }
            .observeOn(Schedulers.computation())
            .map {
                LogUtils.logWithTag(tag, "searchLogin-sortThread:${Thread.currentThread()}")

                //根据关键词排序
                sorter.key = key
                // Sorts the list in place, so the same list object is passed on.
                Collections.sort(it, sorter)
                it
            }
    }

    private fun searchWalletOf(key: String): Observable<List<WalletAccount>> {
        return Observable.just(key)
            .subscribeOn(Schedulers.io())
            .map {
                LogUtils.logWithTag(tag, "searchWallet-DBThread:${Thread.currentThread()}")
                return@map DataCenter.getWalletAccountDao().searchAccounts(it)
            }
    }

    /**
     * An empty searchTags list matches nothing. For example, with the tags Login and Share, a
     * LoginAccount passes, a shared CustomAccount passes and an unshared WalletAccount fails.
     */
    private fun testPredicate(origin: BaseCredential): Boolean {
        return if (searchTags.contains(SearchTag.All)) true
        else {
            var result = false
            for (tag in searchTags) {
                // Tags combine with OR, so a credential passes if any one tag matches it.
                result = result || when (tag) {
                    SearchTag.Login -> origin is LoginAccount
                    SearchTag.Custom -> origin is CustomAccount
                    SearchTag.Wallet -> origin is WalletAccount
                    SearchTag.Share -> origin.isShared()
                    SearchTag.Hardware -> origin.isEncrypted()
                    else -> false
                }
            }
            return result
        }
    }

    /**
     * Unlike clearResults, this also empties the cache of raw hits.
     */
    fun resetSearch() {
        searchDisposable?.dispose()
        clearResults()
        searchResults.clear()
    }

    @SuppressLint("CheckResult")
    fun filterResults() {
        LogUtils.logWithTag(tag, "Tags->$searchTags")
        // Subscribed and observed on the main thread, so every list and counter is changed there
        // and never in parallel with removeResult.
        Observable.fromIterable(searchResults)
            .doOnSubscribe {
                //开始搜索，则清空上次的结果
                clearResults()
            }
            .filter(::testPredicate)
            .map {
                // Any other BaseCredential subtype passes the filter but is left out of every list
                // and count.
                when (it) {
                    is LoginAccount -> {
                        counts.loginCount += 1
                        loginResults.add(it)
                    }
                    is CustomAccount -> {
                        counts.customCount += 1
                        customResults.add(it)
                    }
                    is WalletAccount -> {
                        counts.walletCount += 1
                        walletResults.add(it)
                    }
                    else -> {
                    }
                }

                it
            }
            .toList()
            .map {
                // The order login, custom, wallet is what the index arithmetic in removeResult
                // relies on, and the counts stay equal to the sizes of the three lists.
                counts.results.addAll(loginResults)
                counts.results.addAll(customResults)
                counts.results.addAll(walletResults)
            }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                LogUtils.logWithTag(tag, "login->" + loginResults.size)
                LogUtils.logWithTag(tag, "custom->" + customResults.size)
                LogUtils.logWithTag(tag, "wallet->" + walletResults.size)
                LogUtils.logWithTag(tag, "result->" + counts.results.size)
                // If the value were null, it would stay null.
                resultCount.value = resultCount.value?.plus(1)
            }, ErrorConsumer3())
            .also(::addDisposable)
    }

    /**
     * The position indexes the joined results. With loginCount 2 and customCount 3, position 1
     * removes login 1, position 3 removes custom 1 and position 5 removes wallet 0. A position
     * past the total makes removeAt throw. resultCount does not change here.
     */
    fun removeResult(position: Int) {
        when {
            position < counts.loginCount -> {
                loginResults.removeAt(position)
                counts.loginCount--
            }
            position < counts.loginCount + counts.customCount -> {
                customResults.removeAt(position - counts.loginCount)
                counts.customCount--
            }
            else -> {
                walletResults.removeAt(position - counts.loginCount - counts.customCount)
                counts.walletCount--
            }
        }
        // This removal keeps counts.results in the same order as the three lists.
        counts.results.removeAt(position)
    }

    /**
     * Each keystroke starts a new chain, and the previous chain is disposed here. The list is
     * cleared on subscribe, so results from all three queries gather fresh in searchResults.
     */
    fun search(key: String) {
        LogUtils.logWithTag(tag, "key->" + key)
        // Disposing first stops a pending delay or running queries, so their lists never reach the
        // new cache.
        searchDisposable?.dispose()
        // doOnSubscribe runs inside subscribe, before searchDisposable is reassigned, so the
        // resetSearch it calls sees the previous chain and not this one.
        val disposable = Observable.just(key)
            .delay(debounceMillis, TimeUnit.MILLISECONDS)
            .doOnSubscribe {
                //开始搜索，则清空上次的结果
                resetSearch()
            }
            .flatMap {
                // Each query emits one list, in whatever order the queries finish, so
                // searchResults is grouped per query and not interleaved.
                Observable.merge(
                    searchLoginOf(key),
                    searchCustomOf(key),
                    searchWalletOf(key)
                )
            }.observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                LogUtils.logWithTag(tag, "onNext")
                LogUtils.logWithTag(tag, "onNextThread:" + Thread.currentThread())
                LogUtils.logWithTag(tag, "onNext.resultList:" + it)
                // Runs on the main thread, once per query.
                searchResults.addAll(it)
            }, ErrorConsumer3(), {
                onSearchComplete()
            })

        // This reference is kept apart so that the next search or resetSearch can cancel just this
        // chain.
        searchDisposable = disposable
        addDisposable(disposable)
    }

    /**
     * loginCount, customCount and walletCount must equal the sizes of the matching result lists,
     * or removeResult picks the wrong list.
     */
    class ResultCounts() {
        var loginCount = 0
        var customCount = 0
        var walletCount = 0
        val results = mutableListOf<BaseCredential>()

        fun reset() {
            loginCount = 0
            customCount = 0
            walletCount = 0
            results.clear()
        }
    }
}
