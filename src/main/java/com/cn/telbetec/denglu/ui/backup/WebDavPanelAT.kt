/*
 * Shows the user's saved WebDAV accounts in a list and lets them add, browse, delete, edit, copy
 * the password of, or quick-back-up each account. WebDavPanelVM holds the account list and a
 * selected row index; its LiveData drives the adapter and single-row refreshes. BackupRestoreVM
 * supplies the encrypted backup text, which quickBackup uploads through the shared WebDavManager
 * instance before recording the backup time. The manager is released when the activity is
 * destroyed.
 */
package com.cn.telbetec.denglu.ui.backup

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cn.zenlenix.app.BaseActivity2
import com.cn.zenlenix.dialog.ContextMenuDialog
import com.cn.zenlenix.widget.BaseRecyclerView
import com.cn.zenlenix.widget.EmptyGuideView
import com.cn.zenlenix.widget.ToolbarHelper
import com.cn.gardelin.ui.browse.WebPageActivity
import com.cn.telbetec.denglu.R
import com.cn.telbetec.denglu.entity.WebDavAccount
import com.cn.telbetec.denglu.ui.member.MemberInterceptDialog
import dialog.DialogUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import app.util.AppContextHolder
import app.util.ClipboardUtils
import app.util.DensityUtils
import app.util.ToastUtils
import app.backup.BackupJson
import rx.ErrorConsumer3
import rx.RxTransformers
import adapter.WebDavListAdapter
import app.database2.DataCenter
import io.reactivex.rxjava3.schedulers.Schedulers
import app.api.WebDavManager

class WebDavPanelAT : BaseActivity2() {

    companion object {
        @JvmStatic
        fun start(activity: FragmentActivity) {
            // check is member
            val user = DataCenter.getUser()
            if (user.isMemberExpired()) {
                MemberInterceptDialog.show(activity)
                return
            }
            val intent = Intent(activity, WebDavPanelAT::class.java)
            activity.startActivity(intent)
        }
    }

    private lateinit var viewModel: WebDavPanelVM
    private lateinit var backupViewModel: BackupRestoreVM

    private lateinit var adapter: WebDavListAdapter

    /**
     * Created when quick backup subscribes and dismissed in doFinally, whether the upload
     * succeeds, fails or is disposed.
     */
    private var progressDialog: Dialog? = null

    override fun getLayoutId(): Int = R.layout.ac_web_dav_panel

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for request code 273 that carries data is applied; a missing
        // BackupTime extra yields 0, which is still passed on.
        if (requestCode == 273 && resultCode == Activity.RESULT_OK && data != null) {
            val updateTime = data.getLongExtra("BackupTime", 0L)
            viewModel.updateBackupTime(updateTime)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(this).get(WebDavPanelVM::class.java)
        backupViewModel = ViewModelProvider(this).get(BackupRestoreVM::class.java)
        toolbarHelper.setTitle(getString(R.string.backup_webdav))
        findViewById<Button>(R.id.add).setOnClickListener(this::onAddClicked)
        val recycler = findViewById<BaseRecyclerView>(R.id.recyclerView_webdav_panel)
        val emptyView = findViewById<EmptyGuideView>(R.id.empty_view)
        emptyView.setAction(getString(R.string.help)) { onGuideClicked(it) }
        recycler.setEmptyView(emptyView)
        recycler.layoutManager = LinearLayoutManager(this)
        val h = DensityUtils.dp2px(applicationContext, 16f)
        val v = DensityUtils.dp2px(applicationContext, 12f)
        recycler.addItemDecoration(SpacingDecoration(h, v))
        adapter = WebDavListAdapter()
        recycler.adapter = adapter
        // The list observer replaces the adapter contents, while the position observer refreshes
        // one row after an edit or browse.
        viewModel.getAccounts().observe(this, this::onAccountsChanged)
        viewModel.getChangedPosition().observe(this, this::onEditPositionChanged)
        val itemMenuArray = resources.getStringArray(R.array.webdav_itemMenu)
        // The menu entries in webdav_itemMenu must stay in the order of the indices handled in
        // showItemMenu.
        adapter.setOnItemClickListener { v, position ->
            showItemMenu(itemMenuArray, v, position)
        }
        // load saved list
        viewModel.loadSavedList()
    }

    private fun onAddClicked(v: View) {
        WebDavAddDialog.show(supportFragmentManager)
    }

    private fun onGuideClicked(v: View) {
        WebPageActivity.start(this, getString(R.string.help), "https://www.passvault.example/webdav_guide.html")
    }

    private fun onAccountsChanged(list: List<WebDavAccount>) {
        adapter.submitList(list)
    }

