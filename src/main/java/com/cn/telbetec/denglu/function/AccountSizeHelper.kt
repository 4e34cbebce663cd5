package com.cn.telbetec.denglu.function

import credential.CredentialCache
import app.database2.DataCenter
import fa.Observable
import ha.AndroidSchedulers
import xa.Schedulers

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

    /**
     * Counts are read on a background scheduler and delivered on the main thread; the fields are
     * written off the main thread before emission, so read them only inside the subscriber.
     */
    fun getAccountSize(): Observable<AccountSizeHelper> {
        return Observable.z<Int>(0)
                .A {
                    // The seed value 0 is ignored; the map only fills the counters and emits this
                    // same shared instance.
                    accountCount = DataCenter.accounts().count()
                    cardCount = DataCenter.cards().count()
                    passwordCount = DataCenter.passwords().count()
                    noteCount = CredentialCache.notes().size()
                    totpCount = DataCenter.totps().size()
                    this
                }
                .M(Schedulers.b())
                .C(AndroidSchedulers.mainThread())
    }

    companion object {
        /**
         * Lazily created once, so every caller shares and overwrites the same counters.
         */
        private val instance: Lazy<AccountSizeHelper> = lazy { AccountSizeHelper() }

        fun getInstance(): AccountSizeHelper {
            return instance.value
        }
    }
}
