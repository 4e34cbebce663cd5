/*
 * Each public action wraps its work in an Observable that runs on the io scheduler, is observed on
 * the main thread and is registered through addDisposable. Failures go through ErrorConsumer3 into
 * the error LiveData. Tag actions set loading true on subscribe and false in doFinally, so the
 * flag drops back on success, error and disposal alike. The stored binding reaches bindState and
 * boundThing through showBinding, and unbind results reach them through onUnbound. Both unbind
 * paths first verify the tag against the stored SecureThing with checkBoundTag.
 */
package com.cn.telbetec.denglu.ui.thing

import android.nfc.Tag
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.database2.DataCenter
import app.nfc.NfcProtocol
import base.BaseViewModel
import com.cn.telbetec.denglu.entity.LoginAccount
import com.cn.telbetec.denglu.entity.SecureThing
import com.cn.telbetec.denglu.function.thing.NfcProtocolException
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import rx.ErrorConsumer3

/**
 * State of the security-thing manager screen: whether a thing is bound (and which), binding,
 * plain unbinding, and the safe unbinding that first turns the thing-encrypted passwords back
 * into plain ones. Tag work runs on the io scheduler; errors, NfcProtocolException among them,
 * go to error().
 */
class ThingManagerViewModel : BaseViewModel() {
    /**
     * Starts false. doOnSubscribe and doFinally sit above observeOn and run on the io thread,
     * which is why they use postValue rather than setValue.
     */
    private val loading = MutableLiveData(false)
    private val bindState = MutableLiveData<Boolean>()
    private val boundThing = MutableLiveData<SecureThing>()
    private val error = MutableLiveData<Throwable>()
    private val unbindConfirm = MutableLiveData<Boolean>()
    /**
     * The (encrypted, decrypted) counts of the last safe unbind; equal counts mean every password
     * came back plain.
     */
    private val checkResult = MutableLiveData<Pair<Int, Int>>()

    fun loading(): LiveData<Boolean> = loading
    fun bindState(): LiveData<Boolean> = bindState
    fun boundThing(): LiveData<SecureThing> = boundThing
    fun error(): LiveData<Throwable> = error
    fun unbindConfirm(): LiveData<Boolean> = unbindConfirm
    fun checkResult(): LiveData<Pair<Int, Int>> = checkResult

