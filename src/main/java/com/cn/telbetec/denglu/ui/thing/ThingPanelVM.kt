package com.cn.telbetec.denglu.ui.thing

import androidx.lifecycle.MutableLiveData
import base.BaseViewModel
import com.cn.zenlenix.config.AppKVs
import com.cn.telbetec.denglu.R
import com.cn.telbetec.denglu.data.net.UserAccountApi
import com.cn.telbetec.denglu.entity.SecureThing
import com.cn.telbetec.denglu.ui.main.IRefreshReceiver
import app.database2.DataCenter
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import rx.ErrorConsumer3
import rx.RxTransformers
import app.util.AppContextHolder
import app.util.LogUtils
import app.util.ToastUtils

/**
 * Holds the thing-binding screen state as LiveData. loadBindThing fills bound and bindThing, and
 * resetBind and syncBindInfo read bindThing.value, so both act on whatever the last load or sync
 * posted. Every RxJava subscription is handed to addDisposable.
 */
class ThingPanelVM : BaseViewModel() {
    private val tag = "ThingPanelVM"
    /**
     * Starts false. It is posted true when a pipeline subscribes and false in doFinally, so it
     * also drops after an error.
     */
    private val loading = MutableLiveData(false)
    /**
     * Only pipelines that pass this field to ErrorConsumer3 report here. resetBind and the
     * pending-delete path of syncBindInfo do not.
     */
    private val error = MutableLiveData<Throwable>()
    private val bindThing = MutableLiveData<SecureThing>()
    private val bound = MutableLiveData<Boolean>()
    private val unbindResult = MutableLiveData<Boolean>()

    fun refreshBindThing() {
        // postValue applies later on the main thread. Until a later load posts a value, resetBind
        // and syncBindInfo see null and take their empty-binding paths.
        bindThing.postValue(null)
        val disposable = UserAccountApi.getInstance().logout().subscribe({
            // ignored
        }, ErrorConsumer3(false))
        addDisposable(disposable)
    }

    fun getBindThing(): MutableLiveData<SecureThing> {
        return bindThing
    }

    fun getUnbindResult(): MutableLiveData<Boolean> {
        return unbindResult
    }

    fun getLoading(): MutableLiveData<Boolean> {
        return loading
    }

    fun getError(): MutableLiveData<Throwable> {
        return error
    }

    fun getBound(): MutableLiveData<Boolean> {
        return bound
    }

