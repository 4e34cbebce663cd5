/*
 * Lets the user save an encrypted backup, export a plain-text dump, or restore from a file, all
 * through the system document picker. Each button shows a confirm dialog, then launches a create
 * or open document request tagged with code 1, 2 or 3; onActivityResult uses that code to route
 * the returned Uri to a second confirmation, which runs an Rx chain through BackupRestoreVM. A
 * successful backup or export stores the current time and shows it on screen, while a restore
 * reports its counts and broadcasts the summary. The request codes used by the launchers and by
 * onActivityResult must stay matched.
 */
package com.cn.telbetec.denglu.ui.backup

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import app.backup.BackupJson
import app.backup.ShareUtils
import dialog.DialogUtils
import observer.ApiObserver
import app.util.AppContextHolder
import app.util.DrawableUtils
import app.util.TextFormat
import app.util.ToastUtils
import com.cn.zenlenix.app.BaseActivity2
import com.cn.zenlenix.config.AppKVs
import com.cn.zenlenix.widget.ToolbarHelper
import com.cn.telbetec.denglu.R
import com.cn.telbetec.denglu.app.AppUiTasksHelper
import com.cn.telbetec.denglu.entity.SyncSummary
import com.cn.telbetec.denglu.ui.main.IRefreshReceiver
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

class BackupLocalActivity2 : BaseActivity2() {

    /**
     * Created in initView, so no click handler or result callback may touch it before initView has
     * run.
     */
    private lateinit var backupRestoreVM: BackupRestoreVM
    /**
     * Shows the stored value at launch and is later overwritten in place by refreshLastBackupTime.
     */
    private lateinit var lastBackupTimeText: TextView

    override fun createToolbarHelper(): ToolbarHelper {
        return ToolbarHelper.Builder()
                .enableDarkMode()
                .setTransparent(true)
                .build()
    }

    override fun configureWindow() {
        addUiFlags(UiConfig.STATUS_LIGHT_COMPAT)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_backup_local
    }

    override fun initView(bundle: Bundle?) {
        backupRestoreVM = ViewModelProvider(this).get(BackupRestoreVM::class.java)
        toolbarHelper.setTitle(getString(R.string.backup_local))
        findViewById<TextView>(R.id.tv_backup_count).background =
            DrawableUtils.createRoundedDrawable(8f, ContextCompat.getColor(applicationContext, R.color.primary))
        val lastBackupTime = AppKVs.getInstance().getString(getString(R.string.key_last_backup_count))
        lastBackupTimeText = findViewById(R.id.tv_content_last_backup_time)
        // Selected state lets a TextView run marquee scrolling if its layout asks for it.
        lastBackupTimeText.isSelected = true
        lastBackupTimeText.text = lastBackupTime
        findViewById<View>(R.id.action_restore).setOnClickListener { this.onRestoreClick(it) }
        findViewById<View>(R.id.action_backup).setOnClickListener { this.onBackupClick(it) }
        findViewById<View>(R.id.action_dump_text).setOnClickListener { this.onExportClick(it) }
    }

    /**
     * Confirming calls setSkipNextCheck before the open picker is launched, the same order the
     * backup and export handlers use.
     */
    private fun onRestoreClick(v: View) {
        DialogUtils.showConfirm(this, R.string.restore_notice_msg) { _: DialogInterface?, _: Int ->
            AppUiTasksHelper.getInstance().setSkipNextCheck()
            launchOpenDocument()
        }
    }

    private fun onBackupClick(v: View) {
        DialogUtils.showConfirm(this, R.string.backup_local_save_to) { _: DialogInterface?, _: Int ->
            AppUiTasksHelper.getInstance().setSkipNextCheck()
            // Whether the name ends in ".txt" decides the MIME type in launchCreateDocument.
            val fileName = BackupJson.newBackupFileName()
            // request code 1: encrypted backup
            launchCreateDocument(fileName, 1)
        }
    }

    private fun onExportClick(v: View) {
        DialogUtils.showConfirm(this, R.string.backup_local_save_to) { _: DialogInterface?, _: Int ->
            AppUiTasksHelper.getInstance().setSkipNextCheck()
            val fileName = BackupJson.newTextFileName()
            // request code 2: plain-text export
            launchCreateDocument(fileName, 2)
        }
    }

