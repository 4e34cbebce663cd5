/*
 * Loads item counts for the local database and for the cloud, turns each into proportional chart
 * segments, and runs backup, restore, two-way sync and cloud deletion through UserAccountApi.
 * Every operation reports through LiveData fields that the screen observes: detail objects,
 * segment lists, the sync summary, errors and a loading flag. The network operations set loading
 * to true on subscribe and back to false on the first item or on an error. The two load methods
 * cache their results, so they skip the work when a value already exists unless forced. Every
 * subscription is passed to addDisposable.
 */
package com.cn.telbetec.denglu.ui.backup

import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.lifecycle.MutableLiveData
import com.cn.telbetec.denglu.R
import com.cn.telbetec.denglu.data.net.UserAccountApi
import com.cn.telbetec.denglu.entity.CloudDataDetail
import com.cn.telbetec.denglu.entity.SyncSummary
import com.cn.telbetec.denglu.ui.main.IRefreshReceiver
import com.cn.telbetec.denglu.ui.main.discovery.SecurityAnalyzer
import com.cn.telbetec.denglu.widget.SegmentView
import app.database2.DataCenter
import app.util.AppContextHolder
import base.BaseViewModel
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import auth.db.CredentialCache
import io.reactivex.rxjava3.schedulers.Schedulers

class BackupCloudVM : BaseViewModel() {
    // 加载状态
    val loading = MutableLiveData<Boolean>()

    // 云数据详细数据
    val cloudDetail = MutableLiveData<CloudDataDetail>()

    // 本地数据详细数据
    val localDetail = MutableLiveData<CloudDataDetail>()

    // 同步获取的结果
    val syncSummary = MutableLiveData<SyncSummary>()

    // 错误信息
    val error = MutableLiveData<Throwable>()

    // 本地数据分布
    val localSegments = MutableLiveData<List<SegmentView.SegmentEntry>>()

    // 云数据分布
    val cloudSegments = MutableLiveData<List<SegmentView.SegmentEntry>>()

    /**
     * 计算一些云数据和本地数据占比的分布
     */
    private fun buildSegments(detail: CloudDataDetail): List<SegmentView.SegmentEntry> {
        // Each fraction is a type's count divided by totalSize. For example, with loginSize 6,
        // walletSize 2, the others 0 and totalSize 8, this gives two entries: 0.75 for login and
        // 0.25 for wallet. Types with a count of 0 are left out.
        val data = mutableListOf<SegmentView.SegmentEntry>()
        // An empty detail still yields one neutral "no data" entry with fraction 0, so the chart
        // always receives at least one entry.
        if (detail.isEmpty) {
            // 没有数据，添加一个空的分布
            data.add(
                SegmentView.SegmentEntry(
                    AppContextHolder.getContext().getString(R.string.no_data), 0F, SecurityAnalyzer.getNeutralColor()
                )
            )
            return data
        }
        val sumSize = detail.totalSize
        val accountSize = detail.run {
            arrayOf(loginSize, customSize, walletSize, otpAuthSize, webDavSize)
        }
        // Index i means the same account type in accountSize, in colorForAccountType and in the
        // titles_account_type string array. Adding a type means updating all three and this range.
        for (i in 0..4) {
            val size = accountSize[i]
            if (size > 0) {
                data.add(
                    SegmentView.SegmentEntry(
                        titleForAccountType(i),
                        size.toFloat() / sumSize,
                        colorForAccountType(i)
                    )
                )
            }
        }
        return data
    }

    /**
     * 获取对应的账号类型的颜色
     */
    private fun colorForAccountType(idx: Int): Int {
        val colorRes = when (idx) {
            0 -> R.color.login_data_color
            1 -> R.color.custom_data_color
            2 -> R.color.wallet_data_color
            3 -> R.color.otp_data_color
            4 -> R.color.web_dav_data_color
            else -> throw IllegalArgumentException("unknown account type index = $idx")
        }
        // An alpha of 140 out of 255 makes each segment color roughly 55% opaque.
        return ColorUtils.setAlphaComponent(ContextCompat.getColor(AppContextHolder.getContext(), colorRes), 140)
    }

    /**
     * 获取对应的账号类型名
     */
    private fun titleForAccountType(idx: Int): String {
        // The array order must match the accountSize order in buildSegments. An index past the end
        // of the array throws.
        return AppContextHolder.getContext()
            .resources
            .getStringArray(R.array.titles_account_type)[idx]
    }

    /**
     * 重置加载/同步状态
     */
    private fun resetLoading() {
        loading.postValue(false)
    }

    /**
     * 重新设置云数据详细和图表
     */
    private fun refreshDetailAfterDelete() {
        // This is set with .value rather than postValue, so it must run on the main thread. It is
        // called from the completion callback of deleteCloudData.
        val data = CloudDataDetail()
        cloudDetail.value = data
        cloudSegments.value = buildSegments(data)
    }