    /**
     * Redraws only a position inside the current list, then resets the selection to -1; an
     * out-of-range value such as -1 is ignored, so the reset does not trigger another refresh.
     */
    private fun onEditPositionChanged(pos: Int) {
        val itemCount = adapter.itemCount
        if (pos >= 0 && pos < itemCount) {
            adapter.notifyItemChanged(pos)
            viewModel.setSelectedIndex(-1)
        }
    }

    // menu
    private fun showItemMenu(menusArray: Array<String>, anchor: View, index: Int) {
        // Read once when the menu opens, so every action works on the account as it was at that
        // moment.
        val itemData = adapter.getAccount(index)
        ContextMenuDialog()
            .setMenuTitles(menusArray)
            .setOnItemClickListener { which ->
                when (which) {
                    0 -> { // remember the browsed item before opening it
                        // Stored so a later changed-position emission can refresh this row after
                        // browsing.
                        viewModel.setSelectedIndex(index)
                        WebDavExploreAT.start(this, itemData)
                    }
                    1 -> quickBackup(itemData, index)
                    2 -> { // delete
                        // Deletion runs only after the user confirms; uid identifies the stored
                        // record and index the row.
                        DialogUtils.showConfirm(this, R.string.delete_confirm_title) { _, _ ->
                            viewModel.deleteItem(itemData.uid, index)
                        }
                    }
                    3 -> { // copy password
                        ClipboardUtils.copy(itemData.password, AppContextHolder.getContext().getString(R.string.copy_success))
                    }
                    4 -> { // edit
                        WebDavEditDialog.show(supportFragmentManager, itemData, index)
                    }
                }
            }
            .show(supportFragmentManager, "ItemContextMenuDialog")
    }

    private fun quickBackup(account: WebDavAccount, itemPos: Int) {
        addDisposable(backupViewModel.generateEncryptedString()
            .compose(RxTransformers.ioMain())
            .observeOn(Schedulers.io())
            .map { dataStr ->
                val client = WebDavManager.instance
                // The manager is a shared instance, so the account must be set before exists,
                // createFolder and upload, which act on the last account set.
                client.setAccount(account)
                // check folder
                val path = account.address + "/passvault"
                // The folder is created only when missing; a failed creation skips the upload and
                // the chain emits false.
                var success = if (!client.exists(path)) {
                    client.createFolder(path)
                } else true
                // backup file
                if (success) {
                    val fileName = BackupJson.newBackupFileName()
                    val backupTime = System.currentTimeMillis()
                    success = client.upload("$path/$fileName", dataStr.toByteArray(Charsets.UTF_8), false)
                    if (success) {
                        // The new time is saved to the database and copied onto the account passed
                        // in, which came from the adapter, so notifyItemChanged on itemPos can
                        // show it.
                        val dao = DataCenter.getWebdavDao()
                        dao.updateBackupTime(account.uid, backupTime)
                        account.backupTime = backupTime
                    }
                }
                success
            }
            .doOnSubscribe {
                progressDialog = DialogUtils.createLoadingDialog(this, R.string.backup_loading)
            }.doFinally {
                progressDialog?.dismiss()
            }.observeOn(AndroidSchedulers.mainThread())
            .subscribe({ success ->
                if (success) {
                    adapter.notifyItemChanged(itemPos)
                    ToastUtils.showSuccess(R.string.backup_files_success)
                } else {
                    // A false result from the folder or upload step shows this toast; thrown
                    // errors go to ErrorConsumer3 instead.
                    ToastUtils.showError(R.string.backup_files_failed)
                }
            }, ErrorConsumer3()))
    }

    override fun onDestroy() {
        super.onDestroy()
        // The shared manager's resources are released when this screen is destroyed.
        WebDavManager.instance.release()
    }

    override fun createToolbarHelper(): ToolbarHelper {
        return ToolbarHelper.Builder()
            .setTransparent(true)
            .setMenu(R.menu.ac_toolbar_menu_webdav) {
                // Returns true only for the guide item; any other item is left unhandled.
                when (it.itemId) {
                    R.id.guide -> {
                        WebPageActivity.start(this, getString(R.string.help_copy), "https://www.passvault.example/webdav_guide.html")
                        return@setMenu true
                    }
                }
                return@setMenu false
            }
            .build()
    }

    override fun configureWindow() {
        addUiFlags(UiConfig.STATUS_LIGHT_COMPAT)
    }

    /**
     * Gives each row h pixels on the left and right and v pixels below, with none above; with the
     * values from initView that is 16dp on each side and 12dp under every item.
     */
    private class SpacingDecoration(
            private val h: Int,
            private val v: Int,
    ) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.set(h, 0, h, v)
        }
    }
}