    /** Reads the stored binding; no stored thing counts as unbound. */
    fun loadBindState() {
        // Observable.just(0) only serves to move the DAO read onto the io scheduler, and its value
        // is ignored. A missing row becomes a fresh SecureThing, so showBinding handles an empty
        // table through the same isUnbound check.
        addDisposable(
            Observable.just(0)
                .map { DataCenter.getSecureThingDao().getSecureThing() ?: SecureThing() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ showBinding(it) }, ErrorConsumer3(error))
        )
    }

    /** Binds an unbound tag to the current user; a tag that already holds a binding is refused (2002). */
    fun bind(tag: Tag) {
        addDisposable(
            Observable.just(tag)
                .doOnSubscribe { loading.postValue(true) }
                .doFinally { loading.postValue(false) }
                .map {
                    // The hello reply is compared with the unbound marker before anything is
                    // written, so a tag that is bound elsewhere is not overwritten here.
                    if (NfcProtocol.hello(it) != UNBOUND_HELLO) {
                        throw NfcProtocolException(2002)
                    }
                    // The SecureThing returned for the current user's uid is what showBinding then
                    // displays.
                    NfcProtocol.bind(it, DataCenter.getUser().uid)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ showBinding(it) }, ErrorConsumer3(error))
        )
    }

    /**
     * Asks which confirmation the unbind needs: true (plain) when no password is encrypted by the
     * thing, false (safe unbind) when some are.
     */
    fun prepareUnbind() {
        // The DAO answer is negated: hasEncrypted true yields false, which is the safe-unbind
        // case.
        addDisposable(
            Observable.just(0)
                .map { !DataCenter.getLoginAccountDao().hasEncrypted() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ unbindConfirm.value = it }, ErrorConsumer3(error))
        )
    }

    /**
     * Plain unbind: checks that the tag is the stored thing, unbinds it and clears the local
     * record in one io step. bindState turns false only when the tag accepts the unbind.
     */
    fun unbind(tag: Tag) {
        addDisposable(
            Observable.just(tag)
                .doOnSubscribe { loading.postValue(true) }
                .doFinally { loading.postValue(false) }
                .map { unbindTag(it) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onUnbound(it) }, ErrorConsumer3(error))
        )
    }

    /**
     * Decrypts every thing-encrypted password with the tag and stores it plain, reports
     * (encrypted, decrypted), and unbinds only when none is left encrypted.
     */
    fun safetyUnbind(tag: Tag) {
        addDisposable(
            Observable.just(tag)
                .doOnSubscribe { loading.postValue(true) }
                .doFinally { loading.postValue(false) }
                .map {
                    // The tag is verified first, so a wrong or unbound tag (2001, 2003) aborts
                    // before any password is touched.
                    val local = checkBoundTag(it)
                    val uid = DataCenter.getUser().uid
                    val encrypted = DataCenter.getLoginAccountDao().findEncrypted()
                    val decrypted = ArrayList<LoginAccount>()
                    // A password that fails to decrypt is logged and skipped. Its field is not
                    // reassigned and it is not written back, so it stays encrypted and the two
                    // counts differ.
                    encrypted.forEach { account ->
                        try {
                            account.password = NfcProtocol.decrypt(it, account.password, uid)
                            decrypted.add(account)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    // Only the accounts that decrypted are written back.
                    DataCenter.getLoginAccountDao().updatePasswords(decrypted)
                    val counts = Pair(encrypted.size, decrypted.size)
                    // Because && short-circuits, the tag is asked to unbind only when every
                    // password decrypted. For example, 5 encrypted and 4 decrypted gives counts
                    // (5, 4), no unbind call, and the binding stays. With no encrypted passwords,
                    // 0 equals 0 and the unbind goes ahead.
                    val unbound = decrypted.size == encrypted.size && NfcProtocol.unbind(it, local.rowId)
                    if (unbound) {
                        DataCenter.getSecureThingDao().deleteAllSecureThings()
                    }
                    // The counts and the unbind outcome travel together so the main thread can
                    // publish both.
                    Pair(counts, unbound)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The counts are published whether or not the unbind happened, while bindState
                    // changes only when it did.
                    checkResult.value = it.first
                    onUnbound(it.second)
                }, ErrorConsumer3(error))
        )
    }

    private fun showBinding(thing: SecureThing) {
        if (thing.isUnbound()) {
            bindState.value = false
        } else {
            // boundThing is set before bindState, so an observer that reacts to true already finds
            // the thing.
            boundThing.value = thing
            bindState.value = true
        }
    }

    /** The stored thing, when the tag is bound and is that thing (else 2003 unbound, 2001 another thing). */
    private fun checkBoundTag(tag: Tag): SecureThing {
        val local = DataCenter.getSecureThingDao().getSecureThing()
        val hello = NfcProtocol.hello(tag)
        // An unbound tag is reported as 2003 before the local record is compared at all.
        if (hello == UNBOUND_HELLO) {
            throw NfcProtocolException(2003)
        }
        // No stored thing counts as a mismatch (2001), just like a stored bindId that differs from
        // the tag's hello reply.
        if (local == null || local.bindId != hello) {
            throw NfcProtocolException(2001)
        }
        return local
    }

    private fun unbindTag(tag: Tag): Boolean {
        val local = checkBoundTag(tag)
        // local.rowId tells the tag which binding to drop. The local rows are deleted only when
        // the tag reports success, so a refused unbind leaves both sides bound.
        val unbound = NfcProtocol.unbind(tag, local.rowId)
        if (unbound) {
            DataCenter.getSecureThingDao().deleteAllSecureThings()
        }
        return unbound
    }

    /**
     * A false result leaves bindState unchanged, so the screen keeps showing the binding.
     */
    private fun onUnbound(unbound: Boolean) {
        if (unbound) {
            bindState.value = false
        }
    }

    private companion object {
        /** The hello reply of a tag that holds no binding. */
        const val UNBOUND_HELLO = "48454C4C4F"
    }
}
