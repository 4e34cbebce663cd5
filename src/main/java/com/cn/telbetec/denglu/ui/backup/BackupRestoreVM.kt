/*
 * Backup and restore for the current user's data. The generate and restore methods return cold
 * Observables with no scheduler, so the work runs when and where the caller subscribes; writeToUri
 * and readFile block and belong on a worker thread. Both text forms start from
 * BackupJson.buildBackupData and fail with AppException(1003) when it is empty. Each form also
 * sets backupCount so the caller can show it after the write.
 */
package com.cn.telbetec.denglu.ui.backup

import android.net.Uri
import androidx.annotation.WorkerThread
import app.backup.BackupJson
import app.database2.DataCenter
import app.util.AppContextHolder
import base.BaseViewModel
import com.cn.telbetec.denglu.R
import com.cn.telbetec.denglu.data.api.AppException
import com.cn.telbetec.denglu.entity.BackupData
import com.cn.telbetec.denglu.entity.SyncSummary
import io.reactivex.rxjava3.core.Observable

/**
 * Makes the backup of the current user's data (encrypted, as BackupJson writes it, or as readable
 * text), restores one, and reads and writes the files the system picker gives.
 */
class BackupRestoreVM : BaseViewModel() {

    /** The number of records in the last backup made. */
    var backupCount = 0
        private set

    /** The backup JSON, its fields encrypted with the user's key; fails with AppException(1003) when there is no data. */
    fun generateEncryptedString(): Observable<String> {
        // The data is loaded first, so an empty backup fails before the key is set up. The key
        // must be set before backupToJson runs, and backupCount changes only after the JSON has
        // been built.
        return Observable.fromCallable {
            val data = loadBackupData()
            BackupJson.initEncryptKey(DataCenter.getUser())
            val json = BackupJson.backupToJson(data).toString()
            backupCount = data.dataNumber
            json
        }
    }

    /** The same records as readable text, one block per record. */
    fun generateClearTextString(): Observable<String> {
        return Observable.fromCallable { toClearText(loadBackupData()) }
    }

    /** Decrypts a backup made by [generateEncryptedString] and merges it into the local data. */
    fun restoreFromJson(json: String): Observable<SyncSummary> {
        return Observable.fromCallable {
            // The key is set from the current user before parsing, so the file is read with the
            // key of whoever is logged in now.
            BackupJson.initEncryptKey(DataCenter.getUser())
            BackupJson.syncBackup(BackupJson.parseBackup(json))
        }
    }

    /** Writes the text to the document; false when it can't be opened. */
    @WorkerThread
    fun writeToUri(uri: Uri, content: String): Boolean {
        // Mode "wt" truncates the document, so a shorter backup leaves none of an older file's
        // bytes behind; a null stream from the resolver gives false.
        val stream = AppContextHolder.getContext().contentResolver.openOutputStream(uri, "wt") ?: return false
        // use closes the stream even when the write throws, and the exception still reaches the
        // caller.
        stream.use { it.write(content.toByteArray(Charsets.UTF_8)) }
        return true
    }

    @WorkerThread
    fun readFile(uri: Uri): String {
        val stream = AppContextHolder.getContext().contentResolver.openInputStream(uri)
            ?: throw AppException(AppContextHolder.getContext().getString(R.string.open_file_failed))
        // The whole document is read into memory and decoded as UTF-8, the encoding that
        // writeToUri uses.
        return stream.use { it.readBytes().toString(Charsets.UTF_8) }
    }

    private fun loadBackupData(): BackupData {
        val data = BackupJson.buildBackupData()
        if (data.isEmpty) {
            throw AppException(1003)
        }
        return data
    }

    private fun toClearText(data: BackupData): String {
        val context = AppContextHolder.getContext()
        val text = StringBuilder()
        var count = 0
        // Appends one record: a "label: value" line for each non-empty field, then a blank line.
        // The record is counted even when all its fields are empty. For example, a login with name
        // Mail, no website, user bob and password x gives three lines and then a blank one.
        fun block(vararg fields: Pair<Int, String?>) {
            for ((label, value) in fields) {
                if (!value.isNullOrEmpty()) {
                    text.append(context.getString(label)).append(": ").append(value).append('\n')
                }
            }
            text.append('\n')
            count++
        }
        // Records with version -1 are left out of every list, and so also out of backupCount. The
        // encrypted form is different: it takes its count from dataNumber.
        data.loginList?.filter { it.version != -1 }?.forEach {
            block(R.string.s2backup_field_name to it.accountName, R.string.s2backup_field_website to it.website,
                R.string.s2backup_field_username to it.userName, R.string.s2backup_field_password to it.password)
        }
        data.customList?.filter { it.version != -1 }?.forEach {
            block(R.string.s2backup_field_name to it.title, R.string.s2backup_field_content to it.content)
        }
        data.walletList?.filter { it.version != -1 }?.forEach {
            block(R.string.s2backup_field_name to it.walletName, R.string.s2backup_field_coin to it.coinName,
                R.string.s2backup_field_address to it.address, R.string.s2backup_field_private_key to it.privateKey,
                R.string.s2backup_field_password to it.password)
        }
        data.otpAuthList?.filter { it.version != -1 }?.forEach {
            block(R.string.s2backup_field_name to it.provider, R.string.s2backup_field_username to it.userName,
                R.string.s2backup_field_secret to it.secret)
        }
        data.webDavList?.filter { it.version != -1 }?.forEach {
            block(R.string.s2backup_field_address to it.address, R.string.s2backup_field_username to it.username,
                R.string.s2backup_field_password to it.password)
        }
        backupCount = count
        return text.toString()
    }
}
