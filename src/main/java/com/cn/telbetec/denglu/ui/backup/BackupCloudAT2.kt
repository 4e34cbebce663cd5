/*
 * Screen that shows summaries of local and cloud backup data and offers backup, restore and sync
 * actions. initView wires each button to a BackupCloudVM call. initLastSyncTime then shows the
 * stored last-sync text and starts both detail loads. observeData subscribes to the view model's
 * LiveData, which updates the two segment views, toggles a progress dialog and shows result
 * dialogs. mSyncTextView is assigned in initLastSyncTime, and the cloudDetail observer later
 * writes to it.
 */
package com.cn.telbetec.denglu.ui.backup

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.cn.zenlenix.app.BaseActivity2
import com.cn.zenlenix.config.AppKVs
import com.cn.zenlenix.widget.ToolbarHelper
import com.cn.zenlenix.widget.ToolbarHelper.Builder
import com.cn.telbetec.denglu.R
import com.cn.telbetec.denglu.entity.CloudDataDetail
import com.cn.telbetec.denglu.ui.main.IRefreshReceiver
import com.cn.telbetec.denglu.widget.SegmentView
import app.util.DrawableUtils
import app.util.ToastUtils
import theme.ThemeColors
import dialog.DialogUtils
import rx.ErrorConsumer3

class BackupCloudAT2 : BaseActivity2() {

    private lateinit var mViewModel: BackupCloudVM

    private lateinit var mSegmentViewLocal: SegmentView
    private lateinit var mSegmentViewCloud: SegmentView
    private lateinit var mSyncTextView: TextView

    /**
     * Shared by every formatSummary call and cleared at the start of each, so results from earlier
     * calls never leak in.
     */
    private val strBuilder = StringBuilder()

    override fun initView(bundle: Bundle?) {
        mViewModel = ViewModelProvider(this).get(BackupCloudVM::class.java)
        toolbarHelper.setTitle(getString(R.string.umsg_backup_cloud_desc1))
        mSegmentViewLocal = findView(R.id.segment_local)
        mSegmentViewCloud = findView(R.id.segment_cloud)
        findView<TextView>(R.id.tv_restore_warning).background = DrawableUtils.createRoundedDrawable(
                8f, ContextCompat.getColor(applicationContext, R.color.colorVice3))

        ThemeColors.setOnClick(findView<View>(R.id.btn_backup_to_cloud)) {
            mViewModel.backupToCloud()
        }
        ThemeColors.setOnClick(findView<View>(R.id.btn_restore)) {
            // nothing to restore when the cloud holds no entries
            if (mViewModel.cloudDetail.value?.totalSize == 0) {
                ToastUtils.show(R.string.umsg_restore_point_not_found)
            } else {
                // If cloudDetail has no value yet, the null-safe comparison is false, so the
                // restore request still reaches the view model.
                mViewModel.restoreFromCloud()
            }
        }
        ThemeColors.setOnClick(findView<View>(R.id.btn_sync_backup)) {
            // Same guard as restore: a loaded total of zero shows a toast instead of syncing, and
            // a missing value lets the sync proceed.
            if (mViewModel.cloudDetail.value?.totalSize == 0) {
                ToastUtils.show(R.string.umsg_restore_point_not_found)
            } else {
                mViewModel.syncData()
            }
        }

        initLastSyncTime()
        observeData()
    }

    /**
     * Joins the nonzero category counts with " / " in fixed order: login, custom, wallet, otpAuth,
     * webDav. For example, login 3, wallet 2 and all others 0 give "3 / 2". If every count is
     * zero, the result is "0".
     */
    private fun formatSummary(detail: CloudDataDetail): String {
        val sizeList = arrayOf(
            detail.loginSize,
            detail.customSize,
            detail.walletSize,
            detail.otpAuthSize,
            detail.webDavSize
        ).filter { it > 0 }
        if (sizeList.isEmpty()) {
            return "0"
        }

        strBuilder.setLength(0)
        sizeList.forEachIndexed { index, size ->
            strBuilder.append(size)
            // A separator is added only between entries, so there is none after the last count.
            if (index < sizeList.size - 1) {
                strBuilder.append(" / ")
            }
        }
        return strBuilder.toString()
    }

    private fun initLastSyncTime() {
        mSyncTextView = findView(R.id.tv_content_last_backup_time)
        // The label shows this stored text until a cloud detail that carries a sync result
        // replaces it.
        val lastSyncTime = AppKVs.getInstance().getString(getString(R.string.key_last_sync_time))
        mSyncTextView.text = lastSyncTime
        // Both loads report back through the localDetail and cloudDetail observers set up in
        // observeData.
        mViewModel.loadLocalDetail()
        mViewModel.loadCloudDetail()
    }

    private fun observeData() {
        mViewModel.loading.observe(this) { loading ->
            if (loading) {
                // The processing dialog is shown with a delay and dismissed as soon as loading
                // turns false.
                showDialogDelayed(R.string.dialog_msg_processing)
            } else {
                dismissDialog()
            }
        }
        mViewModel.error.observe(this) { errorConsumer.accept(it) }
        mViewModel.cloudDetail.observe(this) { detail ->
            mSegmentViewCloud.mSummeryText = formatSummary(detail)
            // Only a detail that carries a syncResult updates the last-sync label and opens the
            // dialog with add, update and delete counts. A plain load only refreshes the cloud
            // summary.
            val syncResult = detail.syncResult
            if (syncResult != null) {
                mSyncTextView.text = detail.lastSyncTime
                val message = String.format(
                    getString(R.string.restore_data_success_detail),
                    syncResult.addCount,
                    syncResult.updateCount,
                    syncResult.deleteCount
                )
                DialogUtils.builder(this)
                        .setTitle(R.string.umsg_sync_success)
                        .setMessage(message)
                        .show()
            }
        }
        mViewModel.localDetail.observe(this) { detail ->
            mSegmentViewLocal.mSummeryText = formatSummary(detail)
        }
        mViewModel.syncSummary.observe(this) { summary ->
            IRefreshReceiver.sendSyncSummary(summary, applicationContext)
            val message = String.format(getString(R.string.restore_data_success_detail),
                    summary.totalAddCount, summary.totalUpdateCount, summary.totalDeleteCount)
            DialogUtils.builder(this)
                    .setTitle(R.string.ask_roll_back_msg)
                    .setMessage(message)
                    .show()
        }
        mViewModel.localSegments.observe(this) {
            mSegmentViewLocal.mDataList = it
        }
        mViewModel.cloudSegments.observe(this) {
            mSegmentViewCloud.mDataList = it
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.at_backup_cloud
    }

    override fun configureWindow() {
        addUiFlags(UiConfig.STATUS_LIGHT_COMPAT)
    }

    override fun createToolbarHelper(): ToolbarHelper {
        return Builder()
                .enableDarkMode()
                .setTransparent(true)
                .setMenu(R.menu.cloud_backup, this::onMenuItemClicked)
                .build()
    }

    private fun onMenuItemClicked(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_refresh) {
            // Reloads the cloud detail with the flag set to true. Other menu items return false,
            // so they are not consumed here.
            mViewModel.loadCloudDetail(true)
            return true
        }
        return false
    }

    /**
     * Created during construction, before initView runs, so the error observer can use it.
     */
    private val errorConsumer = ErrorConsumer3(this)
}