    /**
     * Reads the local record first. Only when none exists and fromServer is true does it call the
     * server. With no local record and fromServer false, a freshly constructed SecureThing is
     * emitted, and its isUnbound result decides bound.
     */
    fun loadBindThing(fromServer: Boolean) {
        val start = System.currentTimeMillis()
        val disposable = Observable.just(0)
                .compose(RxTransformers.minDuration(start, 700L))
                .flatMap {
                    // Runs on an io thread, because subscribeOn(Schedulers.io()) below applies to
                    // the whole upstream chain.
                    val localThing = DataCenter.getSecureThingDao().getSecureThing()
                    if (localThing != null) {
                        Observable.just<SecureThing>(localThing)
                    } else if (fromServer) {
                        UserAccountApi.getInstance().getSecureThing()
                    } else {
                        Observable.just<SecureThing>(SecureThing())
                    }
                }
                .doOnSubscribe {
                    loading.postValue(true)
                }
                .doFinally { loading.postValue(false) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // An unbound result only posts bound=false and leaves the previous bindThing
                    // value in place.
                    if (!it.isUnbound()) {
                        bound.postValue(true)
                        bindThing.postValue(it)
                    } else {
                        bound.postValue(false)
                    }
                }, ErrorConsumer3(error))
        addDisposable(disposable)
    }

    /**
     * Performs no unbinding itself. It only publishes the login account DAO's encryption flag
     * through unbindResult, and observers decide the next step from it.
     */
    fun preUnBind() {
        val start = System.currentTimeMillis()
        val disposable = Observable.just(0)
                .compose(RxTransformers.minDuration(start, 500L))
                .doOnSubscribe {
                    loading.postValue(true)
                }
                .doFinally {
                    loading.postValue(false)
                }
                .map { DataCenter.getLoginAccountDao().hasEncrypted() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    unbindResult.postValue(it)
                }, ErrorConsumer3(error))
        addDisposable(disposable)
    }

    fun resetBind() {
        val localThing = bindThing.value
        // bindThing.value is read synchronously. A null or unbound thing shows a warning and makes
        // no network call.
        if (localThing == null || localThing.isUnbound()) {
            ToastUtils.showWarning(R.string.ub_call_server_no_bind_member)
            return
        }
        // setValue must run on the main thread, so resetBind has to be called from it. The flag is
        // set immediately, unlike the posted values elsewhere.
        loading.setValue(true)
        val start = System.currentTimeMillis()

        // There is no subscribeOn here. The DAO calls in map therefore run on whatever thread the
        // logout observable emits on.
        val disposable = UserAccountApi.getInstance().logout()
                .compose(RxTransformers.minDuration(start, 500L))
                .doFinally { loading.postValue(false) }
                .map {
                    val dao = DataCenter.getSecureThingDao()
                    dao.deleteAllSecureThings()
                    DataCenter.getLoginAccountDao().resetPasswords()
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    ToastUtils.show(R.string.thing_clear_local_success)
                    IRefreshReceiver.sendRefreshBroadcast(AppContextHolder.getContext(), 0)
                    bound.postValue(false)
                    // Posts a blank SecureThing rather than null. Later calls then reach the
                    // isUnbound check on that object.
                    bindThing.postValue(SecureThing())
                }, ErrorConsumer3())
        addDisposable(disposable)
    }

    /**
     * Takes one of three paths. With no bound local thing and a pending-delete record, it calls
     * logout and shows a toast. With no bound local thing and no such record, it fetches from the
     * server. With a bound local thing, it backs the thing up unless AppKVs already marks it as
     * bound.
     */
    fun syncBindInfo() {
        val localThing = bindThing.value
        if (localThing == null || localThing.isUnbound()) {
            LogUtils.logErrorWithTag(tag, "本地绑定信息为空")
            // setValue again requires the main thread, and the DAO read two lines below also runs
            // on the calling thread.
            loading.setValue(true)

            val start = System.currentTimeMillis()
            val dao = DataCenter.getSecureThingDao()
            val localBindThing = dao.getPendingDeleteThing()
            if (localBindThing != null) {
                val disposable = UserAccountApi.getInstance().logout()
                        .compose(RxTransformers.minDuration(start, 500L))
                        .doFinally { loading.postValue(false) }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            ToastUtils.show(R.string.thing_sync_local_deleted)
                        }, ErrorConsumer3(false))
                addDisposable(disposable)
                return
            }

            // A bound server result becomes the new bindThing and bound=true. An unbound result
            // only shows a toast.
            val disposable = UserAccountApi.getInstance().getSecureThing()
                    .compose(RxTransformers.minDuration(start, 500L))
                    .doFinally { loading.postValue(false) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        if (!it.isUnbound()) {
                            bindThing.postValue(it)
                            bound.postValue(true)
                            ToastUtils.show(R.string.thing_sync_no_local_cent_exist)
                        } else {
                            ToastUtils.show(R.string.thing_sync_neither_no_local_and_center)
                        }
                    }, ErrorConsumer3(error))
            addDisposable(disposable)
            return
        }
        LogUtils.logErrorWithTag(tag, "本地绑定信息非空")
        val start = System.currentTimeMillis()
        // localThing is non-null and bound on this path, and the same instance flows through map
        // and into saveSecureThing.
        val disposable = Observable.just(localThing)
                .compose(RxTransformers.minDuration(start, 500L))
                .doOnSubscribe {
                    loading.postValue(true)
                }
                .doFinally { loading.postValue(false) }
                .map {
                    // A createTime of 0 is treated as unset and filled from updateStatusTime.
                    // Because the object is shared, the value held by bindThing changes too.
                    if (it.createTime == 0L) {
                        val dao = DataCenter.getSecureThingDao()
                        it.createTime = dao.updateStatusTime()
                    }
                    it
                }
                .flatMap {
                    // When the flag is set, the chain emits true with no network call, so the
                    // success toast still shows.
                    if (AppKVs.getInstance().isSecureThingBound()) {
                        LogUtils.logErrorWithTag(tag, "本地标记已备份到云端")
                        Observable.just(true)
                    } else {
                        LogUtils.logErrorWithTag(tag, "请求备份接口")
                        val dao = DataCenter.getSecureThingDao()
                        val localThingCache = dao.getPendingDeleteThing()
                        if (localThingCache != null) {
                            LogUtils.logErrorWithTag(tag, "deleteCache非空，直接本地删除")
                            // Pending-delete records are cleared locally before the save request
                            // is made.
                            dao.deleteCachedSecureThings()
                        }
                        // The Boolean this request emits decides between the success toast and an
                        // error log.
                        UserAccountApi.getInstance().saveSecureThing(localThing)
                    }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // false only writes a log entry. Thrown errors go to the error LiveData
                    // instead.
                    if (it) {
                        ToastUtils.show(R.string.thing_sync_backup_local_success)
                    } else {
                        LogUtils.logErrorWithTag(tag, "绑定信息备份到云端失败！")
                    }
                }, ErrorConsumer3(error))
        addDisposable(disposable)
    }
}
