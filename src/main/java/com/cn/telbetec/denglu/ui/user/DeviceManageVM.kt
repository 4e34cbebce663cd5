/*
 * Keeps the account's device list for a device-management screen and runs the list, logout, rename
 * and delete requests through UserAccountApi, each one added with addDisposable. Each request
 * posts a busy flag when it is subscribed and clears it in doFinally, so the flag drops on success
 * and on error alike. The list uses loading for this, and the three actions use actionFinished. A
 * logout or delete sets a new devices list, while a rename or a trusted logout changes one entry
 * in place and reports its index through changedPosition.
 */
package com.cn.telbetec.denglu.ui.user

import androidx.lifecycle.MutableLiveData
import base.BaseViewModel
import com.cn.telbetec.denglu.data.net.UserAccountApi
import com.cn.telbetec.denglu.entity.DeviceInfo
import rx.ErrorConsumer3

class DeviceManageVM : BaseViewModel() {

    val loading = MutableLiveData(false)
    val listError = MutableLiveData<Throwable>()
    val actionError = MutableLiveData<Throwable>()
    val actionFinished = MutableLiveData<Boolean>()
    val devices = MutableLiveData<List<DeviceInfo>>()
    /**
     * Holds -1 until an entry is changed in place, then the index of that entry.
     */
    val changedPosition = MutableLiveData(-1)
    private val renameResult = MutableLiveData<Boolean>()
    private val deleteResult = MutableLiveData<Boolean>()

    /**
     * Set once a device list has loaded, so a cached load is skipped after that.
     */
    private var isDataInitiated = false

    /**
     * With fromCache true the request is skipped once a list has loaded, and with false it always
     * fetches again. A failed load leaves isDataInitiated false, so the next cached call retries.
     */
    fun loadList(fromCache: Boolean) {
        if (isDataInitiated && fromCache) {
            return
        }
        addDisposable(
            UserAccountApi.getInstance().getDeviceList()
                .doOnSubscribe { loading.postValue(true) }
                .doFinally { clearLoadLoading() }
                .subscribe({
                    onListLoaded(it)
                }, ErrorConsumer3(listError))
        )
    }

    private fun clearLoadLoading() {
        loading.postValue(false)
    }

    private fun onListLoaded(it: List<DeviceInfo>) {
        isDataInitiated = true
        // Only trusted or online devices are shown
        val list = it.filter { info ->
            info.trusted || info.isOnline
        }
        devices.setValue(list)
    }

    fun logoutLoginDevice(udid: String, position: Int) {
        addDisposable(
            UserAccountApi.getInstance().removeDevice(udid)
                .doOnSubscribe { actionFinished.postValue(true) }
                .doFinally { clearLogoutLoading() }
                .subscribe({
                    onLogoutResult(position, it)
                }, ErrorConsumer3(actionError))
        )
    }

    private fun clearLogoutLoading() {
        actionFinished.postValue(false)
    }

    private fun onLogoutResult(position: Int, result: Boolean) {
        if (result) {
            val list = devices.value
            if (list != null) {
                // The copy holds the same DeviceInfo objects, so clearing isOnline below also
                // changes the entry inside the current list. The new list is still set, so
                // observers hear of the change.
                val tempList = list.toMutableList()
                // A trusted device stays in the list and only goes offline
                if (list[position].trusted) {
                    tempList[position].isOnline = false
                    changedPosition.setValue(position)
                } else {
                    // For an untrusted device at position 1 of three, the new list keeps two
                    // entries. changedPosition is not set in this case, because the new list is
                    // the signal.
                    tempList.removeAt(position)
                }
                devices.setValue(tempList)
            }
        }
    }

    fun renameLoginDevice(deviceId: Int, position: Int, newName: String) {
        addDisposable(
            UserAccountApi.getInstance().renameDeviceById(deviceId, newName)
                .doOnSubscribe { actionFinished.postValue(true) }
                .doFinally { clearRenameLoading() }
                .subscribe({
                    onRenameResult(position, newName, it)
                }, ErrorConsumer3(actionError))
        )
    }

    private fun clearRenameLoading() {
        actionFinished.postValue(false)
    }

    private fun onRenameResult(position: Int, newName: String, result: Boolean) {
        renameResult.setValue(result)
        if (result) {
            val list = devices.value
            if (list != null) {
                // The name is changed on the shared object without setting a new list, so
                // changedPosition is the only signal of the rename. The position must index the
                // current devices value, or this line throws.
                list[position].name = newName
                changedPosition.setValue(position)
            }
        }
    }

    fun deleteLoginDevice(deviceId: Int, position: Int) {
        addDisposable(
            UserAccountApi.getInstance().removeDeviceById(deviceId)
                .doOnSubscribe { actionFinished.postValue(true) }
                .doFinally { clearDeleteLoading() }
                .subscribe({
                    onDeleteResult(position, it)
                }, ErrorConsumer3(actionError))
        )
    }

    private fun clearDeleteLoading() {
        actionFinished.postValue(false)
    }

    private fun onDeleteResult(position: Int, result: Boolean) {
        deleteResult.setValue(result)
        if (result) {
            val list = devices.value
            if (list != null) {
                val tempList = list.toMutableList()
                tempList.removeAt(position)
                devices.setValue(tempList)
            }
        }
    }

}
