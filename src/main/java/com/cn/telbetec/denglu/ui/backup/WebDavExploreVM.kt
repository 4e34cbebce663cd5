package com.cn.telbetec.denglu.ui.backup

import androidx.lifecycle.MutableLiveData
import com.cn.telbetec.denglu.R
import com.cn.telbetec.denglu.entity.WebDavAccount
import f4.BaseViewModel
import fa.d_2
import app.util.ToastUtils
import app.backup.BackupJson
import o5.ErrorConsumer
import o5.RxTransformers
import p9.DavResource
import app.api.DavApi
import java.util.concurrent.TimeUnit

class WebDavExploreVM : BaseViewModel() {
    var lastOperationTime = 0L
        private set

    var account: WebDavAccount? = null
    private var rootMode = true

    val isRootMode: Boolean
        get() = rootMode
    val pathList = MutableLiveData<List<DavResource>>()
    var baseUrl = ""
        private set

    val loading = MutableLiveData(false)

    fun loadRootList(webDavAccount: WebDavAccount) {
        // baseUrl is kept so later path, delete and create calls resolve against this account's
        // address.
        baseUrl = webDavAccount.address
        addDisposable(
            d_2.z(webDavAccount)
                .c(RxTransformers.ioMain())
                .n { loading.l(true) }
                .h { loading.l(false) }
                .A {
                    // The account is handed to DavApi before listing, so the root request and
                    // later calls made through baseUrl use its settings.
                    DavApi.instance().setAccount(webDavAccount)
                    DavApi.instance().listPath(webDavAccount.address, "")
                }
                .M(xa.a_2.b())
                .C(ha.a_2.a())
                .I({ pathList.n(it) }, ErrorConsumer())
        )
    }

    fun loadPathList(path: String, isRootMode: Boolean) {
        // rootMode is set before the listing arrives, so isRootMode already reflects the requested
        // level while the load is still running.
        rootMode = isRootMode
        addDisposable(
            d_2.z(path)
                .c(RxTransformers.ioMain())
                .d(800, TimeUnit.MILLISECONDS)
                .n { loading.l(true) }
                .h { loading.l(false) }
                .A { DavApi.instance().listPath(baseUrl, path) }
                .M(xa.a_2.b())
                .C(ha.a_2.a())
                .I({ pathList.n(it) }, ErrorConsumer())
        )
    }

    fun deleteFileOrFolder(name: String, parentPath: String) {
        // An empty parentPath means the base URL itself, so no doubled slash is added; "a.txt"
        // under "docs" gives "$baseUrl/docs/a.txt".
        val path = if (parentPath.isEmpty()) "$baseUrl/$name" else "$baseUrl/$parentPath/$name"
        addDisposable(
            d_2.z(path)
                .c(RxTransformers.ioMain())
                .n { loading.l(true) }
                .k { loading.l(false) }
                .A { DavApi.instance().delete(path) }
                .M(xa.a_2.b())
                .C(ha.a_2.a())
                .I({ onDeleteResult(parentPath, it) }, ErrorConsumer())
        )
    }

    private fun onDeleteResult(parentPath: String, result: Boolean) {
        if (result) {
            // On success the loading flag stays on and the parent listing is reloaded, which
            // clears it when that load ends; only the failure branch clears it here.
            loadPathList(parentPath, false)
        } else {
            loading.l(false)
            // A failed delete at the top level of an account with provider tag 0 gets its own
            // message instead of the generic failure toast.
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
        val path = if (parentPath.isEmpty()) "$baseUrl/$folderName" else "$baseUrl/$parentPath/$folderName"
        addDisposable(
            d_2.z(path)
                .c(RxTransformers.ioMain())
                .n { loading.l(true) }
                .k { loading.l(false) }
                .A { DavApi.instance().createFolder(path) }
                .M(xa.a_2.b())
                .C(ha.a_2.a())
                .I({ onCreateFolderResult(parentPath, it) }, ErrorConsumer())
        )
    }

    /**
     * Returns an unsubscribed stream, so nothing is uploaded until the caller subscribes, and the
     * caller owns disposing it.
     */
    fun createFile(parentPath: String, data: ByteArray, isClearText: Boolean): d_2<Boolean> {
        val filename = if (isClearText) {
            BackupJson.newTextFileName()
        } else {
            BackupJson.newBackupFileName()
        }
        if (!isClearText) {
            // Only encrypted backups update lastOperationTime; clear-text exports leave it
            // unchanged.
            lastOperationTime = System.currentTimeMillis()
        }
        val path = if (parentPath.isEmpty()) "$baseUrl/$filename" else "$baseUrl/$parentPath/$filename"
        return d_2.z(path)
            .c(RxTransformers.ioMain())
            .n { loading.l(true) }
            .h { loading.l(false) }
            .C(xa.a_2.b())
            .A { DavApi.instance().createFile(path, data, isClearText) }
            .C(ha.a_2.a())
    }

    private fun onCreateFolderResult(parentPath: String, result: Boolean) {
        if (result) {
            loadPathList(parentPath, false)
        } else {
            loading.l(false)
            ToastUtils.show(R.string.error)
        }
    }
}
