/*
 * Holds the UI state of a browser screen as LiveData and runs its background work. Tab selection
 * sets tabState from the batch and tab-list flags together with currentTag and selectedTag. The
 * current BrowseWebView sits in webViewLive, and addBookmark and addHistory read it before writing
 * to HistoryRepository on the io scheduler. The ad-block and script toggles are loaded lazily from
 * BrowseSettings and written back by their setters. Form-fill records come from an optional
 * IWebFill binder, and verifySafety runs a PhishChecker lookup whose result goes to verifyResult.
 * setFillService, setBatchMode and setTabListMode are read at call time, so they take effect only
 * for later calls.
 */
package com.cn.gardelin.ui.browse

import android.os.RemoteException
import android.text.TextUtils
import androidx.annotation.MainThread
import androidx.lifecycle.MutableLiveData
import com.cn.zenlenix.arch.DiffLiveData
import base.BaseViewModel
import aidl.IWebFill
import cn.denglu1.app.aidl.WebFillInfo
import com.cn.zenlenix.config.AppKVs
import com.cn.gardelin.entity.AXSResponse
import com.cn.gardelin.entity.TabBean
import com.cn.gardelin.widget.BrowseWebView
import com.cn.gardelin.data.HistoryRepository
import com.cn.gardelin.data.local.BrowseSettings
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import app.phish.PhishChecker
import app.util.LogUtils
import app.util.NetworkUtils

class BrowseVM2 : BaseViewModel() {
    private val logTag = "BrwoseVM2"
    /**
     * Holds only the latest safety check, so a new verifySafety call or cancelPendingVerify can
     * dispose it; the same object is also handed to addDisposable.
     */
    private var disposable: Disposable? = null
    private var fillService: IWebFill? = null
    var pendingUrl: String? = null
    var isFromShortcut = false
    private var batchMode = false
    private var tabListMode = false

    fun setFillService(fillService: IWebFill?) {
        this.fillService = fillService
    }

    fun setBatchMode(batchMode: Boolean) {
        this.batchMode = batchMode
    }

    fun setTabListMode(tabListMode: Boolean) {
        this.tabListMode = tabListMode
    }

    private val adBlockLive: DiffLiveData<Boolean> = DiffLiveData()
    val adBlockEnabled: MutableLiveData<Boolean>
        get() {
            // filled lazily from the stored setting on first access
            if (adBlockLive.value == null) {
                adBlockLive.value = BrowseSettings.getInstance().isAdBlockEnabled
            }
            return adBlockLive
        }

    private val scriptLive: DiffLiveData<Boolean> = DiffLiveData()
    val scriptEnabled: MutableLiveData<Boolean>
        get() {
            if (scriptLive.value == null) {
                scriptLive.value = BrowseSettings.getInstance().isScriptEnabled
            }
            return scriptLive
        }
    val verifyResult: MutableLiveData<Boolean> = MutableLiveData()
    val searchValue: MutableLiveData<String> = MutableLiveData()
    fun setSearchValue(searchValue: String) {
        this.searchValue.value = searchValue
    }

    val progressVisible: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Read once when the view model is created, so addBookmark and addHistory do not see later
     * changes to the stored limit.
     */
    private val maxHistoryCount: Int = AppKVs.getInstance().maxHistoryCount
    var currentTag: String = ""
    var selectedTag: String = ""
        private set

    /**
     * batchMode wins over tabListMode. In tab-list mode, a single tab gives state 4 whatever the
     * tags are, and a null tab list throws. Example: with neither mode set and currentTag "a",
     * selectTag("b") sets state 1 and selectTag("a") sets 0.
     */
    fun selectTag(selectedTag: String) {
        this.selectedTag = selectedTag
        if (batchMode) {
            setTabState(5)
        } else if (tabListMode) {
            if ((tabBeans.value?.size ?: throw Exception("tabBeanLiseSize不应该小于等于零，仔细检查哪里错了")) == 1) {
                setTabState(4);
            } else if (selectedTag == currentTag) {
                setTabState(2)
            } else {
                setTabState(3)
            }
        } else if (selectedTag == currentTag) {
            setTabState(0)
        } else {
            setTabState(1)
        }
    }

    val tabBeans: MutableLiveData<MutableList<TabBean>> = MutableLiveData(ArrayList())
    private val webViewLive = MutableLiveData<BrowseWebView>()
    /**
     * Returns the first tab whose tag equals the argument, or null if none matches; the !! throws
     * if the list value itself is null.
     */
    fun findTabByTag(tag: String?): TabBean? {
        return tabBeans.value!!.firstOrNull { it.tag == tag }
    }

    fun getWebView(): MutableLiveData<BrowseWebView> {
        return webViewLive
    }

    val tabState: MutableLiveData<Int> = MutableLiveData()
    val menuMode: MutableLiveData<Int> = MutableLiveData(17)
    val fillState: MutableLiveData<Int> = MutableLiveData()
    val titleLive = MutableLiveData<String>()
    val bookmarkState = MutableLiveData<Boolean>()
    fun setTabBeans(list: MutableList<TabBean>) {
        tabBeans.value = list
    }

