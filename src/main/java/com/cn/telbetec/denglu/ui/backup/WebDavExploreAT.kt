/*
 * Shows the contents of a WebDAV account as a browsable directory list with a breadcrumb path bar.
 * From here the user can create folders, delete entries, restore backup files and upload new
 * encrypted or clear-text backups into the current directory. initView wires the adapters to
 * WebDavExploreVM: directory clicks, breadcrumb taps and pull-to-refresh all call loadPathList,
 * and its pathList LiveData feeds both the breadcrumb and the file list. The breadcrumb adapter's
 * buildDisplayPath is the one notion of the current directory, and every create, delete, restore
 * and export action reads it. Backup content is produced or consumed through BackupRestoreVM, and
 * a successful encrypted upload sets this activity's result with the backup time.
 */
package com.cn.telbetec.denglu.ui.backup

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import adapter.FileExploreAdapter
import adapter.PathBreadcrumbAdapter
import app.api.WebDavManager
import app.backup.ShareUtils
import app.util.DensityUtils
import app.util.ToastUtils
import com.cn.zenlenix.app.BaseActivity2
import com.cn.zenlenix.dialog.ContextMenuDialog
import com.cn.zenlenix.widget.BaseRecyclerView
import com.cn.zenlenix.widget.EmptyGuideView
import com.cn.zenlenix.widget.ToolbarHelper
import com.cn.telbetec.denglu.R
import com.cn.telbetec.denglu.entity.SyncSummary
import com.cn.telbetec.denglu.entity.WebDavAccount
import com.cn.telbetec.denglu.ui.main.IRefreshReceiver
import com.cn.telbetec.denglu.widget.SimpleTextWatcher
import com.google.android.material.textfield.TextInputLayout
import com.leinardi.android.speeddial.SpeedDialActionItem
import com.leinardi.android.speeddial.SpeedDialOverlayLayout
import com.leinardi.android.speeddial.SpeedDialView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import dialog.DialogUtils
import observer.ApiObserver
import rx.ErrorConsumer3
import rx.RxTransformers

class WebDavExploreAT : BaseActivity2() {

    companion object {
        /**
         * The account travels under the "WebDavAccount" extra, which initView requires. The caller
         * receives the RESULT_OK set by exportEncryptedBackup under request code 0x111.
         */
        fun start(activity: Activity, webDavAccount: WebDavAccount) {
            val intent = Intent(activity, WebDavExploreAT::class.java)
            intent.putExtra("WebDavAccount", webDavAccount)
            activity.startActivityForResult(intent, 0x111)
        }
    }

    private lateinit var viewModel: WebDavExploreVM
    private lateinit var backupVM: BackupRestoreVM
    private lateinit var pathAdapter: PathBreadcrumbAdapter
    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var pathRecyclerView: RecyclerView
    /**
     * Reused buffer for getLocationOnScreen, so touch dispatch allocates nothing per event.
     */
    private val screenLocation = IntArray(2)
    /**
     * Screen bounds of the breadcrumb bar. dispatchTouchEvent fills them lazily and then keeps
     * them; while the rect is empty it is measured again on each event.
     */
    private val pathRect: RectF = RectF()
    private lateinit var speedDialView: SpeedDialView

    override fun createToolbarHelper(): ToolbarHelper {
        return ToolbarHelper.Builder()
            .setTransparent(true)
            .build()
    }

    override fun configureWindow() {
        this.addUiFlags(UiConfig.STATUS_LIGHT_COMPAT, UiConfig.WHITE_NAVIGATION)
    }

