/*
 * Holds the panel's account list in LiveData and changes it only after the database step succeeds,
 * on the main thread. Added accounts arrive already stored. Edits, deletes and backup times are
 * written on the io scheduler and then applied to the list at the position the caller gave. A new
 * backup time changes an object inside the list, so it is announced through changedPosition
 * instead of through a new list.
 */
package com.cn.telbetec.denglu.ui.backup

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.database2.DataCenter
import base.BaseViewModel
import com.cn.telbetec.denglu.entity.WebDavAccount
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import rx.ErrorConsumer3

/**
 * The WebDAV accounts of the panel, shared with its add and edit dialogs. The provider name and
 * address arrays follow the order of [WebDavProvider], so a list position is a provider tag.
 */
class WebDavPanelVM : BaseViewModel() {

    companion object {
        /** The provider tag picked at a position of the provider list; NOT_SET outside it. */
        @JvmStatic
        fun toEditIndex(position: Int): Int {
            return if (position in WebDavProvider.JG_CLOUD..WebDavProvider.PAI_DISK) position else WebDavProvider.NOT_SET
        }

        /** The position of a provider tag in the provider name array; an unknown tag reads as custom. */
        @JvmStatic
        fun indexOfProviderTag(providerTag: Int): Int {
            return if (providerTag in WebDavProvider.JG_CLOUD..WebDavProvider.PAI_DISK) providerTag else WebDavProvider.CUSTOM
        }
    }

    /** The provider tag picked in the add dialog; -1 while none is. */
    var editIndex = WebDavProvider.NOT_SET

    /** The row whose account was opened, to be refreshed when it comes back with a new backup time. */
    private var selectedIndex = -1

    /**
     * Starts as an empty list, so currentList falls back to an empty list only when the value has
     * been cleared.
     */
    private val accounts = MutableLiveData<List<WebDavAccount>>(emptyList())
    private val changedPosition = MutableLiveData<Int>()

    fun getAccounts(): LiveData<List<WebDavAccount>> = accounts

    fun getChangedPosition(): LiveData<Int> = changedPosition

    fun setSelectedIndex(index: Int) {
        selectedIndex = index
    }

    /** Reads the current user's accounts, leaving out the ones marked deleted. */
    fun loadSavedList() {
        addDisposable(Observable.fromCallable {
            DataCenter.getWebdavDao().getAllForCurrentUser().filter { it.version != -1 }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ accounts.value = it }, ErrorConsumer3()))
    }

    /** Shows an account that the add dialog has stored. */
    fun addItem(account: WebDavAccount) {
        // A new list is set so that observers are notified; nothing is written to the database
        // here.
        accounts.value = currentList() + account
    }

    /**
     * Stores the address, user, password and name edited for the account at [position]; the rest
     * (provider, backup time, sync fields) stays as it was.
     */
    fun editItem(edited: WebDavAccount, position: Int) {
        val list = currentList()
        // A stale position from the dialog is ignored, and nothing is saved.
        if (position !in list.indices) {
            return
        }
        val old = list[position]
        // The edited copy takes these fields from the stored one, so saving it does not reset
        // them.
        edited.providerTag = old.providerTag
        edited.backupTime = old.backupTime
        edited.userRowId = old.userRowId
        edited.version = old.version
        edited.insertTime = old.insertTime
        edited.updateTime = old.updateTime
        addDisposable(Observable.fromCallable { DataCenter.getWebdavDao().saveEntity(true, edited) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ saved ->
                if (saved) {
                    // The row is replaced only after saveEntity returns true; on false the list
                    // keeps the old values.
                    accounts.value = currentList().toMutableList().also { it[position] = edited }
                }
            }, ErrorConsumer3()))
    }

    /** Marks the account deleted (kept for sync) and takes it off the list. */
    fun deleteItem(uid: String, position: Int) {
        addDisposable(Observable.fromCallable { DataCenter.getWebdavDao().markDeletedByUid(uid) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ deleted ->
                val list = currentList()
                // The row is removed only if it still holds the same uid, because the list may
                // have changed while the database call ran; otherwise the list stays as it is.
                if (deleted && position in list.indices && list[position].uid == uid) {
                    accounts.value = list.toMutableList().also { it.removeAt(position) }
                }
            }, ErrorConsumer3()))
    }

    /** Records the backup made from the explore screen on the account that was opened there. */
    fun updateBackupTime(backupTime: Long) {
        // selectedIndex is read now, so a later setSelectedIndex does not redirect this update.
        val position = selectedIndex
        val list = currentList()
        if (position !in list.indices) {
            return
        }
        val account = list[position]
        addDisposable(Observable.fromCallable { DataCenter.getWebdavDao().updateBackupTime(account.uid, backupTime) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ updated ->
                if (updated) {
                    // The account object is changed in place, so accounts does not emit;
                    // changedPosition tells the screen which row to redraw.
                    account.backupTime = backupTime
                    changedPosition.value = position
                }
            }, ErrorConsumer3()))
    }

    private fun currentList(): List<WebDavAccount> = accounts.value ?: emptyList()
}