    fun setTabState(i: Int) {
        tabState.value = i
    }

    fun setFillState(i: Int) {
        fillState.value = i
    }

    fun setWebView(webView: BrowseWebView) {
        webViewLive.value = webView
    }

    fun setBookmarkState(z: Boolean) {
        bookmarkState.value = z
    }

    /**
     * Persists the flag before updating the LiveData; setValue must run on the main thread.
     */
    @MainThread
    fun setAdBlockEnabled(z: Boolean) {
        BrowseSettings.getInstance().setAdBlockEnabled(z)
        adBlockLive.value = z
    }

    fun setMenuMode(i: Int) {
        menuMode.value = i
    }

    @MainThread
    fun setScriptEnabled(z: Boolean) {
        BrowseSettings.getInstance().setScriptEnabled(z)
        scriptLive.value = z
    }

    fun setProgressVisible(z: Boolean) {
        progressVisible.value = z
    }


    /**
     * Does nothing unless the current WebView has both a non-empty title and a non-empty url.
     * Title and url are read here on the calling thread, so the io-thread work never touches the
     * WebView. The repository's Boolean result reaches bookmarkState on the main thread.
     */
    fun addBookmark() {
        var webPage = getWebView().value
        if (!TextUtils.isEmpty(webPage?.title) && !TextUtils.isEmpty(webPage?.url)) {
            var singleTitle = webPage?.title
            var singleUrl = webPage?.url
            var single = Single.just(maxHistoryCount)
                .map { maxHisCount: Int ->
                    HistoryRepository.getInstance().addBookmark(singleTitle, singleUrl, maxHisCount, null, System.currentTimeMillis())
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
            addDisposable(single.subscribe { aBoolean: Boolean ->
                setBookmarkState(
                    aBoolean
                )
            })
        }
    }

    fun addHistory() {
        var webPage = getWebView().value
        if (TextUtils.isEmpty(webPage?.title)) {
            return
        }
        if (TextUtils.isEmpty(webPage?.url)) {
            return
        }
        // Matching is by substring, so any title that contains one of the phrases below is
        // skipped, not only exact matches.
        var specialTitle = webPage?.title ?: ""

        // error and blank pages are not recorded
        if (specialTitle.contains("网页无法打开")) {
            return
        }
        if (specialTitle.contains("Webpage not available")) {
            return
        }
        if (specialTitle.contains("about:blank")) {
            return
        }
        if (specialTitle.contains("您的访问出错了")) {
            return
        }
        var singleTitle = webPage?.title
        var singleUrl = webPage?.url
        var single = Single.just(maxHistoryCount)
            .map { maxHisCount: Int ->
                HistoryRepository.getInstance().addHistory(singleTitle, singleUrl, maxHisCount, System.currentTimeMillis())
            }
            .subscribeOn(
                Schedulers.io()
            )
            .observeOn(AndroidSchedulers.mainThread())
        // The Boolean from addHistory is not used; the subscription is kept only so addDisposable
        // can track it.
        addDisposable(single.subscribe())
    }

    /**
     * A blocking binder call on the caller's thread. It returns null when no service is set or
     * when the call throws RemoteException, so callers must handle null as well as an empty list.
     */
    fun loadWebFillInfos(domain: String): List<WebFillInfo>? {
        var webFillInfos: List<WebFillInfo>? = null
        if (fillService != null) {
            LogUtils.logAidl("loadWebFillInfoByDomain:$domain")
            try {
                webFillInfos = fillService?.getWebFillInfo(domain)
            } catch (e: RemoteException) {
                e.printStackTrace()
                LogUtils.logAidl("loadWebFillInfoByDomain-RemoteException:$domain")
            }
        }
        return webFillInfos;
    }

    /**
     * Nothing happens when verification is turned off in BrowseSettings. The previous check is
     * disposed before the network test, so a call made while offline still cancels an earlier
     * lookup whose result would otherwise arrive late.
     */
    fun verifySafety(url: String) {
        if (!BrowseSettings.getInstance().isSafeVerifyEnabled) {
            return
        }
        if (disposable != null) {
            disposable!!.dispose()
        }
        if (!NetworkUtils.isNetworkConnected()) {
            return
        }
        val observable = PhishChecker.getInstance().detectWebsite(url)
        disposable = observable.subscribe({ response: AXSResponse ->
            verifyResult.postValue(response.isClear)
        }) { e: Throwable -> LogUtils.logErrorWithTag(logTag, e.message) }
        addDisposable(disposable)
    }

    /**
     * Disposes the outstanding check but keeps the reference; disposing an already disposed
     * subscription again has no effect.
     */
    fun cancelPendingVerify() {
        if (disposable != null) {
            disposable?.dispose()
        }
    }

}