    /**
     * Runs before normal dispatch to decide whether binding is locked for this touch. Every path
     * still ends in super.dispatchTouchEvent, so the event itself is never swallowed.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null) {
            // While the speed dial is open, the lock state is left to onToggleChanged, which
            // locked binding when the dial opened.
            if (speedDialView.isOpen) {
                return super.dispatchTouchEvent(ev)
            }
            // RectF.isEmpty is true while right <= left or bottom <= top. A bar not yet laid out
            // (width 0) is therefore measured again until it has a size, and after that the cached
            // bounds are reused.
            if (pathRect.isEmpty) {
                pathRecyclerView.getLocationOnScreen(screenLocation)
                pathRect.left = screenLocation[0].toFloat()
                pathRect.top = screenLocation[1].toFloat()
                pathRect.right = screenLocation[0].toFloat() + pathRecyclerView.width
                pathRect.bottom = screenLocation[1].toFloat() + pathRecyclerView.height
            }
            // rawX and rawY are screen coordinates, matching getLocationOnScreen. Example: a bar
            // at (40, 300) sized 1000x120 gives the rect 40..1040 by 300..420, so a touch at (500,
            // 350) falls inside.
            if (pathRect.contains(ev.rawX, ev.rawY)) {
                // canScrollHorizontally(-1) is true once the path has been scrolled away from its
                // first segment. Only then is binding locked; at the start position or outside the
                // bar it is unlocked.
                if (pathRecyclerView.canScrollHorizontally(-1)) {
                    binding.lock()
                } else {
                    binding.unlock()
                }
            } else {
                binding.unlock()
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back first collapses an open speed dial. Only when the dial is closed does back leave
        // the activity.
        if (speedDialView.isOpen) {
            speedDialView.close()
        } else {
            super.onBackPressed()
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_webdav_explore

    override fun initView(savedInstanceState: Bundle?) {
        // Both view models come from a provider scoped to this activity, so they outlive
        // configuration changes along with the activity.
        viewModel = ViewModelProvider(this).get(WebDavExploreVM::class.java)
        backupVM = ViewModelProvider(this).get(BackupRestoreVM::class.java)
        // The screen cannot list anything without an account, so a missing extra fails at once
        // instead of later.
        val account: WebDavAccount = intent.getParcelableExtra("WebDavAccount")
            ?: throw IllegalArgumentException("startActivity 没传WebDavAccount")
        viewModel.account = account

        val ss = resources.getStringArray(R.array.webdav_provider_names)
        // Provider tag 7 uses the name stored on the account; every other tag reads the built-in
        // provider name array at its index, as the account list does (an account added without a
        // provider has tag -1).
        val s = when (val p = account.providerTag) {
            7 -> account.providerName
            else -> ss[WebDavPanelVM.indexOfProviderTag(p)]
        }
        toolbarHelper.setTitle(s)

        pathRecyclerView = findViewById(R.id.recyclerView_path_webdav_explore)
        val rvList: BaseRecyclerView = findViewById(R.id.recyclerView_list_webdav_explore)
        refreshLayout = findViewById(R.id.refreshLayout_webdav_explore)
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.bg_second_color)
        refreshLayout.setColorSchemeColors(Color.WHITE)

        // initSpeedDial assigns speedDialView, which dispatchTouchEvent and onBackPressed read, so
        // it must run during initView.
        initSpeedDial()

        // 路径导航栏
        pathRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        val drawable = GradientDrawable()
        drawable.setColor(Color.parseColor("#FFf0f0f0"))
        // A 45dp corner radius gives the breadcrumb bar its rounded pill shape.
        drawable.cornerRadius = DensityUtils.dp2px(applicationContext, 45f).toFloat()
        pathRecyclerView.background = drawable
        // No item animator, so breadcrumb segments appear and disappear without change animations.
        pathRecyclerView.itemAnimator = null
        pathAdapter = PathBreadcrumbAdapter()
        pathRecyclerView.adapter = pathAdapter
        pathAdapter.setOnItemClickListener { _, position ->
            if (position == pathAdapter.itemCount - 1) {
                return@setOnItemClickListener
            }
            // 回到指定目录
            pathAdapter.popToIndex(position)
            viewModel.loadPathList(pathAdapter.buildDisplayPath(), false)
        }

        // Pull-to-refresh reloads whatever directory the breadcrumb currently shows.
        refreshLayout.setOnRefreshListener {
            viewModel.loadPathList(pathAdapter.buildDisplayPath(), false)
        }
        // loading drives the spinner for every load, not only for those started by
        // pull-to-refresh.
        viewModel.loading.observe(this) {
            refreshLayout.isRefreshing = it
        }
        val emptyView: EmptyGuideView = findViewById(R.id.emptyView)
        rvList.layoutManager = LinearLayoutManager(this)
        rvList.setEmptyView(emptyView)
        val adapter = FileExploreAdapter()
        rvList.adapter = adapter
        // Directories open through buildPath with true, unlike the refresh and breadcrumb reloads
        // that pass false. Files get a context menu chosen by suffix.
        adapter.setOnItemClickListener { _, position ->
            val davResource = adapter.getItem(position)
            if (davResource.isDirectory) {
                val s = davResource.name
                viewModel.loadPathList(pathAdapter.buildPath(s), true)
                return@setOnItemClickListener
            }
            // 点击文件
            val fileName: String = davResource.name
            val dotIndex = fileName.indexOf(".")
            // The suffix runs from the first dot to the end. For example, "data.denglu1" gives
            // ".denglu1", and a name without a dot gives "".
            val suffix: String = if (dotIndex >= 0) fileName.substring(dotIndex, fileName.length) else ""
            // Files without either backup suffix only offer delete, because only backup files can
            // be restored.
            if (suffix != ".denglu1" && suffix != ".denglu1backup") {
                ContextMenuDialog()
                    .setMenuTitles(arrayOf(getString(R.string.delete)))
                    .setOnItemClickListener {
                        when (it) {
                            // Index 0 is the only entry of this one-item delete menu.
                            0 -> DialogUtils.showConfirm(
                                this@WebDavExploreAT, R.string.delete_old_file_info
                            ) { _, _ ->
                                viewModel.deleteFileOrFolder(
                                    davResource.name,
                                    pathAdapter.buildDisplayPath()
                                )
                            }
                        }
                    }
                    .show(supportFragmentManager, "BackupFileClickMenuDialog2")
                return@setOnItemClickListener
            }
            // 备份文件
            ContextMenuDialog()
                .setMenuTitles(arrayOf(getString(R.string.restore), getString(R.string.delete)))
                .setOnItemClickListener {
                    when (it) {
                        // Indices follow the menu titles: 0 restores after a confirmation dialog,
                        // and 1 deletes after a confirm.
                        0 -> DialogUtils.builder(this@WebDavExploreAT)
                            .setTitle(R.string.backup_restore_title)
                            .setMessage(R.string.restore_web_dav_info)
                            .setPositiveButton(R.string.automatic_backup_confirm_restore) { _, _ ->
                                restoreBackup(fileName, pathAdapter.buildDisplayPath())
                            }
                            .setNegativeButton(android.R.string.cancel) { mDialog, _ ->
                                mDialog?.dismiss()
                            }
                            .show()

                        1 -> DialogUtils.showConfirm(
                            this@WebDavExploreAT, R.string.delete_old_file_info
                        ) { _, _ ->
                            viewModel.deleteFileOrFolder(
                                davResource.name,
                                pathAdapter.buildDisplayPath()
                            )
                        }
                    }
                }
                .show(supportFragmentManager, "BackupFileClickMenuDialog1")
        }
        // Only directories react to a long press, with a folder-removal confirmation; files do
        // nothing.
        adapter.setOnItemLongClickListener { _, position ->
            val davResource = adapter.getItem(position)
            if (davResource.isDirectory) {
                DialogUtils.showConfirm(
                    this@WebDavExploreAT,
                    R.string.remove_folder_info
                ) { _, _ ->
                    var fullPath = davResource.name
                    // For provider tag 5, the folder name gets a trailing slash before deletion.
                    // Every other tag passes the bare name.
                    if (account.providerTag == 5) {
                        fullPath += "/"
                    }
                    viewModel.deleteFileOrFolder(fullPath, pathAdapter.buildDisplayPath())
                }
            }
        }

        // The first entry of each list is never shown as a row. In root mode its name becomes a
        // new breadcrumb segment and the bar scrolls to it, while entries from index 1 on go to
        // the file list.
        viewModel.pathList.observe(this) {
            if (viewModel.isRootMode) {
                it[0].run {
                    pathAdapter.addPathSegment(name)
                    pathRecyclerView.smoothScrollToPosition(pathAdapter.itemCount - 1)
                }
            }
            adapter.submitList(it.subList(1, it.size))
        }
        // The first load goes through loadRootList, and later loads use loadPathList.
        viewModel.loadRootList(account)
    }

    /**
     * 恢复远程列表中选中的备份
     * @param fileName 备份文件名
     * @param currentPath 当前所在目录，为空时表示根目录
     */
    private fun restoreBackup(fileName: String, currentPath: String) {
        // Example: fileName "a.denglu1" with currentPath "" gives "a.denglu1", and with "x/y" it
        // gives "x/y/a.denglu1". baseUrl plus "/" is then prefixed to form the full URL.
        val currentPathSubName = when (currentPath.isEmpty()) {
            true -> fileName
            false -> "$currentPath/$fileName"
        }
        val replaceEmptyPath = viewModel.baseUrl + "/" + currentPathSubName

        addDisposable(
            Observable.just(replaceEmptyPath).compose(RxTransformers.beforeRequest())
                .flatMap {
                    // Exceptions from the read or from restoreFromJson are turned into error
                    // emissions, so they reach ApiObserver instead of escaping flatMap.
                    try {
                        val content = WebDavManager.instance.readFileContent(replaceEmptyPath)
                        // Null or blank content becomes an error, and restoreFromJson is never
                        // called with it.
                        if (content.isNullOrBlank()) {
                            Observable.error(IllegalStateException("fileContent is empty!"))
                        } else {
                            backupVM.restoreFromJson(content)
                        }
                    } catch (e: Exception) {
                        Observable.error(e)
                    }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : ApiObserver<SyncSummary>(this, R.string.restoring_wait) {
                    // The format arguments are added, updated and deleted counts, in that order.
                    // The summary is then broadcast through IRefreshReceiver so other screens can
                    // refresh.
                    override fun onSuccess(restoreSummary: SyncSummary) {
                        DialogUtils.showMessage(this@WebDavExploreAT,
                                String.format(
                                    getString(R.string.restore_data_success_detail),
                                    restoreSummary.totalAddCount,
                                    restoreSummary.totalUpdateCount,
                                    restoreSummary.totalDeleteCount
                                )
                            )
                        IRefreshReceiver.sendSyncSummary(restoreSummary, applicationContext)
                    }

                })
        )
    }

