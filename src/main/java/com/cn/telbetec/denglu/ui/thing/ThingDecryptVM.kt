/*
 * ViewModel that decrypts a given ciphertext through the bound NFC key. On the io scheduler it
 * loads the stored secure thing, handshakes with the tag, and rejects the fixed reply (2003) or a
 * bind-id mismatch (2001). It then decrypts using the user's uid and sets the plaintext on
 * `result` on the main thread. Unlike ThingDataExchangeVM, it writes nothing back to the database.
 * `loading` is true for the duration of each run.
 */
package com.cn.telbetec.denglu.ui.thing

import android.nfc.Tag
import androidx.lifecycle.MutableLiveData
import base.BaseViewModel
import rx.ErrorConsumer3
import com.cn.telbetec.denglu.function.thing.NfcProtocolException
import app.database2.DataCenter
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import app.nfc.NfcProtocol

class ThingDecryptVM : BaseViewModel() {
    val loading = MutableLiveData(false)
    val error = MutableLiveData<Throwable>()
    val result = MutableLiveData<String>()

    fun decrypt(tag: Tag, cipherText: String) {
        addDisposable(Observable.just(cipherText)
                .doOnSubscribe { loading.postValue(true) }
                .doFinally { loading.postValue(false) }
                .map {
                    val dataKey = DataCenter.getSecureThingDao().getSecureThing()
                            ?: throw NfcProtocolException("加解密连接硬件，过程验证已绑定ID，本地获取为空！")
                    val bindId = NfcProtocol.hello(tag)
                    if (bindId == "48454C4C4F") {
                        // 设备返回固定应答
                        throw NfcProtocolException(2003)
                    }
                    // 校验id是否连接成一致
                    if (bindId != dataKey.bindId) {
                        //连接的设备不一致
                        throw NfcProtocolException(2001)
                    }
                    val userId = DataCenter.getUser().uid
                    // The labeled return makes the plaintext the map's output, which then flows to
                    // `result`.
                    return@map NfcProtocol.decrypt(tag, it, userId)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result.value = it }, ErrorConsumer3(error)))
    }
}
