/*
 * Holds the list of one-time-password credentials for a screen. It loads the list from
 * CredentialCache, adds entries from otpauth URIs or from scanned migration batches, and filters
 * it by a search key. Work runs on RxJava schedulers and each subscription is registered with
 * addDisposable; results reach the main thread, where the shared entries list is changed and a
 * LiveData is set. entries is the list shown and read by the CodeTicker, while allEntries is a
 * snapshot that backupEntries must fill before search or refreshEntries can use it. Codes come
 * from the ticker, so startTicker must run before computeCode returns anything but null.
 */
package com.cn.telbetec.denglu.ui.main.fragment

import android.net.Uri
import android.os.Handler
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import base.BaseViewModel
import com.cn.telbetec.denglu.data.api.AppException
import com.cn.telbetec.denglu.entity.OtpAuthEntity
import com.cn.telbetec.denglu.function.otpauth.Base32String
import com.cn.telbetec.denglu.function.otpauth.OtpAuthUtils
import com.cn.telbetec.denglu.function.otpauth.migration.MigrationDecoder
import com.cn.telbetec.denglu.function.otpauth.migration.OfflineMigration
import com.cn.telbetec.denglu.function.otpauth.migration.OfflineMigrationEnums
import auth.db.CredentialCache
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import app.importer.ImportResult
import rx.ErrorConsumer3
import ticker.CodeTicker
import app.util.LogUtils

class OtpAuthVM : BaseViewModel() {
    /**
     * Set to only the entities added by the latest completed import, not the whole list.
     */
    val entryList = MutableLiveData<List<OtpAuthEntity>>()
    /**
     * parseOtpAuthUri posts 256 for a bad authority, counter or account name, 257 for a missing or
     * undecodable secret and 258 when the entry already exists.
     */
    val errorCode = MutableLiveData<Int>()
    val addResult = MutableLiveData<Boolean>()
    /**
     * Set to the current time whenever search or refreshEntries replaces the contents of entries,
     * so observers can redraw.
     */
    val lastUpdate = MutableLiveData<Long>()
    val importState = MutableLiveData<Boolean>()
    /**
     * The visible list, also handed to the CodeTicker; loads, adds, imports and searches change it
     * on the main thread.
     */
    val entries: MutableList<OtpAuthEntity> = ArrayList()
    /**
     * Filled by loadDB; a null value is how getEntriesLiveData tells that nothing has been loaded
     * yet.
     */
    private val entriesHolder = MutableLiveData<List<OtpAuthEntity>>()
    private var codeTicker: CodeTicker? = null
    var searchKey: String = ""
        private set
    var importing = false
    /**
     * Reset to 0 at the start of each parseOtpAuthUri call.
     */
    private var counter: Int = 0
    /**
     * Snapshot that search filters and refreshEntries restores; it stays empty until backupEntries
     * copies entries into it.
     */
    private var allEntries: MutableList<OtpAuthEntity> = ArrayList()
    var importResult: ImportResult? = null
    /**
     * Parts of the current migration batch, kept across calls to importFromGoogleAuth until the
     * batch is complete or broken.
     */
    private val migrationPayloads = ArrayList<OfflineMigration.MigrationPayload>()

    private fun computeCode(
        otpEntity: OtpAuthEntity
    ): String? {
        // Returns null while no ticker has been started.
        return codeTicker?.codeFor(otpEntity)
    }

    /**
     * Creates the ticker once over the shared entries list; later calls keep the existing one
     * until stopTicker clears it.
     */
    fun startTicker(uiHandler: Handler) {
        if (codeTicker == null) {
            codeTicker = CodeTicker(entries, uiHandler)
        }
    }

    fun stopTicker() {
        codeTicker?.stop()
        codeTicker = null
    }

    /**
     * position indexes entries, which search may have filtered, so it refers to the visible list.
     */
    fun computeCodeAt(position: Int) = computeCode(entries[position])

    /**
     * Only a call made while no value is loaded triggers loadDB; every call returns the same
     * LiveData.
     */
    fun getEntriesLiveData(): MutableLiveData<List<OtpAuthEntity>> {
        if (entriesHolder.value == null) {
            loadDB()
        }
        return entriesHolder
    }

