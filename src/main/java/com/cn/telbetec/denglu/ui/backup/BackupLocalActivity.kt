/*
 * Lets the user browse a folder on external storage, create subfolders, write encrypted backups or
 * clear-text copies of the data into the open folder, restore from a backup file, and view, share
 * or delete listed files. initView wires the file list, the horizontal breadcrumb bar and the
 * speed dial, then asks for storage permission. Only after permission is granted, here or via
 * request code 555 in onActivityResult, does initPathFromStorage choose a start folder and load
 * it. currentDir and the breadcrumb adapter together track the open folder: opening a folder
 * pushes a segment, tapping a segment pops back, and each change ends in loadDirectory. Backup,
 * export and restore are RxJava chains handed to addDisposable, with results delivered on the main
 * thread.
 */
package com.cn.telbetec.denglu.ui.backup

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.util.CollectionUtils

import permission.PermissionUtils

import com.cn.zenlenix.app.BaseActivity2
import com.cn.zenlenix.config.AppKVs
import com.cn.zenlenix.dialog.ContextMenuDialog
import com.cn.zenlenix.widget.ToolbarHelper
import com.cn.zenlenix.widget.BaseRecyclerView
import com.cn.zenlenix.widget.EmptyGuideView
import com.cn.zenlenix.widget.ScrollHideListener
import com.cn.telbetec.denglu.R
import com.cn.telbetec.denglu.entity.SyncSummary
import com.cn.telbetec.denglu.ui.main.IRefreshReceiver
import com.cn.telbetec.denglu.widget.SimpleTextWatcher
import com.google.android.material.textfield.TextInputLayout
import com.leinardi.android.speeddial.SpeedDialActionItem
import com.leinardi.android.speeddial.SpeedDialOverlayLayout
import com.leinardi.android.speeddial.SpeedDialView

import dialog.DialogUtils

import app.util.AppContextHolder
import app.util.DensityUtils
import app.util.FileUtils
import app.util.LogUtils
import app.util.ToastUtils

import app.backup.BackupJson
import app.backup.ShareUtils

import io.reactivex.rxjava3.core.Observable

import java.io.File
import java.io.FileFilter

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

import observer.ApiObserver

import com.cn.telbetec.denglu.ui.adapter.BackListAdapter
import adapter.PathBreadcrumbAdapter

import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission

import io.reactivex.rxjava3.schedulers.Schedulers

@Deprecated("安卓11开始强制分区存储，已不能再支持这种实现方式")
class BackupLocalActivity : BaseActivity2() {

    companion object ViewIntentFactory {

        /**
         * ACTION_VIEW with a read grant, typed text/plain, so both backup files and .txt files
         * open in a text viewer chosen by the system; the URI comes from AndPermission.getFileUri
         * at each call site.
         */
        fun createViewIntent(fileUri: Uri?): Intent {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(fileUri, "text/plain")
            return intent
        }

    }

    /**
     * Created in initView from this activity's ViewModelProvider; produces the encrypted and
     * clear-text data strings and applies restores.
     */
    private lateinit var backupRestoreVM: BackupRestoreVM
    /**
     * Folder the list shows; null until initPathFromStorage succeeds. Reloads and folder creation
     * read it, while backup and export read the breadcrumb path, so both must be kept in step.
     */
    private var currentDir: File? = null

    private lateinit var speedDialView: SpeedDialView
    /**
     * Labels from R.array.actions_local_file. The code treats index 0 as restore, 1 as delete, 2
     * as view and 3 as share (also the share chooser title), so the array needs at least four
     * entries in that order.
     */
    private lateinit var fileClickActions: Array<String>
    private lateinit var listRecyclerView: BaseRecyclerView
    private lateinit var pathRecyclerView: RecyclerView
    private lateinit var listAdapter: BackListAdapter
    private lateinit var pathAdapter: PathBreadcrumbAdapter

