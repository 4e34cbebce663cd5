/*
 * Holds the invite screen's state as LiveData: the current user's invite code, read synchronously
 * from DataCenter, and the invite activity info fetched over the network.
 * refreshInviteActivityInfo runs the request on the io scheduler and raises and clears loading
 * around it. It delivers the result on the main thread, sets dataLoaded, and routes any failure
 * into error through ErrorConsumer3.
 */
package com.cn.telbetec.denglu.ui.invite

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import base.BaseViewModel
import com.cn.telbetec.denglu.data.net.UserAccountApi
import com.cn.telbetec.denglu.entity.InviteActivityInfo
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import rx.ErrorConsumer3
import rx.RxTransformers
import app.database2.DataCenter

class InviteActivityVM : BaseViewModel() {

    /**
     * @see [com.cn.telbetec.denglu.entity.MemberInfo.inviteCode]
     */
    val inviteCode = MutableLiveData<String>()
    val loading = MutableLiveData(false)
    val error = MutableLiveData<Throwable>()
    private val errorConsumer = ErrorConsumer3(error)
    val activityInfo = MutableLiveData<InviteActivityInfo>()
    var dataLoaded = false

    /**
     * 加载用户的邀请码
     */
    fun loadInviteCode() {
        // With no member info, or a null or empty code, inviteCode is left untouched, so observers
        // keep any earlier value.
        DataCenter.getUser().memberInfo?.run {
            if (!TextUtils.isEmpty(inviteCode)) {
                this@InviteActivityVM.inviteCode.value = inviteCode
            }
        }
    }

    /**
     * 获取邀请活动信息
     * @see [InviteActivityInfo]
     */
    fun refreshInviteActivityInfo() {
        // startTime is taken before the chain is built and passed to minDuration together with 500
        // ms.
        val startTime = System.currentTimeMillis()
        addDisposable(Observable.just(0)
            .compose(RxTransformers.beforeRequest())
            .compose(RxTransformers.minDuration(startTime, 500L))
            .flatMap {
                UserAccountApi.getInstance()
                    .fetchInviteActivityInfo()
            }
            // these callbacks may run off the main thread, hence postValue
            .doOnSubscribe {
                loading.postValue(true)
            }
            .doFinally {
                loading.postValue(false)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // dataLoaded is set only on success; a failed request leaves it as it was.
                dataLoaded = true
                activityInfo.value = it
            }, errorConsumer))
    }
}
