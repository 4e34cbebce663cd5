package com.cn.telbetec.denglu.ui.invite

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import base.BaseViewModel
import com.cn.telbetec.denglu.data.net.UserAccountApi
import com.cn.telbetec.denglu.entity.InviteActivityInfo
import fa.d_2
import rxutil.ErrorConsumer2
import rxutil.RxTransformers
import app.database2.DataCenter

class InviteActivityVM : BaseViewModel() {

    /**
     * @see [com.cn.telbetec.denglu.entity.MemberInfo.inviteCode]
     */
    val inviteCode = MutableLiveData<String>()
    val loading = MutableLiveData(false)
    val error = MutableLiveData<Throwable>()
    private val errorConsumer = ErrorConsumer2(error)
    val activityInfo = MutableLiveData<InviteActivityInfo>()

    /**
     * 加载用户的邀请码
     */
    fun loadInviteCode() {
        // Does nothing when the user has no member info; an empty code is never published, so
        // observers keep their previous value.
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
        val startTime = System.currentTimeMillis()
        // The emitted 0 is only a trigger; the real request is made in the flatMap-style step
        // below, so each refresh issues one fetch.
        addDisposable(d_2.z(0)
            .c(RxTransformers.commonTransformer())
            .c(RxTransformers.minDuration(startTime, 500L))
            .s {
                UserAccountApi.getInstance()
                    .fetchInviteActivityInfo()
            }
            // these callbacks may run off the main thread, hence postValue
            .n {
                loading.postValue(true)
            }
            .h {
                loading.postValue(false)
            }
            .M(xa.a_2.b())
            .C(ha.a_2.a())
            .I({
                dataLoaded = true
                // Set with value, not postValue, so this callback must run on the main thread; the
                // observeOn step above arranges that.
                activityInfo.value = it
            }, errorConsumer))
    }
}
