/*
 * Runs three NFC card operations (bind, unbind and bulk password decryption), each as one RxJava
 * pipeline that does its work on the IO scheduler and posts its outcome to LiveData fields the
 * screen observes. Each pipeline sets progress to true on subscribe and back to false in
 * doFinally, so progress clears after both success and error. Each one first sends
 * NfcProtocol.hello to the tag and compares the reply with a fixed constant. Bind needs the reply
 * to match it, while unbind and batchDecrypt need it to differ and to equal the stored bindId.
 * Failures, including NfcProtocolException codes, go through ErrorConsumer3 into error.
 */
package com.cn.telbetec.denglu.ui.thing

import android.nfc.Tag
import androidx.lifecycle.MutableLiveData
import app.database2.DataCenter
import app.nfc.NfcProtocol
import com.cn.telbetec.denglu.entity.LoginAccount
import com.cn.telbetec.denglu.entity.SecureThing
import com.cn.telbetec.denglu.function.thing.NfcProtocolException
import base.BaseViewModel
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import rx.ErrorConsumer3
import io.reactivex.rxjava3.schedulers.Schedulers

class ThingActionVM : BaseViewModel() {
    /**
     * Starts as false, so observers see no progress until a pipeline subscribes.
     */
    val progress = MutableLiveData(false)
    val error: MutableLiveData<Throwable> = MutableLiveData()
    val secureThing: MutableLiveData<SecureThing> = MutableLiveData()
    val unbindSuccess: MutableLiveData<Boolean> = MutableLiveData()
    val decryptResult: MutableLiveData<Pair<Int, Int>> = MutableLiveData()

    fun bind(tag: Tag) {
        addDisposable(
            Observable.just(tag)
                .doOnSubscribe { progress.postValue(true) }
                .doFinally { progress.postValue(false) }
                .map {
                    // 需要先查询关联状态
                    val hello = NfcProtocol.hello(tag)
                    // Any other reply stops the pipeline with code 2002 before the user id is read
                    // or a bind command is sent.
                    if (hello != "48454C4C4F") {
                        throw NfcProtocolException(2002)
                    }
                    val uid = DataCenter.getUser().uid
                    // 执行关联
                    NfcProtocol.bind(tag, uid)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // The value returned by NfcProtocol.bind is published as the current
                        // secure thing.
                        secureThing.postValue(it)
                    },
                    ErrorConsumer3(error)
                ))
    }

    fun unbind(tag: Tag) {
        addDisposable(
            Observable.just(0)
                .doOnSubscribe { progress.postValue(true) }
                .doFinally { progress.postValue(false) }
                .map {
                    // The stored record is read before the tag is contacted. Its bindId is
                    // compared with the tag's reply, and its rowId is the value unbind sends.
                    val localLog = DataCenter.getSecureThingDao().getSecureThing()
                    // 需要先查询关联状态
                    val hello = NfcProtocol.hello(tag)
                    // The reply that bind requires is rejected here with 2003. This check runs
                    // before the record check, so such a tag reports 2003 even when no local
                    // record exists.
                    if (hello == "48454C4C4F") {
                        throw NfcProtocolException(2003)
                    }
                    // A missing record and a reply that differs from the stored bindId both give
                    // 2001.
                    if (localLog == null || localLog.bindId != hello) {
                        throw NfcProtocolException(2001)
                    }
                    // 执行取关
                    NfcProtocol.unbind(tag, localLog.rowId)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        if (it) {
                            unbindSuccess.postValue(false)
                        }
                    },
                    ErrorConsumer3(error)
                ))
    }

    /**
     * 将网站密码批量迁移为本地明文密码
     */
    fun batchDecrypt(tag: Tag) {
        addDisposable(
            Observable.just(0)
                .doOnSubscribe { progress.postValue(true) }
                .doFinally { progress.postValue(false) }
                .map {
                    val localLog = DataCenter.getSecureThingDao().getSecureThing()
                    // 同样需要校验
                    val hello = NfcProtocol.hello(tag)
                    if (hello == "48454C4C4F") {
                        throw NfcProtocolException(2003)
                    }
                    // These are the same two checks as in unbind, in the same order, so the error
                    // codes match.
                    if (localLog == null || localLog.bindId != hello) {
                        throw NfcProtocolException(2001)
                    }
                    val uid = DataCenter.getUser().uid
                    // 执行批量解密操作
                    val list = DataCenter.getLoginAccountDao().findEncrypted()
                    // 记录成功数目
                    var count = 0
                    val decrypted = ArrayList<LoginAccount>()
                    list.forEach {
                        // A failure for one account is printed and skipped, so the loop goes on.
                        // That account keeps its encrypted password and is left out of the update.
                        try {
                            val password = NfcProtocol.decrypt(tag, it.password, uid)
                            it.password = password
                            decrypted.add(it)
                            // count grows in the same step as decrypted, so it always equals
                            // decrypted.size.
                            count++
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    // Only the accounts that decrypted are written back, in one call after the
                    // loop. If nothing was found or every decrypt failed, the call gets an empty
                    // list.
                    DataCenter.getLoginAccountDao().updatePasswords(decrypted)
                    // The pair is (accounts found, accounts decrypted). For example, 5 encrypted
                    // accounts with one failure give (5, 4).
                    Pair(list.size, count)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    decryptResult.postValue(it)
                }, ErrorConsumer3(error))
        )
    }
}