    /**
     * The MIME type comes from the name's suffix: "data.txt" gives text/plain, and any other name
     * gives application/octet-stream. requestCode comes back unchanged in onActivityResult, where
     * it picks the follow-up step.
     */
    private fun launchCreateDocument(fileName: String, requestCode: Int) {
        val intent = Intent(Intent.ACTION_CREATE_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = if (fileName.endsWith(".txt")) {
            "text/plain"
        } else {
            "application/octet-stream"
        }
        intent.putExtra(Intent.EXTRA_TITLE, fileName)
        startActivityForResult(intent, requestCode)
    }

    private fun launchOpenDocument() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        // Only files the picker reports as application/octet-stream are offered for restore.
        intent.type = "application/octet-stream"
        // request code 3: restore from file
        startActivityForResult(intent, 3)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {
        super.onActivityResult(requestCode, resultCode, resultData)
        // Stays null when the picker returns no Intent or an Intent without data, and both cases
        // fall into the failure branch below.
        var uri: Uri? = null
        if (resultData != null) {
            uri = resultData.data
        }
        // 1: encrypted backup, 2: plain-text export, 3: restore
        if (resultCode == Activity.RESULT_OK && resultData != null && uri != null) {
            // Each request code opens its own second confirmation; nothing is written or read
            // until the user accepts it.
            when (requestCode) {
                3 -> confirmDecryptRestore(uri)
                2 -> confirmExportClearText(uri)
                1 -> confirmEncryptBackup(uri)
            }
        } else {
            // Reached for any result other than RESULT_OK, including the user backing out of the
            // picker. An unknown request code shows nothing here.
            when (requestCode) {
                3 -> ToastUtils.showWarning(R.string.open_file_failed)
                2, 1 -> ToastUtils.showWarning(R.string.create_file_failed)
            }
        }
    }

    private fun confirmEncryptBackup(uri: Uri) {
        DialogUtils.builder(this)
            .setTitle(R.string.backup_option)
            .setMessage(getString(R.string.backup_and_encrypt_data_message))
            .setPositiveButton(R.string.modify) { dialog: DialogInterface, which: Int -> encryptAndBackup(uri) }
            .setNegativeButton(R.string.cancel) { dialog: DialogInterface, which: Int -> dialog.dismiss() }
            .show()
    }

    /**
     * The observeOn(io) step before map makes writeToUri run on an IO thread, and the second
     * observeOn returns to the main thread for the observer. writeToUri's Boolean decides the
     * outcome, so a false write shows an error without updating the backup time.
     */
    private fun encryptAndBackup(uri: Uri) {
        addDisposable(backupRestoreVM.generateEncryptedString()
            .observeOn(Schedulers.io())
            .map { string: String -> backupRestoreVM.writeToUri(uri, string) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : ApiObserver<Boolean>(this, R.string.backup_loading_encrypt) {
                override fun onSuccess(data: Boolean) {
                    if (data) {
                        refreshLastBackupTime()
                        val message = AppContextHolder.getContext().getString(R.string.toast_backup_success)
                        // backupCount is read from the view model after the write and fills the
                        // placeholder in the success message.
                        ToastUtils.show(String.format(message, backupRestoreVM.backupCount))
                    } else {
                        ToastUtils.showError(R.string.backup_save_failed)
                    }
                }
            }))
    }

    /**
     * Export needs two confirmations: the positive button of the first dialog opens the ShareUtils
     * prompt, and only that prompt's confirm starts exportClearText.
     */
    private fun confirmExportClearText(uri: Uri) {
        DialogUtils.confirmBuilder(this) { _: DialogInterface, _: Int ->
            ShareUtils.showConfirmDialog(this, getString(R.string.prompt_export_text)) { exportClearText(uri) }
        }
            .setMessage(R.string.msg_dump_account_text)
            .show()
    }

    /**
     * There is no observeOn(io) before map here, so writeToUri runs on whatever thread emits
     * generateClearTextString.
     */
    private fun exportClearText(uri: Uri) {
        addDisposable(backupRestoreVM.generateClearTextString()
            .map { string: String -> backupRestoreVM.writeToUri(uri, string) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : ApiObserver<Boolean>(this, R.string.exporting) {
                override fun onSuccess(data: Boolean) {
                    if (data) {
                        // A successful plain-text export also updates the last backup time, the
                        // same as an encrypted backup.
                        refreshLastBackupTime()
                        ToastUtils.show(R.string.dump_account_text_success_and_share)
                    } else {
                        ToastUtils.show(R.string.backup_dump_account_text_failed)
                    }
                }
            }))
    }

    private fun confirmDecryptRestore(uri: Uri) {
        DialogUtils.builder(this)
            .setTitle(R.string.restore_options)
            .setMessage(R.string.restore_and_decrypt_data_message)
            .setPositiveButton(R.string.confirm) { dialog: DialogInterface, which: Int -> decryptAndRestore(uri) }
            .setNegativeButton(android.R.string.cancel) { dialog: DialogInterface, which: Int -> dialog.dismiss() }
            .show()
    }

    /**
     * subscribeOn(io) moves subscription, and so readFile and the restoreFromJson call made in
     * flatMap, off the main thread. Results are delivered on the main thread for the dialog.
     */
    private fun decryptAndRestore(uri: Uri) {
        addDisposable(Observable.just(uri)
            .map { fileUri: Uri -> backupRestoreVM.readFile(fileUri) }
            .flatMap { jsonString: String -> backupRestoreVM.restoreFromJson(jsonString) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : ApiObserver<SyncSummary>(this, R.string.restore_loading) {
                override fun onSuccess(restoreSummary: SyncSummary) {
                    // The three counts from the summary fill the placeholders of
                    // restore_data_success_detail in order: added, updated, then deleted.
                    DialogUtils.builder(this@BackupLocalActivity2)
                        .setMessage(String.format(getString(R.string.restore_data_success_detail),
                            restoreSummary.totalAddCount, restoreSummary.totalUpdateCount, restoreSummary.totalDeleteCount))
                        .show()
                    // Sent with the application context after the result dialog is shown, so other
                    // screens can refresh from the same summary.
                    IRefreshReceiver.sendSyncSummary(restoreSummary, applicationContext)
                }
            }))
    }

    /**
     * Persists the formatted current time and writes it to the label, so the screen updates
     * without reloading the stored value.
     */
    private fun refreshLastBackupTime() {
        val time = TextFormat.formatDateTime(System.currentTimeMillis())
        AppKVs.getInstance().setLastBackupTime(time)
        lastBackupTimeText.text = time
    }
}