    /**
     * Decodes one scanned migration string on the io scheduler and adds it to the pending batch.
     * When the last part arrives, the batch's parameters become entities, are inserted through
     * CredentialCache, get codes and are appended to entries on the main thread. For a batch of
     * size 3, scans with batchIndex 0, 1 and 2 in order produce one result; scanning 0 and then 2
     * clears the batch and errors.
     */
    fun importFromGoogleAuth(
        scanResult: String
    ) {
        Observable.just(scanResult)
            .doOnSubscribe { importState.postValue(true) }
            .doOnNext { importState.postValue(false) }
            .doOnError { importState.postValue(false) }
            .observeOn(Schedulers.io())
            .map { str ->
                val payload = MigrationDecoder.decode(str)
                LogUtils.logWithTag(TAG, "batchIndex = " + payload.batchIndex + ", batchSize = " + payload.batchSize)
                val payloads = migrationPayloads
                // A scan from another export starts a new batch.
                if (payloads.isNotEmpty() && payloads[0].batchId != payload.batchId) {
                    payloads.clear()
                }
                // Payloads are kept across scans, so each scan must carry the next batchIndex;
                // any other index throws and starts the batch over.
                if (payloads.size != payload.batchIndex) {
                    payloads.clear()
                    throw AppException("\u626b\u7801\u7ed3\u679c\u89e3\u6790\u9519\u8bef")
                } else {
                    payloads.add(payload)
                    // The result is returned once every part of the batch has been scanned;
                    // until then an empty list is passed on and filtered out.
                    if (payloads.size == payloads[0].batchSize) {
                        // Merges the parameters of all parts in scan order.
                        val allPayloads = ArrayList<OfflineMigration.OtpParameters>()
                        for (p in payloads) {
                            allPayloads.addAll(p.otpParametersList)
                        }
                        // Cleared before returning so the next scan starts a new batch.
                        payloads.clear()
                        return@map allPayloads
                    } else {
                        return@map ArrayList<OfflineMigration.OtpParameters>()
                    }
                }
            }
            .filter { it.isNotEmpty() }
            .subscribeOn(Schedulers.computation())
            .map { migrations ->
                val allEntities = ArrayList<OtpAuthEntity>()
                migrations.forEach {
                    val entity = OtpAuthEntity()
                    // The counter is narrowed to Int by toInt.
                    entity.counter = it.counter.toInt()
                    // The raw secret bytes are re-encoded as Base32, the same text form that
                    // parseOtpAuthUri stores.
                    entity.secret = Base32String.encode(it.secret.toByteArray())
                    entity.userName = it.name
                    entity.provider = it.issuer
                    // HOTP maps to type 1 and TOTP to 0, as in parseOtpAuthUri; any other type
                    // leaves the entity's default type.
                    if (it.type == OfflineMigrationEnums.OtpType.HOTP) {
                        entity.type = 1
                    } else if (it.type == OfflineMigrationEnums.OtpType.TOTP) {
                        entity.type = 0
                    }
                    allEntities.add(entity)
                    LogUtils.logWithTag(TAG, "parameters->" + entity)
                }
                // Store the imported entries
                importResult = CredentialCache.getInstance().insertAll(allEntities)
                return@map allEntities
            }
            .observeOn(Schedulers.io())
            .map { allEntries ->
                // Compute the current code for each imported entry
                allEntries.forEach {
                    computeCode(it)
                }
                return@map allEntries
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ entries ->
                this@OtpAuthVM.entries.addAll(entries)
                // entryList receives only the imported entities, while entries grows by them.
                entryList.value = entries
            }, ErrorConsumer3())
            .let {
                addDisposable(it)
            }
    }

    /**
     * Queries all credentials on the computation scheduler and, on the main thread, replaces
     * entries and sets entriesHolder to the same queried list.
     */
    fun loadDB() {
        Observable.just(0)
            .map { CredentialCache.getInstance().queryAll() }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ entries ->
                this.entries.clear()
                this.entries.addAll(entries)
                this.entriesHolder.value = entries
            }, ErrorConsumer3())
            .let {
                addDisposable(it)
            }
    }


    /**
     * Reads the type from the authority, the account name from the path, and the secret and issuer
     * from query parameters; each failure posts an error code and returns without storing. For
     * example, an hotp URI with counter=abc posts 256 and stops.
     */
    fun parseOtpAuthUri(
        uri: Uri
    ) {
        // totp is type 0 and hotp is type 1.
        var type = 0
        counter = 0
        val path = uri.path
        when (uri.authority) {
            "totp" -> {
                type = 0
            }
            "hotp" -> {
                type = 1
                val counterParam = uri.getQueryParameter("counter")
                if (counterParam != null) {
                    try {
                        // The counter is a field; it is reset for each URI, so only an hotp URI
                        // sets it.
                        counter = Integer.parseInt(counterParam)
                    } catch (e: NumberFormatException) {
                        LogUtils.logErrorWithTag(
                            TAG,
                            "parseSecret -> Invalid counter in URI"
                        )
                        errorCode.postValue(256)
                        return
                    }

                }
            }
            else -> {
                LogUtils.logErrorWithTag(TAG, "parseSecret -> Invalid or missing authority in URI")
                errorCode.postValue(256)
                return
            }
        }

        val accountName = OtpAuthUtils.parseAccountName(path)
        if (TextUtils.isEmpty(accountName)) {
            LogUtils.logErrorWithTag(TAG, "parseSecret -> Missing user id (accountName) in URI")
            errorCode.postValue(256)
            return
        }
        val secretParam = uri.getQueryParameter("secret")
        // 2.decoder
        if (TextUtils.isEmpty(secretParam)) {
            LogUtils.logErrorWithTag(TAG, "parseSecret ->  Secret key not found in URI")
            errorCode.postValue(257)
            return
        }
        val issuParam = uri.getQueryParameter("issuer")
        if (TextUtils.isEmpty(issuParam)) {
            // A missing issuer is only logged, so the entry keeps whatever getQueryParameter
            // returned as its provider.
            LogUtils.logErrorWithTag(TAG, "parseIssUser ->  IssUser key not found in URI")
        }
        // Decoding only checks the secret; the decoded bytes are discarded and the Base32 text
        // itself is stored.
        val decodeSecret = try { Base32String.decode(secretParam) } catch (e: Exception) { null }
        if (decodeSecret == null) {
            LogUtils.logErrorWithTag(TAG, "parseSecret ->  Secret key not found in URI")
            errorCode.postValue(257)
            return
        }
        // 3.store
        val entry = OtpAuthEntity()
        entry.secret = secretParam
        entry.type = type
        entry.counter = counter
        entry.provider = issuParam
        entry.userName = accountName

        // An entry that CredentialCache.exists reports is rejected with 258 before any insert.
        if (CredentialCache.getInstance().exists(entry)) {
            errorCode.postValue(258)
            return
        }

        addRecord(entry)
    }

    fun pauseTicker() {
        codeTicker?.pause()
    }

    /**
     * Restores entries from the snapshot taken by backupEntries and signals the change through
     * lastUpdate.
     */
    fun refreshEntries() {
        entries.clear()
        entries.addAll(allEntries)
        lastUpdate.value = System.currentTimeMillis()
    }

    fun resumeTicker() {
        codeTicker?.resume()
    }

    /**
     * A blank key restores the full snapshot. Otherwise an entry matches on userName, or on
     * provider only when userName is null or empty. Matching is a case-sensitive substring test,
     * so key "ab" matches userName "xaby" but not "XAB".
     */
    fun search(key: String) {
        searchKey = key
        LogUtils.logWithTag(TAG, "key = $key")
        if (key.isBlank()) {
            entries.clear()
            entries.addAll(allEntries)
            lastUpdate.value = System.currentTimeMillis()
        } else {
            Observable.fromIterable(allEntries)
                .filter {
                    val userName = it.userName
                    if (userName.isNullOrEmpty()) {
                        // Fall back to matching the provider
                        val provider = it.provider
                        if (provider.isNullOrEmpty()) {
                            false
                        } else {
                            LogUtils.logWithTag(TAG, "provider = " + it.provider)
                            provider.contains(key)
                        }
                    } else {
                        LogUtils.logWithTag(TAG, "userName = " + it.userName)
                        userName.contains(key)
                    }
                }
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    LogUtils.logWithTag(TAG, "\u641c\u7d22\u7ed3\u679c\uff1a$it")
                    entries.clear()
                    entries.addAll(it)
                    lastUpdate.value = System.currentTimeMillis()
                }, ErrorConsumer3())
                .let {
                    addDisposable(it)
                }
        }
    }

    /**
     * Must run before search or refreshEntries; otherwise they work on an empty or stale snapshot,
     * and a blank search or refresh empties the visible list.
     */
    fun backupEntries() {
        allEntries.clear()
        allEntries.addAll(entries)
    }

    /**
     * pin is computed before the insert; entries grows only when insert returns true, and
     * addResult reports the outcome either way.
     */
    fun addRecord(otpEntity: OtpAuthEntity) {
       Observable.just(otpEntity)
           .map {
               otpEntity.pin = computeCode(otpEntity)
               return@map CredentialCache.getInstance().insert(otpEntity)
           }
           .subscribeOn(Schedulers.computation())
           .observeOn(AndroidSchedulers.mainThread())
           .subscribe({
               if (it) {
                   entries.add(otpEntity)
               }
               addResult.value = it
           }, ErrorConsumer3())
           .let {
               addDisposable(it)
           }
    }

    companion object {
        private const val TAG = "OtpAuthVM"
    }
}
