package com.cn.telbetec.denglu.ui.thing

import androidx.lifecycle.w_2
import base.BaseViewModel
import com.cn.zenlenix.config.AppKVs
import com.cn.telbetec.denglu.R
import com.cn.telbetec.denglu.data.net.UserAccountApi
import com.cn.telbetec.denglu.entity.SecureThing
import com.cn.telbetec.denglu.ui.main.IRefreshReceiver
import app.database2.DataCenter
import fa.d_2
import rx.ErrorConsumer2
import rx.ErrorConsumer3
import rx.RxTransformers
import app.util.AppContextHolder
import app.util.LogUtils
import app.util.ToastUtils

class ThingPanelVM : BaseViewModel() {
    private val tag = "ThingPanelVM"
    private val loading = w_2(false)
    private val error = w_2<Throwable>()
    private val bindThing = w_2<SecureThing>()
    private val bound = w_2<Boolean>()
    private val unbindResult = w_2<Boolean>()

    fun refreshBindThing() {
        // Posting null clears the current value before the request starts.
        bindThing.n(null)
        val disposable = UserAccountApi.getInstance().logout().I({
            // ignored
        }, ErrorConsumer3(false))
        addDisposable(disposable)
    }

    fun getBindThing(): w_2<SecureThing> {
        return bindThing
    }

    fun getUnbindResult(): w_2<Boolean> {
        return unbindResult
    }

    fun getLoading(): w_2<Boolean> {
        return loading
    }

    fun getError(): w_2<Throwable> {
        return error
    }

    fun getBound(): w_2<Boolean> {
        return bound
    }

    fun loadBindThing(fromServer: Boolean) {
        val start = System.currentTimeMillis()
        val disposable = d_2.z(0)
                .c(RxTransformers.minDuration(start, 700L))
                .s {
                    // A local row always wins. The server is asked only when nothing is stored and
                    // fromServer is set. Otherwise an empty SecureThing reaches the unbound branch
                    // below.
                    val localThing = DataCenter.getSecureThingDao().loadThing()
                    if (localThing != null) {
                        d_2.z<SecureThing>(localThing)
                    } else if (fromServer) {
                        UserAccountApi.getInstance().getSecureThing()
                    } else {
                        d_2.z<SecureThing>(SecureThing())
                    }
                }
                .n {
                    loading.l(true)
                }
                .h { loading.l(false) }
                .M(xa.a_2.b())
                .C(ha.a_2.a())
                .I({
                    // For an unbound result only bound is set, so bindThing keeps whatever it held
                    // before, including the null posted by refreshBindThing.
                    if (!it.isUnbound()) {
                        bound.n(true)
                        bindThing.n(it)
                    } else {
                        bound.n(false)
                    }
                }, ErrorConsumer2(error))
        addDisposable(disposable)
    }

    fun preUnBind() {
        val start = System.currentTimeMillis()
        val disposable = d_2.z(0)
                .c(RxTransformers.minDuration(start, 500L))
                .n {
                    loading.l(true)
                }
                .h {
                    loading.l(false)
                }
                .A { DataCenter.getMemberDao().preUnBindCheck() }
                .M(xa.a_2.b())
                .C(ha.a_2.a())
                .I({
                    unbindResult.n(it)
                }, ErrorConsumer2(error))
        addDisposable(disposable)
    }

    fun resetBind() {
        val localThing = bindThing.e()
        // Reset needs a bound value in memory. Without one, it warns and stops before any network
        // call.
        if (localThing == null || localThing.isUnbound()) {
            ToastUtils.showWarning(R.string.ub_call_server_no_bind_member)
            return
        }
        // Loading is raised here rather than on subscribe, because the chain below has no
        // subscribe hook. The finally block clears it.
        loading.l(true)
        val start = System.currentTimeMillis()

        val disposable = UserAccountApi.getInstance().logout()
                .c(RxTransformers.minDuration(start, 500L))
                .h { loading.l(false) }
                .A {
                    val dao = DataCenter.getSecureThingDao()
                    dao.clearThing()
                    DataCenter.getMemberDao().resetMember()
                }
                .C(ha.a_2.a())
                .I({
                    ToastUtils.show(R.string.thing_clear_local_success)
                    // Other screens are told to refresh. The local state then becomes an empty,
                    // unbound SecureThing instead of null.
                    IRefreshReceiver.sendRefreshBroadcast(AppContextHolder.getContext(), 0)
                    bound.n(false)
                    bindThing.n(SecureThing())
                }, ErrorConsumer3())
        addDisposable(disposable)
    }