    /**
     * Folder saved by onSaveInstanceState; initPathFromStorage uses it only while currentDir is
     * still null, so a recreated activity reopens that folder instead of the stored backup folder.
     */
    private var cachePath = ""
    /**
     * Scratch buffer for getLocationOnScreen, reused so touch handling allocates nothing.
     */
    private val screenLocation = IntArray(2)
    /**
     * Screen rectangle of the breadcrumb bar in raw coordinates; filled on the first touch while
     * still empty and reused after that.
     */
    private val pathBounds = RectF()
    /**
     * Shared by every listing; decides which entries appear at all.
     */
    private val backupFileFilter = BackupFileFilter()
    /**
     * Orders each listing in loadDirectory before it reaches the adapter.
     */
    private val fileSorter = FileUtils.FileComparator()

    override fun getLayoutId(): Int {
        return R.layout.activity_backup_local
    }

    override fun createToolbarHelper(): ToolbarHelper {
        return ToolbarHelper.Builder()
                .setTransparent(true)
                .build()
    }

    override fun configureWindow() {
        addUiFlags(UiConfig.WHITE_NAVIGATION, UiConfig.STATUS_LIGHT_COMPAT)
    }

    /**
     * Setup order matters: the adapters must exist before requestStoragePermission, because a
     * grant calls initPathFromStorage, which fills both of them.
     */
    override fun initView(savedInstanceState: Bundle?) {
        backupRestoreVM = ViewModelProvider(this).get(BackupRestoreVM::class.java)
        toolbarHelper.setTitle(getString(R.string.backup_manage))
        fileClickActions = resources.getStringArray(R.array.actions_local_file)
        // recyclerView
        listRecyclerView = findView(R.id.recyclerView_backup)
        val emptyGuideView = findViewById<EmptyGuideView>(R.id.guide_view)
        listRecyclerView.setEmptyView(emptyGuideView)
        listRecyclerView.layoutManager = LinearLayoutManager(this)
        val itemDecoration = DividerItemDecoration(listRecyclerView.context, 1)
        val gradientDrawable = GradientDrawable()
        gradientDrawable.shape = GradientDrawable.RECTANGLE
        gradientDrawable.setColor(ContextCompat.getColor(this, com.cn.zenlenix.R.color.red_line))
        gradientDrawable.setSize(100, 1)
        itemDecoration.setDrawable(gradientDrawable)
        listRecyclerView.itemAnimator = DefaultItemAnimator()
        // Starts empty; loadDirectory replaces its contents once a folder is opened.
        listAdapter = BackListAdapter(emptyArray())
        listRecyclerView.adapter = listAdapter
        listAdapter.setOnItemClickListener { _, position ->
            openFileItem(position)
        }
        // Long press offers deletion for folders only; showDeleteDirConfirm returns at once for
        // files.
        listAdapter.setOnItemLongClickListener { _, position ->
            showDeleteDirConfirm(position)
        }
        // speed dial view
        speedDialView = findView(R.id.speedDial_backup_local)
        // The speed dial is passed to ScrollHideListener as its target; onDestroy removes this
        // listener again.
        listRecyclerView.addOnScrollListener(ScrollHideListener(speedDialView))
        // 地址栏
        pathRecyclerView = findView(R.id.recyclerView_path_local_backup)
        pathRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        val background = GradientDrawable()
        background.setColor(Color.parseColor("#FFf0f0f0"))
        // A 45dp corner radius, converted to pixels, gives the bar rounded ends.
        background.cornerRadius = DensityUtils.dp2px(applicationContext, 45f).toFloat()
        pathRecyclerView.background = background
        pathAdapter = PathBreadcrumbAdapter()
        pathRecyclerView.adapter = pathAdapter
        // With no item animator, pushed and popped segments appear without change animations.
        pathRecyclerView.itemAnimator = null
        // Tapping the last segment does nothing, since that folder is already open. Otherwise the
        // breadcrumb is trimmed back to the tapped segment, and its joined path becomes the new
        // currentDir, which is then reloaded.
        pathAdapter.setOnItemClickListener { _, position ->
            // 点击的是最后一个
            if (position == pathAdapter.itemCount - 1) {
                return@setOnItemClickListener
            }
            pathAdapter.popToIndex(position)
            val currentPath = pathAdapter.getCurrentPath()
            LogUtils.logWithTag("BackupActivity", "currentPath->$currentPath")
            currentDir = File(currentPath)
            loadDirectory(currentDir)
        }
        // A missing key yields "", which makes initPathFromStorage fall back to the stored backup
        // folder.
        savedInstanceState?.let {
            cachePath = it.getString("cachePath", "")
        }
        initSpeedDial()
        // Must run last; see the note on initView.
        requestStoragePermission()
    }

