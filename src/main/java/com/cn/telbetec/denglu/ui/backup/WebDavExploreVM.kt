/*
 * Backs a WebDAV browsing screen: each operation wraps a WebDavManager call in an RxJava chain
 * that runs on the io scheduler and delivers its result on the main thread. Listings go to
 * pathList and a busy flag goes to loading, both LiveData for the view to observe. loadRootList
 * must run first, since it stores baseUrl, which every later path is joined onto, and hands the
 * account to the manager. Delete and folder creation reload the parent listing on success, while
 * createFile returns its chain unsubscribed for the caller to run.
 */
package com.cn.telbetec.denglu.ui.backup

import androidx.lifecycle.MutableLiveData
import com.cn.telbetec.denglu.R
import com.cn.telbetec.denglu.entity.WebDavAccount
import base.BaseViewModel
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import app.util.ToastUtils
import app.backup.BackupJson
import rx.ErrorConsumer3
import rx.RxTransformers
import app.network.DavResource
import app.api.WebDavManager
import java.util.concurrent.TimeUnit

class WebDavExploreVM : BaseViewModel() {
    /**
     * Set only when createFile is called for a non-clear-text backup, and at call time, so it
     * marks the attempt rather than a finished upload.
     */
    var lastOperationTime = 0L
        private set

    var account: WebDavAccount? = null
    /**
     * Starts true and only loadPathList changes it; the reloads after a successful delete or
     * folder creation set it to false.
     */
    private var rootMode = true

    val isRootMode: Boolean
        get() = rootMode
    val pathList = MutableLiveData<List<DavResource>>()
    /**
     * Address from the last loadRootList call; it stays empty until then, and every relative path
     * is joined onto it.
     */
    var baseUrl = ""
        private set

    val loading = MutableLiveData(false)

    fun loadRootList(webDavAccount: WebDavAccount) {
        baseUrl = webDavAccount.address
        addDisposable(
            Observable.just(webDavAccount)
                .compose(RxTransformers.ioMain())
                .doOnSubscribe { loading.postValue(true) }
                .doFinally { loading.postValue(false) }
                .observeOn(Schedulers.io())
                .map {
                    WebDavManager.instance.setAccount(webDavAccount)
                    // An empty relative path lists the top level of the account's address.
                    WebDavManager.instance.listPath(webDavAccount.address, "")
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ pathList.setValue(it) }, ErrorConsumer3())
        )
    }

    fun loadPathList(path: String, isRootMode: Boolean) {
        rootMode = isRootMode
        addDisposable(
            Observable.just(path)
                .compose(RxTransformers.ioMain())
                .delay(800, TimeUnit.MILLISECONDS)
                .doOnSubscribe { loading.postValue(true) }
                .doFinally { loading.postValue(false) }
                .map { WebDavManager.instance.listPath(baseUrl, path) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ pathList.setValue(it) }, ErrorConsumer3())
        )
    }

    fun deleteFileOrFolder(name: String, parentPath: String) {
        // An empty parentPath joins the name straight onto baseUrl: with baseUrl B and name x this
        // gives B/x, and with parentPath a/b it gives B/a/b/x.
        val path = if (parentPath.isEmpty()) "$baseUrl/$name" else "$baseUrl/$parentPath/$name"
        addDisposable(
            Observable.just(path)
                .compose(RxTransformers.ioMain())
                .doOnSubscribe { loading.postValue(true) }
                .doOnError { loading.postValue(false) }
                .observeOn(Schedulers.io())
                .map { WebDavManager.instance.delete(path) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onDeleteResult(parentPath, it) }, ErrorConsumer3())
        )
    }

    private fun onDeleteResult(parentPath: String, result: Boolean) {
        if (result) {
            loadPathList(parentPath, false)
        } else {
            loading.postValue(false)
            // A null account makes isAccountRoot return false, so the generic failure message is
            // shown.
            if (isAccountRoot(parentPath)) {
                ToastUtils.show(R.string.webdav_delete_on_conflict)
            } else {
                ToastUtils.show(R.string.webdav_delete_failed)
            }
        }
    }

    // Top level of an account whose provider tag is 0
    private fun isAccountRoot(parentPath: String): Boolean {
        return account?.providerTag == 0 && parentPath.isEmpty()
    }

    fun createFolder(folderName: String, parentPath: String) {
        // Builds the path the same way as deleteFileOrFolder.
        val path = if (parentPath.isEmpty()) "$baseUrl/$folderName" else "$baseUrl/$parentPath/$folderName"
        addDisposable(
            Observable.just(path)
                .compose(RxTransformers.ioMain())
                .doOnSubscribe { loading.postValue(true) }
                .doOnError { loading.postValue(false) }
                .observeOn(Schedulers.io())
                .map { WebDavManager.instance.createFolder(path) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onCreateFolderResult(parentPath, it) }, ErrorConsumer3())
        )
    }

    /**
     * Nothing runs until the caller subscribes. The chain is not added to the disposables, so the
     * caller owns its lifetime.
     */
    fun createFile(parentPath: String, data: ByteArray, isClearText: Boolean): Observable<Boolean> {
        // Clear-text uploads get a text file name and others a backup file name; the same flag is
        // passed on to upload.
        val filename = if (isClearText) {
            BackupJson.newTextFileName()
        } else {
            BackupJson.newBackupFileName()
        }
        if (!isClearText) {
            lastOperationTime = System.currentTimeMillis()
        }
        val path = if (parentPath.isEmpty()) "$baseUrl/$filename" else "$baseUrl/$parentPath/$filename"
        return Observable.just(path)
            .compose(RxTransformers.ioMain())
            .doOnSubscribe { loading.postValue(true) }
            .doFinally { loading.postValue(false) }
            .observeOn(Schedulers.io())
            .map { WebDavManager.instance.upload(path, data, isClearText) }
            .observeOn(AndroidSchedulers.mainThread())
    }

    private fun onCreateFolderResult(parentPath: String, result: Boolean) {
        if (result) {
            loadPathList(parentPath, false)
        } else {
            loading.postValue(false)
            // Unlike a failed delete, a failed folder creation always shows the generic error
            // message.
            ToastUtils.show(R.string.error)
        }
    }
}