    /**
     * Only clears the error; it never sets one. The create button sets the "name is empty" error,
     * and any non-blank typing clears it.
     */
    class FolderNameWatcher(private val layout: TextInputLayout) : SimpleTextWatcher() {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            val filePath = s.toString().trim()
            if (!TextUtils.isEmpty(filePath)) {
                layout.isErrorEnabled = false
            }
        }
    }

    private fun showCreateFolderDialog() {
        val content =
            LayoutInflater.from(this).inflate(R.layout.dialog_webdav_create_folder, null, false)
        val foldNameLayout = content.findViewById<TextInputLayout>(R.id.input_folder_name)
        val etFolderName = foldNameLayout.editText
        etFolderName?.addTextChangedListener(FolderNameWatcher(foldNameLayout))

        // The positive button gets a null listener here and is rewired after show(). A listener
        // set through the builder would dismiss the dialog on every click, while the one set
        // through getButton keeps it open when the name is empty.
        val dialog = DialogUtils.builder(this)
            .setTitle(R.string.new_create_file)
            .setNegativeButton(android.R.string.cancel) { di, _ -> di.dismiss() }
            .setPositiveButton(R.string.create, null)
            .setView(content)
            .show()

        dialog?.getButton(DialogInterface.BUTTON_POSITIVE)?.setOnClickListener {
            val folderName = etFolderName?.text.toString().trim()
            if (TextUtils.isEmpty(folderName)) {
                foldNameLayout.isErrorEnabled = true
                foldNameLayout.error = getString(R.string.name_is_empty)
                return@setOnClickListener
            }
            // The dialog is dismissed only after a non-empty, trimmed name has been handed to
            // createFolder.
            viewModel.createFolder(folderName, pathAdapter.buildDisplayPath())
            dialog.dismiss()
        }
    }

    private fun exportClearText() {
        // The path is captured before the async chain, so the upload and the reload use the
        // directory that was current when the export started, even if the user navigates
        // meanwhile.
        val currentPath = pathAdapter.buildDisplayPath()
        addDisposable(
            backupVM.generateClearTextString()
                .compose(RxTransformers.beforeRequest())
                .flatMap {
                    val s = it.toByteArray(Charsets.UTF_8)
                    // true marks a clear-text upload, and exportEncryptedBackup passes false. The
                    // emitted Boolean decides between reloading the listing and showing a failure
                    // toast.
                    viewModel.createFile(currentPath, s, true)
                }
                .subscribe({
                    if (it) {
                        viewModel.loadPathList(currentPath, false)
                    } else {
                        // Errors rather than a false result go to ErrorConsumer3.
                        ToastUtils.show(R.string.backup_failed)
                    }
                }, ErrorConsumer3())
        )
    }

    private fun exportEncryptedBackup() {
        val currentPath = pathAdapter.buildDisplayPath()
        addDisposable(
            backupVM.generateEncryptedString()
                .compose(RxTransformers.beforeRequest())
                .flatMap {
                    val s = it.toByteArray(Charsets.UTF_8)
                    viewModel.createFile(currentPath, s, false)
                }
                .subscribe({
                    if (it) {
                        val intent = Intent()
                        // Only a successful encrypted upload sets RESULT_OK with "BackupTime" from
                        // lastOperationTime; clear-text export leaves the result unchanged.
                        intent.putExtra("BackupTime", viewModel.lastOperationTime)
                        setResult(Activity.RESULT_OK, intent)
                        viewModel.loadPathList(currentPath, false)
                    } else {
                        ToastUtils.show(R.string.backup_failed)
                    }
                }, ErrorConsumer3())
        )
    }

    private fun initSpeedDial() {
        speedDialView = findViewById(R.id.speedDial_webdav_explore)
        val iconColor = Color.WHITE

        // Each item's id matches a branch of the action listener set below: folder creation,
        // encrypted backup and clear-text export.
        speedDialView.addActionItem(
            SpeedDialActionItem.Builder(R.id.fab_action_folder, R.drawable.ic_new_folder_outline)
                .setLabel(R.string.new_create_file)
                .setFabImageTintColor(iconColor)
                .setFabBackgroundColor(Color.parseColor("#2296f0"))
                .create()
        )
        speedDialView.addActionItem(
            SpeedDialActionItem.Builder(R.id.fab_action_backup, R.drawable.ic_baseline_cloud_24)
                .setLabel(R.string.generate_encrypted_backup)
                .setFabImageTintColor(iconColor)
                .setFabBackgroundColor(Color.parseColor("#4caf50"))
                .create()
        )
        speedDialView.addActionItem(
            SpeedDialActionItem.Builder(R.id.fab_action_export, R.drawable.ic_backup)
                .setLabel(R.string.generate_cleartext_backup)
                .setFabImageTintColor(iconColor)
                .setFabBackgroundColor(Color.parseColor("#f59812"))
                .create()
        )
        // Called after all three items are added.
        ShareUtils.setupSpeedDial(speedDialView)
        // The overlay is optional and is attached only if the layout contains one.
        findViewById<SpeedDialOverlayLayout>(R.id.speedDialOverlay)?.also {
            speedDialView.setOverlayLayout(it)
        }
        speedDialView.setOnChangeListener(object : SpeedDialView.OnChangeListener {
            override fun onMainActionSelected(): Boolean {
                return false
            }

            // binding stays locked while the dial is open. Together with the early return in
            // dispatchTouchEvent, this keeps it locked until the dial closes.
            override fun onToggleChanged(isOpen: Boolean) {
                if (isOpen) {
                    binding.lock()
                } else {
                    binding.unlock()
                }
            }
        })
        speedDialView.setOnActionSelectedListener { actionItem ->
            when (actionItem.id) {
                R.id.fab_action_backup -> {
                    // 生成加密备份
                    exportEncryptedBackup()
                }
                R.id.fab_action_export -> {
                    // Clear-text export needs two confirmations: first the tip dialog, then
                    // ShareUtils' confirm with the export information. Only after both does
                    // exportClearText run.
                    DialogUtils.confirmBuilder(this@WebDavExploreAT) { _, _ ->
                        ShareUtils.showConfirmDialog(
                            this@WebDavExploreAT,
                            getString(
                                R.string.export_cleartext_information
                            )
                        ) {
                            exportClearText()
                        }

                    }
                        .setMessage(R.string.clear_text_export_tip)
                        .show()
                }
                R.id.fab_action_folder -> {
                    showCreateFolderDialog()
                }
            }
            // The listener returns false for every action id, including ids not listed above.
            return@setOnActionSelectedListener false
        }
    }
}
