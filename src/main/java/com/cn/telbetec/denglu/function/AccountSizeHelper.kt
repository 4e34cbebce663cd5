/*
 * Counts the rows of five DAOs on an I/O thread and delivers the result to the main thread through
 * one shared instance. getAccountSize seeds a single emission, and its map stores each count in a
 * public field and emits the helper itself, so subscribers read the counts from the emitted
 * object. Each call overwrites the counts left by the previous one.
 */
package com.cn.telbetec.denglu.function

import auth.db.CredentialCache
import app.database2.DataCenter
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * 专门查询指定的条目数据的助手类
 */
@Deprecated("useless")
class AccountSizeHelper private constructor() {

    @JvmField
    var accountCount: Int = 0

    @JvmField
    var passwordCount: Int = 0

    @JvmField
    var cardCount: Int = 0

    @JvmField
    var noteCount: Int = 0

    @JvmField
    var totpCount: Int = 0

    fun getAccountSize(): Observable<AccountSizeHelper> {
        return Observable.just<Int>(0)
                .map {
                    accountCount = DataCenter.getLoginAccountDao().countAll()
                    cardCount = DataCenter.getCustomAccountDao().countAll()
                    passwordCount = DataCenter.getWalletAccountDao().countAll()
                    noteCount = CredentialCache.getOtpAuthDao().countAll()
                    // Each field takes the count of the DAO called for it here; for example,
                    // totpCount gets the WebDAV DAO count and noteCount gets the OTP auth DAO
                    // count.
                    totpCount = DataCenter.getWebdavDao().countAll()
                    this
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    companion object {
        /**
         * Kotlin's lazy is synchronized by default, so at most one instance is created per
         * process.
         */
        private val instance: Lazy<AccountSizeHelper> = lazy { AccountSizeHelper() }

        fun getInstance(): AccountSizeHelper {
            return instance.value
        }
    }
}
