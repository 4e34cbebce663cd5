/*
 * Builds the list of installed apps that can be linked to a login account and exposes it, with its
 * count and a loading flag, as LiveData. initLoad reads packages from PackageManager, drops
 * excluded ones, sorts them and stores them in allApps. Later refreshes and searches work only
 * from allApps. loadFilteredApps applies the system-app setting and, when filterLinked is on,
 * removes packages already linked in the database. A non-blank search key is kept in lastQuery, so
 * any later load or refresh shows the search result in place of the filtered list.
 */
package com.cn.telbetec.denglu.ui.account.login

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import androidx.annotation.WorkerThread
import androidx.lifecycle.MutableLiveData
import com.cn.telbetec.denglu.entity.AppInfoEntity
import com.cn.telbetec.denglu.entity.LoginLinkApp
import base.BaseViewModel
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import app.util.AppContextHolder
import app.util.LogUtils
import app.backup.AccountSorter
import rx.ErrorConsumer3
import app.database2.DataCenter
import java.util.Locale
import java.util.concurrent.TimeUnit

class LinkAppVM : BaseViewModel() {
    private val TAG = "LinkAppVM"
    /**
     * Full sorted list of installed apps, before filtering; it is replaced only by initLoad.
     */
    private var allApps: List<AppInfoEntity> = emptyList()
    private val appListLiveData = MutableLiveData<List<AppInfoEntity>>()
    private val appCountLiveData = MutableLiveData<Int>()
    private val sortComparator = AccountSorter.Comparator()
    private val loadingLiveData = MutableLiveData(false)
    private val linkedAppList = mutableListOf<LoginLinkApp>()
    /**
     * Packages read once from the login account DAO; linkedAppsLoaded keeps this from being reread
     * for the life of this ViewModel.
     */
    private var linkedAppCache: List<LoginLinkApp> = emptyList()
    private var linkKey: String? = null
    private var showSystem = false
    private var filterLinked = false
    private var linkedAppsLoaded = false
    /**
     * Last non-blank search key; it is reapplied after each load or refresh so a reload does not
     * undo the search.
     */
    private var lastQuery: String? = null

    fun getLinkKey() = linkKey

    fun getAppList() = appListLiveData

    fun getAppCount() = appCountLiveData

    fun getLinkedApps() = linkedAppList

    fun getLoading() = loadingLiveData

    fun getFilterLinked() = filterLinked

    fun getShowSystem() = showSystem

    fun setLinkKey(l: String?) {
        linkKey = l
    }

    fun setFilterLinked(n: Boolean) {
        filterLinked = n
    }

    fun setShowSystem(m: Boolean) {
        showSystem = m
    }

    @SuppressLint("CheckResult")
    private fun loadFilteredApps(): Single<List<AppInfoEntity>> {
        // fromIterable takes allApps as it is when this is called, so initLoad must assign allApps
        // before calling it.
        return Observable.fromIterable(allApps)
            .observeOn(Schedulers.computation())
            .filter(::passesSystemFilter)
            .filter(::isNotLinked)
            .toList()
    }

    @WorkerThread
    private fun isNotLinked(app: AppInfoEntity): Boolean {
        if (filterLinked) {
            // Linked apps are read from the database once and cached
            if (!linkedAppsLoaded) {
                linkedAppCache = DataCenter.getLoginAccountDao().allLinkedApps
                LogUtils.logWithTag(TAG, linkedAppCache.toString())
                linkedAppsLoaded = true
            }
            // An app passes only when no linked entry has the same package name; with a cached
            // entry for a.b, the app a.b is dropped.
            return linkedAppCache.none { it.packageName == app.packageName }
        }
        return true
    }