    /**
     * 上传本地数据到云端
     */
    fun backupToCloud() {
        // backupData replies with the new cloud detail, which is used to update both the cloud
        // detail and the cloud chart.
        UserAccountApi.getInstance().backupData()
            .doOnSubscribe {
                loading.postValue(true)
            }
            .doOnNext {
                loading.postValue(false)
            }
            .doOnError {
                loading.postValue(false)
            }
            .map {
                // The detail is posted here while the segments are assigned in subscribe, so
                // observers may see the two updates in separate frames.
                cloudDetail.postValue(it)
                buildSegments(it)
            }
            .subscribe({
                cloudSegments.value = it
            }, {
                error.postValue(it)
            })
            .also { addDisposable(it) }
    }

    /**
     * 加载本地数据，将其转换为图表的数据
     * @param force 是否强制重新加载
     */
    fun loadLocalDetail(force: Boolean = false) {
        // A forced call always reloads. This is how restore and sync refresh the local chart after
        // they change local data.
        if (localDetail.value != null && !force) {
            // 页面只需要在第一次加载数据，然后缓存下来就好了
            // 如果数据是第一次来，缓存中没缓存，那么再加载
            return
        }
        // just(0) only starts the chain, so the DAO count queries below run on the io scheduler
        // set by subscribeOn.
        Observable.just(0)
            .map {
                CloudDataDetail().apply {
                    loginSize = DataCenter.getLoginAccountDao().countAll()
                    customSize = DataCenter.getCustomAccountDao().countAll()
                    walletSize = DataCenter.getWalletAccountDao().countAll()
                    otpAuthSize = CredentialCache.getOtpAuthDao().countAll()
                    webDavSize = DataCenter.getWebdavDao().countAll()
                }
            }
            .map {
                // postValue is needed here because this map runs on the io thread.
                localDetail.postValue(it)
                buildSegments(it)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Assigning .value is allowed here because observeOn moved delivery to the main
                // thread.
                localSegments.value = it
            }, {
                error.postValue(it)
            })
            .also { addDisposable(it) }
    }

    /**
     * 从云端加载数据详情到客户端并显示图表
     * @param force 是否强制重新加载
     */
    fun loadCloudDetail(force: Boolean = false) {
        // Calling this without force after deleteCloudData returns early, because
        // refreshDetailAfterDelete leaves a non-null placeholder.
        if (cloudDetail.value != null && !force) {
            // 页面只需要在第一次加载数据，然后缓存下来就好了
            // 如果数据是第一次来，缓存中没缓存，那么再加载
            return
        }
        UserAccountApi.getInstance().getCloudDataDetail()
            .map {
                cloudDetail.postValue(it)
                buildSegments(it)
            }
            .subscribe({
                cloudSegments.value = it
            }, {
                error.postValue(it)
            })
            .also { addDisposable(it) }
    }

    /**
     * 从云端获取所有数据包括账号的数据
     */
    fun restoreFromCloud() {
        // Only the local counts are reloaded after success. The cloud detail is left as it was.
        UserAccountApi.getInstance().getSyncSummary()
            .doOnSubscribe {
                loading.postValue(true)
            }
            .doOnNext {
                loading.postValue(false)
            }
            .doOnError() {
                loading.postValue(false)
            }
            .subscribe({
                // 刷新该界面的缓存
                loadLocalDetail(true)
                syncSummary.value = it
            }, {
                error.postValue(it)
            })
            .also { addDisposable(it) }
    }

    /**
     * Two-way sync: merges the cloud data into the local data, then uploads the merged data; the
     * reply carries the new cloud counts and the tallies of the upload.
     */
    fun syncData() {
        // The summary is broadcast through IRefreshReceiver before the upload starts. flatMap then
        // chains backupData, so loading stays true across both requests and clears only when the
        // backup emits or either request fails.
        UserAccountApi.getInstance().getSyncSummary()
            .doOnSubscribe {
                loading.postValue(true)
            }
            .doOnNext {
                IRefreshReceiver.sendSyncSummary(it, AppContextHolder.getContext())
            }
            .flatMap {
                UserAccountApi.getInstance().backupData()
            }
            .doOnNext {
                loading.postValue(false)
            }
            .doOnError {
                loading.postValue(false)
            }
            .map {
                cloudDetail.postValue(it)
                buildSegments(it)
            }
            .subscribe({
                // The local counts are reloaded with force because the merge step may have changed
                // local data.
                loadLocalDetail(true)
                cloudSegments.value = it
            }, {
                error.postValue(it)
            })
            .also { addDisposable(it) }
    }

    /**
     * 删除云端的数据
     */
    fun deleteCloudData() {
        // Only completion matters here: emitted items are ignored, and the cloud chart is reset
        // only through onComplete.
        UserAccountApi.getInstance().syncAccounts()
            .doOnSubscribe {
                loading.postValue(true)
            }
            .doOnNext {
                loading.postValue(false)
            }
            .doOnError {
                loading.postValue(false)
            }
            .doFinally {
                // doFinally also runs when the subscription is disposed, which clears loading even
                // if no item or error arrives.
                resetLoading()
            }
            .subscribe({}, {
                error.postValue(it)
            }, {
                refreshDetailAfterDelete()
            })
            .also { addDisposable(it) }
    }
}
