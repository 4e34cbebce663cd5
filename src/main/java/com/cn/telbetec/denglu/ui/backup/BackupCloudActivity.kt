/*
 * Shows, for five categories of entries, how many are held on the device and how many in the
 * cloud, and lets the user back up, restore or clear the cloud copy. initView binds ten
 * DetailItemView rows in local and cloud pairs, then refreshSummaries fills cloud rows from
 * UserAccountApi and local rows from the AccountSizeHelper singleton. The three buttons share one
 * click listener that starts a backup, a restore, or a clear after confirmation, and each request
 * is registered through addDisposable. cloudData keeps the last cloud detail from refreshSummaries
 * so that restore and clear can stop early when the cloud holds nothing.
 */
package com.cn.telbetec.denglu.ui.backup

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cn.zenlenix.app.BaseActivity2
import com.cn.zenlenix.config.AppKVs
import com.cn.zenlenix.widget.DebouncedClickListener
import com.cn.zenlenix.widget.ToolbarHelper
import com.cn.telbetec.denglu.R
import com.cn.telbetec.denglu.data.net.UserAccountApi
import com.cn.telbetec.denglu.entity.CloudDataDetail
import com.cn.telbetec.denglu.entity.SyncSummary
import com.cn.telbetec.denglu.function.AccountSizeHelper
import com.cn.telbetec.denglu.ui.main.IRefreshReceiver
import com.cn.telbetec.denglu.widget.DetailItemView
import dialog.DialogUtils
import observer.ApiObserver
import rx.ErrorConsumer3
import app.util.DrawableUtils
import app.util.ToastUtils

class BackupCloudActivity : BaseActivity2() {
    /**
     * Local rows; each one pairs with the cloud row below that gets the same title index.
     */
    private lateinit var localLogin: DetailItemView
    private lateinit var localCustom: DetailItemView
    private lateinit var localWallet: DetailItemView
    private lateinit var localOtpAuth: DetailItemView
    private lateinit var localWebDav: DetailItemView
    private lateinit var cloudLogin: DetailItemView
    private lateinit var cloudCustom: DetailItemView
    private lateinit var cloudWallet: DetailItemView
    private lateinit var cloudOtpAuth: DetailItemView
    private lateinit var cloudWebDav: DetailItemView
    /**
     * Set only by refreshSummaries; while null (not loaded yet or the request failed) restore and
     * clear skip their empty check and go straight to the server.
     */
    private var cloudData: CloudDataDetail? = null

    companion object

    /**
     * Filled from the key-value store on refresh and from the server's lastSyncTime after a
     * backup.
     */
    private lateinit var syncTime: TextView
    override fun getLayoutId(): Int {
        return R.layout.activity_backup_cloud
    }

    override fun initView(savedInstanceState: Bundle?) {
        toolbarHelper.setTitle(getString(R.string.title_backup_local))
        syncTime = findViewById(R.id.tv_content_last_backup_time)
        syncTime.isSelected = true
        findViewById<View>(R.id.btn_restore).setOnClickListener(clickListener)
        findViewById<View>(R.id.btn_backup).setOnClickListener(clickListener)
        findViewById<View>(R.id.btn_delete).setOnClickListener(clickListener)
        localLogin = findViewById(R.id.detail_login_local)
        localCustom = findViewById(R.id.detail_custom_local)
        localWallet = findViewById(R.id.detail_wallet_local)
        localOtpAuth = findViewById(R.id.detail_auth_local)
        localWebDav = findViewById(R.id.detail_webdav_local)

        cloudLogin = findViewById(R.id.detail_login_cloud)
        cloudCustom = findViewById(R.id.detail_custom_cloud)
        cloudWallet = findViewById(R.id.detail_wallet_cloud)
        cloudOtpAuth = findViewById(R.id.detail_auth_cloud)
        cloudWebDav = findViewById(R.id.detail_webdav_cloud)

        // Indexes 0 to 4 are read, so the array needs at least five entries; both rows of a pair
        // share one index so local and cloud labels match.
        val titles = resources.getStringArray(R.array.titles_account_type)
        localLogin.setTitle(titles[0])
        cloudLogin.setTitle(titles[0])
        localCustom.setTitle(titles[1])
        cloudCustom.setTitle(titles[1])
        localWallet.setTitle(titles[2])
        cloudWallet.setTitle(titles[2])
        localOtpAuth.setTitle(titles[3])
        cloudOtpAuth.setTitle(titles[3])
        localWebDav.setTitle(titles[4])
        cloudWebDav.setTitle(titles[4])

        val syncSummaryView = findViewById<TextView>(R.id.set_sync_summary_text)
        ContextCompat.getColor(applicationContext, R.color.qmui_config_color_transparent)
        // A rounded background with radius 8 in the dl_stroke colour.
        syncSummaryView.background = DrawableUtils.createRoundedDrawable(8f, ContextCompat.getColor(applicationContext, R.color.dl_stroke))
        // Runs last because it writes to every row and to syncTime, which are lateinit and would
        // throw if read before binding.
        refreshSummaries()
    }