    /**
     * Every event still goes to super; this only calls lock or unlock on binding first. While the
     * speed dial is open, nothing changes, because onToggleChanged has already locked it.
     * Otherwise, a touch inside the breadcrumb bar locks binding when the bar can still scroll
     * back toward its start (canScrollHorizontally(-1)); any other touch unlocks it.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null) {
            if (speedDialView.isOpen) {
                return super.dispatchTouchEvent(ev)
            }
            if (pathBounds.isEmpty) {
                pathRecyclerView.getLocationOnScreen(screenLocation)
                pathBounds.left = screenLocation[0].toFloat()
                pathBounds.top = screenLocation[1].toFloat()
                pathBounds.right = screenLocation[0] + pathRecyclerView.width.toFloat()
                pathBounds.bottom = screenLocation[1] + pathRecyclerView.height.toFloat()
            }
            // 触摸地址栏
            if (pathBounds.contains(ev.rawX, ev.rawY)) {
                // 地址栏还能向左滚动时加锁，否则解锁
                if (pathRecyclerView.canScrollHorizontally(-1)) {
                    binding?.lock()
                } else {
                    binding?.unlock()
                }
            } else {
                binding?.unlock()
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * A back press first closes an open speed dial and leaves the activity only when it is already
     * closed.
     */
    override fun onBackPressed() {
        if (speedDialView.isOpen) {
            speedDialView.close()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        listRecyclerView.clearOnScrollListeners()
        super.onDestroy()
    }

    /**
     * Also updates cachePath, so a later initPathFromStorage in this same instance sees the
     * current folder.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        currentDir?.let {
            cachePath = it.absolutePath
            outState.putString("cachePath", it.absolutePath)
        }
    }

    /**
     * Runs after a permission grant. If storage is not mounted or the folder cannot be created, it
     * shows an error and finishes. The start path must lie under the external storage root,
     * because the root's length is cut off to build the breadcrumb. For example, root
     * /storage/emulated/0 and path /storage/emulated/0/Backup/a give "/Backup/a", which splits
     * into ["", "Backup", "a"]; the leading empty string is passed to setRoot unchanged.
     */
    private fun initPathFromStorage() {
        val externalStorageState = Environment.getExternalStorageState()
        if (Environment.MEDIA_MOUNTED == externalStorageState) {
            // cachePath wins only before any folder is loaded. On a repeat call, such as after
            // returning from settings, the stored backup folder is used instead.
            val path = if (currentDir == null && cachePath.isNotEmpty()) {
                cachePath
            } else {
                AppKVs.getInstance().getBackupDir()
            }
            // This local shadows the field. The field is assigned only after the folder exists and
            // the breadcrumb is set, so a failure leaves the field untouched.
            val currentDir = File(path)
            val ensure = FileUtils.ensureDir(currentDir)
            if (!ensure) {
                ToastUtils.showError(R.string.create_folder_fail)
                finish()
                return
            }
            val externalStorage = Environment.getExternalStorageDirectory().absolutePath
            val currentPath = path.substring(externalStorage.length)
            val segments = Regex("/").split(currentPath, 0).toTypedArray()
            pathAdapter.setRoot(externalStorage, segments)
            this.currentDir = currentDir
            loadDirectory(this.currentDir)
        } else {
            ToastUtils.showError(R.string.external_storage_unmounted)
            finish()
        }
    }

    /**
     * Adds three actions whose ids the selection listener below matches, then passes the view to
     * ShareUtils.setupSpeedDial. The overlay is attached only if the layout has one.
     */
    private fun initSpeedDial() {
        speedDialView.addActionItem(
                SpeedDialActionItem.Builder(R.id.fab_create, R.drawable.ic_add_24dp)
                        .setLabel(R.string.create_folder)
                        .setFabImageTintColor(Color.WHITE)
                        .setFabBackgroundColor(Color.parseColor("#2296f0"))
                        .create()
        )
        speedDialView.addActionItem(
                SpeedDialActionItem.Builder(R.id.fab_backup, R.drawable.ic_backup_blue_24dp)
                        .setLabel(R.string.local_backup)
                        .setFabImageTintColor(Color.WHITE)
                        .setFabBackgroundColor(Color.parseColor("#4caf50"))
                        .create()
        )
        speedDialView.addActionItem(
                SpeedDialActionItem.Builder(R.id.fab_restore, R.drawable.ic_restore_blue_24dp)
                        .setLabel(R.string.local_restore)
                        .setFabImageTintColor(Color.WHITE)
                        .setFabBackgroundColor(Color.parseColor("#f59812"))
                        .create()
        )
        ShareUtils.setupSpeedDial(speedDialView)
        val overlayLayout: SpeedDialOverlayLayout? = findView(R.id.overlay)
        overlayLayout?.let {
            speedDialView.setOverlayLayout(overlayLayout)
        }
        speedDialView.setOnChangeListener(object : SpeedDialView.OnChangeListener {
            override fun onMainActionSelected(): Boolean {
                return false
            }

            // Locks binding while the dial is open; dispatchTouchEvent then leaves that lock alone
            // until the dial closes and this unlocks it.
            override fun onToggleChanged(isOpen: Boolean) {
                if (isOpen) {
                    binding?.lock()
                } else {
                    binding?.unlock()
                }
            }

        })
        speedDialView.setOnActionSelectedListener {
            when (it.id) {
                R.id.fab_create -> {
                    showCreateFolderDialog()
                }
                R.id.fab_backup -> {
                    showBackupToFolderDialog()
                }
                R.id.fab_restore -> {
                    showRestoreDialog()
                }
            }
            false
        }
    }

    /**
     * If permission is denied and PermissionUtils.handleDenied returns false, the activity
     * finishes. Otherwise the user is expected to return through onActivityResult with the same
     * 555 code, where permission is checked again.
     */
    private fun requestStoragePermission() {
        AndPermission.with(this)
                .runtime()
                .permission("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                .rationale(PermissionUtils.DefaultRationale())
                .onGranted {
                    initPathFromStorage()
                }
                .onDenied {
                    if (!PermissionUtils.handleDenied(this, it, 555, true)) {
                        finish()
                    }
                }
                .start()
    }

    /**
     * Returns true only after the list shows the filtered, sorted children of directory. A null
     * directory, or a directory that File.list cannot read (not a folder, or an I/O error), shows
     * a toast and returns false, leaving the list as it was. It never changes currentDir or the
     * breadcrumb; callers do that.
     */
    fun loadDirectory(directory: File?): Boolean {
        if (directory == null) {
            ToastUtils.show(R.string.load_folder_fail)
            return false
        }
        val childFiles = listFiles(directory, backupFileFilter)
        return if (childFiles != null) {
            listAdapter.setFiles(CollectionUtils.sort(childFiles, fileSorter).toTypedArray())
            true
        } else {
            ToastUtils.show(R.string.load_folder_fail)
            false
        }
    }

    /**
     * Folders open in place. Backup files get a four-item menu (restore, delete, view, share).
     * .txt files get a three-item menu. Other names never reach here, because BackupFileFilter
     * hides them.
     */
    private fun openFileItem(position: Int) {
        val file = listAdapter.getItem(position)
        if (file.isDirectory) {
            // currentDir and the breadcrumb change only after a successful load, so a folder that
            // cannot be read leaves the current view as it was.
            if (loadDirectory(file)) {
                currentDir = file
                pathAdapter.addPathSegment(file.name)
                pathRecyclerView.smoothScrollToPosition(pathAdapter.itemCount - 1)
            }
        } else {
            if (BackupJson.isBackupFile(file.name)) {
                // 备份文件
                ContextMenuDialog()
                        .setMenuTitles(fileClickActions)
                        .setOnItemClickListener {
                            when (it) {
                                0 -> {
                                    showRestoreConfirm(position)
                                }
                                1 -> {
                                    showDeleteFileConfirm(position)
                                }
                                2 -> {
                                    try {
                                        // Any failure to build the URI or start a viewer is only
                                        // printed.
                                        val fileUri = AndPermission.getFileUri(this@BackupLocalActivity, file)
                                        startActivity(createViewIntent(fileUri))
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                                3 -> {
                                    shareFile(position)
                                }
                            }
                        }
                        .show(supportFragmentManager, "BackupFileContextDialog")

            } else if (file.name.endsWith(".txt")) {
                // txt 文件
                val actions = arrayOf(fileClickActions[2], fileClickActions[1], fileClickActions[3])
                // The txt menu is built from entries 2, 1 and 3 of fileClickActions, so its
                // indices 0, 1 and 2 mean view, delete and share; there is no restore entry.
                ContextMenuDialog()
                        .setMenuTitles(actions)
                        .setOnItemClickListener {
                            when (it) {
                                0 -> {
                                    try {
                                        val fileUri = AndPermission.getFileUri(this@BackupLocalActivity, file)
                                        startActivity(createViewIntent(fileUri))
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                                1 -> {
                                    showDeleteFileConfirm(position)
                                }
                                2 -> {
                                    shareFile(position)
                                }
                            }
                        }
                        .show(supportFragmentManager, "TXTFileContextDialog")
            }
        }
    }

    /**
     * The file at position is read again inside the confirm handler, and on success currentDir is
     * reloaded so the deleted folder disappears from the list.
     */
    private fun showDeleteDirConfirm(position: Int) {
        val file = listAdapter.getItem(position)
        if (!file.isDirectory) {
            return
        }
        DialogUtils.showConfirm(this, R.string.delete_folder_confirm, DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
            if (FileUtils.deleteFile(listAdapter.getItem(position))) {
                loadDirectory(currentDir)
                ToastUtils.showLong(R.string.delete_success)
            } else {
                ToastUtils.show(R.string.delete_fail)
            }
            dialog.dismiss()
        })
    }

    /**
     * Reached from both file menus, so there is no folder check; the flow matches the folder case.
     */
    private fun showDeleteFileConfirm(position: Int) {
        DialogUtils.showConfirm(this, R.string.delete_file_confirm, DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
            if (FileUtils.deleteFile(listAdapter.getItem(position))) {
                loadDirectory(currentDir)
                ToastUtils.showLong(R.string.delete_success)
            } else {
                ToastUtils.show(R.string.delete_fail)
            }
            dialog.dismiss()
        })
    }

    /**
     * Only the positive button starts restoreFromFile; cancel just dismisses.
     */
    private fun showRestoreConfirm(position: Int) {
        DialogUtils.builder(this)
                .setTitle(R.string.restore_from_file)
                .setMessage(R.string.restore_confirm)
                .setPositiveButton(R.string.restore, DialogInterface.OnClickListener { _, _ ->
                    restoreFromFile(listAdapter.getItem(position))
                })
                .setNegativeButton(android.R.string.cancel, DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                }).show()
    }

    /**
     * Uses the breadcrumb path, not currentDir. An empty path shows a toast and returns without a
     * dialog. The path is also inserted into the dialog message.
     */
    private fun showBackupToFolderDialog() {
        val path = pathAdapter.getCurrentPath()
        if (TextUtils.isEmpty(path)) {
            ToastUtils.show(R.string.restore_folder_null)
            return
        }
        DialogUtils.builder(this)
                .setTitle(R.string.backup_file_name)
                .setMessage(String.format(getString(R.string.tip_backup_data_to_folder), path))
                .setPositiveButton(R.string.backup, DialogInterface.OnClickListener { _: DialogInterface?, _: Int ->
                    backupToFolder(path)
                })
                .setNegativeButton(R.string.cancel, DialogInterface.OnClickListener { dialog: DialogInterface, which: Int -> dialog.dismiss() })
                .show()
    }

    /**
     * Despite its name, this leads to restoreLocalBackup, which writes a clear-text copy of the
     * data into the breadcrumb folder. That happens only after two confirmations: the confirm
     * dialog with backup_file_tip, then ShareUtils.showConfirmDialog.
     */
    private fun showRestoreDialog() {
        val path = pathAdapter.getCurrentPath()
        if (TextUtils.isEmpty(path)) {
            ToastUtils.show(R.string.restore_folder_null)
            return
        }
        DialogUtils.confirmBuilder(this, DialogInterface.OnClickListener { _: DialogInterface?, _: Int ->
            ShareUtils.showConfirmDialog(this, getString(R.string.confirm_restore_create), Runnable {
                restoreLocalBackup(path, backupRestoreVM)
            })
        }).setMessage(R.string.backup_file_tip).show()
    }

    /**
     * Sends the file as EXTRA_STREAM with a read grant through a chooser titled by
     * fileClickActions[3]; failures are only printed.
     */
    private fun shareFile(position: Int) {
        try {
            val intent = Intent(Intent.ACTION_SEND)
            intent.putExtra(Intent.EXTRA_STREAM, AndPermission.getFileUri(this, listAdapter.getItem(position)))
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.type = "text/plain"
            startActivity(Intent.createChooser(intent, fileClickActions[3]))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The positive button is given a null listener in the builder and replaced after show, so an
     * empty name can show an error while the dialog stays open. The dialog layout must contain a
     * TextInputLayout with an EditText, or the !! throws.
     */
    private fun showCreateFolderDialog() {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_create_folder, null, false)
        val inputLayout: TextInputLayout = view.findViewById(R.id.input_folder_name)
        val editText = inputLayout.editText!!
        editText.addTextChangedListener(ErrorClearingWatcher(inputLayout))
        val dialog: AlertDialog = DialogUtils.builder(this)
                .setTitle(R.string.create_folder)
                .setNegativeButton(android.R.string.cancel) { dialog, which ->
                    dialog.dismiss()
                }
                .setPositiveButton(R.string.confirm, null)
                .setView(view)
                .show()!!

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(View.OnClickListener {
            // Trimming every character up to the space character strips spaces and control
            // characters; for example, "  old " becomes "old".
            val newDirName = editText.text.toString().trim { it <= ' ' }
            if (TextUtils.isEmpty(newDirName)) {
                inputLayout.isErrorEnabled = true
                inputLayout.error = getString(R.string.folder_name_empty)
                return@OnClickListener
            }
            // The new folder is created inside currentDir, not inside the breadcrumb path. The
            // dialog closes on success and on failure alike.
            val newDir = "$currentDir${File.separator}$newDirName"
            val ensureDir = FileUtils.ensureDir(File(newDir))
            if (ensureDir) {
                ToastUtils.showLong(R.string.create_success)
                loadDirectory(currentDir)
                dialog.dismiss()
            } else {
                ToastUtils.show(R.string.create_fail)
                dialog.dismiss()
            }
        })
    }

    /**
     * observeOn(Schedulers.io()) moves the map, and so the file write, onto the io scheduler. The
     * folder is saved as the backup folder before the write, whatever its result, so
     * initPathFromStorage opens it next time. Each backup gets a new name from
     * BackupJson.newBackupFileName. On success, the toast shows backupRestoreVM.backupCount and
     * the folder is reloaded.
     */
    private fun backupToFolder(folder: String) {
        val backupJson = backupRestoreVM.generateEncryptedString()
        addDisposable(backupJson
                .observeOn(Schedulers.io())
                .map {
                    val dir = File(folder)
                    val file = File(dir.absolutePath + File.separator + BackupJson.newBackupFileName())
                    AppKVs.getInstance().setBackupDir(folder)
                    FileUtils.writeFile(file, it, false)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : ApiObserver<Boolean>(this@BackupLocalActivity, R.string.backup_info) {

                    override fun onSuccess(result: Boolean) {
                        if (result) {
                            ToastUtils.show(String.format(AppContextHolder.getContext().getString(R.string.toast_backup_success), backupRestoreVM.backupCount))
                            loadDirectory(currentDir)
                        } else {
                            ToastUtils.showError(R.string.toast_backup_fail)
                        }
                    }
                })
        )
    }

    /**
     * No scheduler is set before map, so the write runs on whatever thread generateClearTextString
     * emits on. The name comes from BackupJson.newTextFileName, so the result is listed as a .txt
     * file. Unlike backupToFolder, this does not change the stored backup folder.
     */
    private fun restoreLocalBackup(path: String, vm: BackupRestoreVM) {
        addDisposable(vm.generateClearTextString()
                .map {
                    val file = File(path)
                    FileUtils.writeFile(File(file.absolutePath + File.separator + BackupJson.newTextFileName()), it, false)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : ApiObserver<Boolean>(this, R.string.save_backup_file_content) {

                    override fun onSuccess(result: Boolean) {
                        if (result) {
                            loadDirectory(currentDir)
                            ToastUtils.showLong(R.string.export_success)
                        } else {
                            ToastUtils.showLong(R.string.export_fail)
                        }
                    }
                })
        )
    }

    /**
     * subscribeOn(Schedulers.io()) runs the UTF-8 read and the start of restoreFromJson on the io
     * scheduler. The resulting SyncSummary is shown as add, update and delete counts, then
     * broadcast through IRefreshReceiver.sendSyncSummary with the application context.
     */
    private fun restoreFromFile(file: File) {
        addDisposable(Observable.just(file)
                .map {
                    FileUtils.readFile(it, "UTF-8")
                }
                .flatMap {
                    backupRestoreVM.restoreFromJson(it)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : ApiObserver<SyncSummary>(this, R.string.restore_from_file_info) {

                    override fun onSuccess(restoreSummary: SyncSummary) {
                        DialogUtils.builder(this@BackupLocalActivity).setMessage(
                                String.format(
                                        getString(R.string.restore_data_success_detail),
                                        restoreSummary.totalAddCount,
                                        restoreSummary.totalUpdateCount,
                                        restoreSummary.totalDeleteCount
                                )
                        ).show()
                        IRefreshReceiver.sendSyncSummary(restoreSummary, applicationContext)
                    }
                })
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // 555 matches the code given to PermissionUtils.handleDenied. Permission is checked
            // again for the whole STORAGE group; if it is still missing, the only button in the
            // dialog finishes the activity.
            555 -> {
                if (AndPermission.hasPermissions(this, *Permission.Group.STORAGE)) {
                    initPathFromStorage()
                } else {
                    DialogUtils.builder(this)
                            .setMessage(R.string.permission_access_storage_content)
                            .setPositiveButton(R.string.exit) { dialog, which ->
                                finish()
                            }.show()
                }
            }
        }
    }

    /**
     * Returns null when File.list returns null, which loadDirectory reports as a load failure.
     * Otherwise it returns the accepted children in File.list order, possibly empty; sorting is
     * left to the caller.
     */
    private fun listFiles(parentFile: File, fileFilter: FileFilter): List<File>? {
        val names = parentFile.list() ?: return null
        val ans = ArrayList<File>()
        for (name in names) {
            val file = File(parentFile, name)
            if (fileFilter.accept(file)) {
                ans.add(file)
            }
        }
        return ans
    }

    /**
     * Accepts folders whose names do not start with a dot, plus regular files that
     * BackupJson.isBackupFile accepts or that end in .txt. The dot rule applies only to folders,
     * so a file named .notes.txt is still listed.
     */
    class BackupFileFilter : FileFilter {

        override fun accept(file: File): Boolean {
            return (!file.name.startsWith(".") && file.isDirectory)
                    || (BackupJson.isBackupFile(file.name) && file.isFile)
                    || (file.name.endsWith(".txt") && file.isFile)
        }

    }

    /**
     * Only clears the error, once the text has non-blank content; blank input leaves any existing
     * error visible, and the error itself is set only by the create-folder button.
     */
    private class ErrorClearingWatcher(private val layout: TextInputLayout) : SimpleTextWatcher() {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            if (!TextUtils.isEmpty(s.toString().trim { it <= ' ' })) {
                layout.isErrorEnabled = false
            }
        }
    }

}