    fun syncBindInfo() {
        val localThing = bindThing.e()
        if (localThing == null || localThing.isUnbound()) {
            LogUtils.e(tag, "本地绑定信息为空")
            loading.l(true)

            val start = System.currentTimeMillis()
            val dao = DataCenter.getSecureThingDao()
            val localBindThing = dao.currentThing()
            // With no bound value in memory but a cached copy on the dao, this branch only calls
            // logout and shows a toast. It returns without asking the server, so the server lookup
            // below runs only when there is no cache.
            if (localBindThing != null) {
                val disposable = UserAccountApi.getInstance().logout()
                        .c(RxTransformers.minDuration(start, 500L))
                        .h { loading.l(false) }
                        .C(ha.a_2.a())
                        .I({
                            ToastUtils.show(R.string.thing_sync_local_deleted)
                        }, ErrorConsumer3(false))
                addDisposable(disposable)
                return
            }

            val disposable = UserAccountApi.getInstance().getSecureThing()
                    .c(RxTransformers.minDuration(start, 500L))
                    .h { loading.l(false) }
                    .C(ha.a_2.a())
                    .I({
                        // An unbound result from the server is not published, so bindThing keeps
                        // its empty or null value.
                        if (!it.isUnbound()) {
                            bindThing.n(it)
                            bound.n(true)
                            ToastUtils.show(R.string.thing_sync_no_local_cent_exist)
                        } else {
                            ToastUtils.show(R.string.thing_sync_neither_no_local_and_center)
                        }
                    }, ErrorConsumer2(error))
            addDisposable(disposable)
            return
        }
        LogUtils.e(tag, "本地绑定信息非空")
        val start = System.currentTimeMillis()
        val disposable = d_2.z(localThing)
                .c(RxTransformers.minDuration(start, 500L))
                .n {
                    loading.l(true)
                }
                .h { loading.l(false) }
                .A {
                    // A zero createTime counts as never set, so it is filled from the dao before
                    // the backup request. This is the same object that saveSecureThing sends
                    // below, so the server receives the filled-in value.
                    if (it.createTime == 0L) {
                        val dao = DataCenter.getSecureThingDao()
                        it.createTime = dao.createTimeNow()
                    }
                    it
                }
                .s {
                    // When the backed-up flag is already set, no request is made and the chain
                    // emits true, which shows the same success toast as a real backup.
                    if (AppKVs.getInstance().isThingBackedUp()) {
                        LogUtils.e(tag, "本地标记已备份到云端")
                        d_2.z(true)
                    } else {
                        LogUtils.e(tag, "请求备份接口")
                        val dao = DataCenter.getSecureThingDao()
                        val localThingCache = dao.currentThing()
                        // Any cached copy from currentThing is deleted before the upload, so only
                        // the value just sent stays.
                        if (localThingCache != null) {
                            LogUtils.e(tag, "deleteCache非空，直接本地删除")
                            dao.deleteThing()
                        }
                        UserAccountApi.getInstance().saveSecureThing(localThing)
                    }
                }
                .M(xa.a_2.b())
                .C(ha.a_2.a())
                .I({
                    if (it) {
                        ToastUtils.show(R.string.thing_sync_backup_local_success)
                    } else {
                        LogUtils.e(tag, "绑定信息备份到云端失败！")
                    }
                }, ErrorConsumer2(error))
        addDisposable(disposable)
    }
}