    /**
     * Shows "..." on the cloud rows until the server replies, then starts two independent
     * requests: cloud counts under a loading hint, local counts through AccountSizeHelper with
     * errorCallback; neither waits for the other.
     */
    private fun refreshSummaries() {
        cloudLogin.setSummary("...")
        cloudCustom.setSummary("...")
        cloudOtpAuth.setSummary("...")
        cloudWallet.setSummary("...")
        cloudWebDav.setSummary("...")
        addDisposable(UserAccountApi.getInstance().getCloudDataDetail()
                .subscribeWith(object : ApiObserver<CloudDataDetail>(this, R.string.hint_loading) {
                    override fun onSuccess(detail: CloudDataDetail) {
                        cloudData = detail
                        cloudLogin.setSummary(detail.loginSize.toString())
                        cloudCustom.setSummary(detail.customSize.toString())
                        cloudOtpAuth.setSummary(detail.otpAuthSize.toString())
                        cloudWallet.setSummary(detail.walletSize.toString())
                        cloudWebDav.setSummary(detail.webDavSize.toString())
                    }
                }))
        // Read synchronously, using the string resource's text as the key.
        syncTime.text = AppKVs.getInstance().getString(getString(R.string.key_last_sync_time))
        addDisposable(AccountSizeHelper.getInstance().getAccountSize()
                .subscribe({ commonResult -> updateLocalSummaries(commonResult) }, errorCallback))
    }

    /**
     * One shared ErrorConsumer3 handles failures of the local-count subscription.
     */
    private val errorCallback = ErrorConsumer3()

    /**
     * Copies the helper's counters into the local rows in the order shown: accountCount,
     * cardCount, passwordCount, noteCount and totpCount go to login, custom, wallet, OTP and
     * WebDAV.
     */
    private fun updateLocalSummaries(helper: AccountSizeHelper) {
        localLogin.setSummary(helper.accountCount.toString())
        localCustom.setSummary(helper.cardCount.toString())
        localWallet.setSummary(helper.passwordCount.toString())
        localOtpAuth.setSummary(helper.noteCount.toString())
        localWebDav.setSummary(helper.totpCount.toString())
    }

    /**
     * Shared by the three buttons and dispatched on view id; any other id falls through the when
     * and does nothing.
     */
    private val clickListener = object : DebouncedClickListener() {
        override fun onSingleClick(v: View) {
            when (v.id) {
                R.id.btn_backup -> fetchCloudDetail()
                // Clearing needs confirmation: clearCloudData runs only from the dialog's
                // callback, and the dialog is dismissed after the request is started.
                R.id.btn_delete -> DialogUtils.showConfirm(this@BackupCloudActivity,
                        R.string.hint_clear_cloud) { dialog, _ ->
                    clearCloudData()
                    dialog.dismiss()
                }
                R.id.btn_restore -> restoreFromCloud()

            }
        }
    }

