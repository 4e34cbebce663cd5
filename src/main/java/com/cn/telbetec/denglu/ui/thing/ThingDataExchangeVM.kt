/*
 * ViewModel that encrypts or decrypts the current account's password through a bound NFC hardware
 * key and publishes the outcome in LiveData. Each method runs one pipeline on the io scheduler. It
 * loads the locally stored secure thing and handshakes with the tag through NfcProtocol.hello. It
 * rejects the fixed reply (code 2003) or a bind id other than the stored one (code 2001). It then
 * runs the NfcProtocol operation with the user's uid and writes the result back to the account
 * object and the login-account table. `account` must be assigned before either method is called.
 * Failures go to `error` through ErrorConsumer3.
 */
package com.cn.telbetec.denglu.ui.thing

import android.nfc.Tag
import androidx.lifecycle.MutableLiveData
import base.BaseViewModel
import rx.ErrorConsumer3
import com.cn.telbetec.denglu.entity.LoginAccount
import com.cn.telbetec.denglu.function.thing.NfcProtocolException
import app.database2.DataCenter
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import app.nfc.NfcProtocol

class ThingDataExchangeVM : BaseViewModel() {
    val loading = MutableLiveData(false)
    val error = MutableLiveData<Throwable>()
    val encryptResult = MutableLiveData<String>()
    val decryptResult = MutableLiveData<String>()
    /**
     * Read at the start of doDecrypt/doEncrypt on the calling thread, so an unassigned account
     * throws there directly instead of reaching `error`.
     */
    lateinit var account: LoginAccount

    fun doDecrypt(tag: Tag) {
        val account = this.account
        // The password is captured when the method is called, so a later change to
        // account.password does not affect this run.
        addDisposable(Observable.just(account.password)
                .doOnSubscribe { loading.postValue(true) }
                .doFinally { loading.postValue(false) }
                .map {
                    // Because of subscribeOn(Schedulers.io()), this lookup and the NFC exchange
                    // run off the main thread.
                    val thing = DataCenter.getSecureThingDao().getSecureThing()
                            ?: throw NfcProtocolException("加解密连接硬件，过程验证已绑定ID，本地获取为空！")
                    val bindId = NfcProtocol.hello(tag)
                    // This check comes before the bind-id comparison, so the fixed reply is
                    // reported as 2003 rather than as a mismatch (2001).
                    if (bindId == "48454C4C4F") {
                        // 设备返回固定应答
                        throw NfcProtocolException(2003)
                    }
                    // 校验id是否连接成一致
                    if (bindId != thing.bindId) {
                        //连接的设备不一致
                        throw NfcProtocolException(2001)
                    }

                    val userId = DataCenter.getUser().uid
                    val plainText = NfcProtocol.decrypt(tag, it, userId)
                    // The shared LoginAccount is changed in memory too, so later calls on this
                    // ViewModel start from the plaintext.
                    account.password = plainText
                    DataCenter.getLoginAccountDao().updatePasswordById(plainText, account.rowId)
                    plainText
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ decryptResult.value = it }, ErrorConsumer3(error)))
    }

    fun doEncrypt(tag: Tag) {
        val account = this.account
        addDisposable(Observable.just(account.password)
                .doOnSubscribe { loading.postValue(true) }
                .doFinally { loading.postValue(false) }
                .map {
                    val thing = DataCenter.getSecureThingDao().getSecureThing()
                            ?: throw NfcProtocolException("加解密连接硬件，过程验证已绑定ID，本地获取为空！")
                    val bindId = NfcProtocol.hello(tag)
                    if (bindId == "48454C4C4F") {
                        // 设备返回固定应答
                        throw NfcProtocolException(2003)
                    }
                    // 校验id是否连接成一致
                    if (bindId != thing.bindId) {
                        //连接的设备不一致
                        throw NfcProtocolException(2001)
                    }

                    val userId = DataCenter.getUser().uid
                    val cipherText = NfcProtocol.encrypt(tag, it, userId)
                    // After a successful encrypt, the next doDecrypt call reads this ciphertext
                    // from the same object.
                    account.password = cipherText
                    DataCenter.getLoginAccountDao().saveEncryptedPassword(cipherText, account.rowId)
                    cipherText
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ encryptResult.value = it }, ErrorConsumer3(error)))
    }
}