    fun refreshApps() {
        addDisposable(
            loadFilteredApps()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ list ->
                    appCountLiveData.value = list.size
                    // The count reflects the filtered list, but an active query replaces what is
                    // shown with the search result.
                    val currentQuery = lastQuery

                    if (!currentQuery.isNullOrBlank()) {
                        search(currentQuery)
                    } else {
                        appListLiveData.value = list
                    }
                }, ErrorConsumer3())
        )
    }

    fun initLoad(refresh: Boolean) {
        // The reload runs when forced or when nothing is loaded, so a list left empty after
        // exclusions is read again on every call.
        if (refresh || allApps.isEmpty()) {
            // The single 0 only triggers the chain, so the loading flag and the package query run
            // on the computation scheduler.
            addDisposable(Observable.just(0).doOnSubscribe {
                loadingLiveData.postValue(true)
            }.doOnTerminate {
                loadingLiveData.postValue(false)
            }.flatMapSingle {
                // Apps are loaded, sorted with the AccountSorter comparator and stored before the
                // filters run on them.
                loadInstalledApps(AppContextHolder.getContext()).toMutableList().also {
                    it.sortWith(sortComparator)
                }.also {
                    allApps = it
                }.let {
                    loadFilteredApps()
                }
            }.subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val list = it
                    appCountLiveData.value = list.size
                    // The flag is cleared here on the main thread as well as posted by
                    // doOnTerminate.
                    loadingLiveData.value = false

                    val currentQuery = lastQuery

                    if (!currentQuery.isNullOrBlank()) {
                        search(currentQuery)
                    } else {
                        appListLiveData.value = list
                    }
                }, ErrorConsumer3())
            )
        }
    }

    private fun passesSystemFilter(app: AppInfoEntity): Boolean =
        showSystem || !app.isSystem

    private fun toAppInfo(pm: PackageManager?, pi: PackageInfo?): AppInfoEntity? {
        if (pm == null || pi == null) {
            return null
        }
        val applicationInfo = pi.applicationInfo
        val aie = AppInfoEntity()
        aie.name = applicationInfo.loadLabel(pm).toString()
        aie.appIcon = applicationInfo.loadIcon(pm)
        aie.packageName = pi.packageName
        aie.versionName = pi.versionName
        aie.versionCode = pi.versionCode
        // The app is marked as a system app when the FLAG_SYSTEM bit is set in its flags.
        aie.isSystem = (applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0
        return aie
    }

    @SuppressLint("QueryPermissionsNeeded")
    private fun loadInstalledApps(context: Context): List<AppInfoEntity> {
        val result = mutableListOf<AppInfoEntity>()
        val pm = context.packageManager
        // From API 33 the flags are passed as a PackageInfoFlags object; 0 asks for no extra
        // package data.
        val installedApps = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            pm.getInstalledPackages(PackageManager.PackageInfoFlags.of(0))
        } else {
            pm.getInstalledPackages(0)
        }

        for (appInfo in installedApps) {
            val ai = toAppInfo(pm, appInfo)
            if (isExcludedApp(context, ai)) {
                continue
            }
            if (ai != null) {
                result.add(ai)
            }
        }
        return result
    }

    private fun isExcludedApp(context: Context, ai: AppInfoEntity?): Boolean {
        // Null entries, this app's own package and any package that starts with a listed prefix
        // are excluded, so com.qti.x is dropped.
        if (ai == null || ai.packageName == context.packageName || EXCLUDED_PACKAGES.any { ai.packageName.startsWith(it) }) {
            return true
        }
        return false
    }

    fun search(inputKey: String) {
        val key = inputKey
        if (key.isBlank()) {
            // A blank key clears lastQuery and shows the list with the system and linked filters
            // applied.
            lastQuery = null
            refreshApps()
            return
        }

        // The key is stored before the loading check, so a search made during initLoad is applied
        // when loading ends.
        lastQuery = key

        if (loadingLiveData.value == true) return

        // After 600 ms, names are matched by a case-insensitive substring test, so the key mail
        // matches Gmail. Each call emits separately.
        addDisposable(Observable.just(key).delay(600, TimeUnit.MILLISECONDS).map { k ->
            val targerList = mutableListOf<AppInfoEntity>()
            for (app in allApps) {
                if (app.name.lowercase(Locale.getDefault()).contains(k.lowercase(Locale.getDefault()))) {
                    targerList.add(app)
                }
            }
            targerList
        }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                appListLiveData.value = it
            }, ErrorConsumer3())
        )
    }

    companion object {
        /**
         * Package name prefixes; the trailing dot stops a match on a longer first segment.
         */
        private val EXCLUDED_PACKAGES = arrayOf(
            "com.qualcomm.",
            "com.qti.",
            "com.oem."
        )
    }
}