    private fun restoreFromCloud() {
        val tmp = cloudData
        // Example: a cloud detail with totalSize 0 shows hint_no_backup and sends no request.
        if (tmp != null && tmp.totalSize == 0) {
            ToastUtils.show(R.string.hint_no_backup)
            return
        }
        addDisposable(UserAccountApi.getInstance().getSyncSummary()
                .subscribeWith(object : ApiObserver<SyncSummary>(this, R.string.hint_uploading) {
                    override fun onSuccess(restoreSummary: SyncSummary) {
                        // Adds each category's restored totalCount onto the singleton counters,
                        // e.g. accountCount 10 plus loginResult.totalCount 3 gives 13, then
                        // redraws the local rows from those updated counters.
                        AccountSizeHelper.getInstance().accountCount += restoreSummary.loginResult.totalCount
                        AccountSizeHelper.getInstance().cardCount += restoreSummary.customResult.totalCount
                        AccountSizeHelper.getInstance().passwordCount += restoreSummary.walletResult.totalCount
                        AccountSizeHelper.getInstance().noteCount += restoreSummary.otpAuthResult.totalCount
                        AccountSizeHelper.getInstance().totpCount += restoreSummary.webDavResult.totalCount
                        localLogin.setSummary(AccountSizeHelper.getInstance().accountCount.toString())
                        localCustom.setSummary(AccountSizeHelper.getInstance().cardCount.toString())
                        localOtpAuth.setSummary(AccountSizeHelper.getInstance().noteCount.toString())
                        localWallet.setSummary(AccountSizeHelper.getInstance().passwordCount.toString())
                        localWebDav.setSummary(AccountSizeHelper.getInstance().totpCount.toString())

                        // Hands the summary and application context to IRefreshReceiver before the
                        // result dialog is shown.
                        IRefreshReceiver.sendSyncSummary(restoreSummary, applicationContext)
                        // The format string gets added, updated and deleted totals in that order.
                        DialogUtils.builder(this@BackupCloudActivity)
                                .setTitle(R.string.hint_restore_success)
                                .setMessage(String.format(getString(R.string.restore_data_success_detail),
                                        restoreSummary.totalAddCount,
                                        restoreSummary.totalUpdateCount,
                                        restoreSummary.totalDeleteCount))
                                .show()
                    }

                }))
    }

    /**
     * Same empty-cloud guard as restore; the request is syncAccounts and success carries no
     * payload.
     */
    private fun clearCloudData() {
        val tmp = cloudData
        if (tmp != null && tmp.totalSize == 0) {
            ToastUtils.show(R.string.hint_no_backup)
            return
        }
        addDisposable(UserAccountApi.getInstance()
                .syncAccounts()
                .subscribeWith(object : ApiObserver<Void>(this) {
                    // The cloud summaries are zeroed and the success toast shown once the server
                    // confirms the clear; the reply carries no data.
                    override fun onSuccessNoData() {
                        cloudLogin.setSummary("0")
                        cloudCustom.setSummary("0")
                        cloudOtpAuth.setSummary("0")
                        cloudWallet.setSummary("0")
                        cloudWebDav.setSummary("0")
                        ToastUtils.show(R.string.submit_suc)
                    }
                }))
    }

    /**
     * Starts a backup under a processing hint; the returned detail refreshes the cloud rows, opens
     * a dialog with the added, updated and deleted counts of syncResult, and sets syncTime from
     * the server's lastSyncTime.
     */
    private fun fetchCloudDetail() {
        addDisposable(UserAccountApi.getInstance()
                .backupData()
                .subscribeWith(object : ApiObserver<CloudDataDetail>(this, R.string.hint_processing) {
                    override fun onSuccess(info: CloudDataDetail) {
                        cloudLogin.setSummary(info.loginSize.toString())
                        cloudCustom.setSummary(info.customSize.toString())
                        cloudOtpAuth.setSummary(info.otpAuthSize.toString())
                        cloudWallet.setSummary(info.walletSize.toString())
                        cloudWebDav.setSummary(info.webDavSize.toString())

                        val syncResult = info.syncResult
                        DialogUtils.builder(this@BackupCloudActivity)
                                .setTitle(R.string.hint_sync_summary)
                                .setMessage(String.format(getString(R.string.restore_data_success_detail),
                                        syncResult.addCount, syncResult.updateCount, syncResult.deleteCount))
                                .show()
                        syncTime.text = info.lastSyncTime
                    }

                }))
    }

    override fun configureWindow() {
        // Requests the status-light compatibility UI flag for this window.
        addUiFlags(UiConfig.STATUS_LIGHT_COMPAT)
    }

    /**
     * Toolbar with a back button, not flattened, with the backup-setting menu routed to
     * onMenuItemClick.
     */
    override fun createToolbarHelper(): ToolbarHelper {
        return ToolbarHelper.Builder()
                .setShowBack(true)
                .setFlatten(false)
                .setMenu(R.menu.activity_backup_setting, { this.onMenuItemClick(it) })
                .build()

    }

    /**
     * Returns true only for menu_add, which reloads both local and cloud counts; other items
     * return false.
     */
    private fun onMenuItemClick(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_add -> {
                refreshSummaries()
                true
            }
            else -> false
        }
    }
}
