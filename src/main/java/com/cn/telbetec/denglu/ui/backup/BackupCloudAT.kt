/*
 * Shows, side by side, how many items of five account categories exist locally and in the cloud,
 * and lets the user run three cloud operations from buttons plus a toolbar refresh. initView binds
 * every view and then calls loadData, which fills both columns: cloud counts from a network
 * request and local counts from AccountSizeHelper. Each button path sends one UserAccountApi
 * request and, on success, rewrites the matching column and shows a toast or a result dialog. The
 * cloudDetail field carries the last cloud response between calls, and the clear and restore paths
 * check it before sending anything.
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

import app.util.DrawableUtils
import app.util.ToastUtils

import observer.ApiObserver
import rx.ErrorConsumer3

/**
 * @deprecated 使用 BackupCloudAT2
 */
@Deprecated(
    "",
    ReplaceWith("BackupCloudAT2")
)
/**
 * Every Rx subscription is passed to addDisposable, so its lifetime is handled by BaseActivity2
 * rather than by this class.
 */
class BackupCloudAT : BaseActivity2() {

    /**
     * Filled from the stored AppKVs value in loadData, and from the server response after
     * loadCloudSummary succeeds.
     */
    private lateinit var syncTime: TextView
    private lateinit var localLogin: DetailItemView
    private lateinit var localCustom: DetailItemView
    private lateinit var localOtpAuth: DetailItemView
    private lateinit var localWebDav: DetailItemView
    private lateinit var localWallet: DetailItemView

    private lateinit var cloudLogin: DetailItemView
    private lateinit var cloudCustom: DetailItemView
    private lateinit var cloudOtpAuth: DetailItemView
    private lateinit var cloudWebDav: DetailItemView
    private lateinit var cloudWallet: DetailItemView

    /**
     * Debounced, so a quick double tap starts a request only once; the clean-up button asks for
     * confirmation first, and only the confirm callback clears the cloud and dismisses the dialog.
     */
    private val clickListener: DebouncedClickListener = object : DebouncedClickListener() {
        override fun onSingleClick(v: View) {
            when (v.id) {
                R.id.backup_update_btn -> {
                    restoreFromCloud()
                }
                R.id.backup_download_btn -> {
                    loadCloudSummary()
                }
                R.id.backup_clean_up_btn -> {
                    DialogUtils.showConfirm(
                        this@BackupCloudAT,
                        R.string.confirm_clear_account_from_cloud
                    ) { dialog, _ ->
                        clearCloudData()
                        dialog.dismiss()
                    }
                }
            }
        }
    }

    /**
     * 加载数据
     */
    private fun loadData() {
        // The cloud column shows "..." while the request runs; the values are replaced only in
        // onSuccess, so the placeholder stays if the request never succeeds.
        cloudLogin.setSummary("...")
        cloudCustom.setSummary("...")
        cloudOtpAuth.setSummary("...")
        cloudWallet.setSummary("...")
        cloudWebDav.setSummary("...")
        addDisposable(UserAccountApi.getInstance().cloudDataDetail
            .subscribeWith(object : ApiObserver<CloudDataDetail>(this, R.string.loading) {
                override fun onSuccess(data: CloudDataDetail) {
                    // Stored so that clearCloudData and restoreFromCloud can skip the request when
                    // the cloud is known to be empty.
                    cloudDetail = data
                    cloudLogin.setSummary(data.loginSize.toString())
                    cloudCustom.setSummary(data.customSize.toString())
                    cloudOtpAuth.setSummary(data.otpAuthSize.toString())
                    cloudWallet.setSummary(data.walletSize.toString())
                    cloudWebDav.setSummary(data.webDavSize.toString())
                }
            }))
        // The last sync time comes from the key-value store here; loadCloudSummary shows the
        // server's value but does not write it to the store.
        val lastSyncTime = AppKVs.getInstance().getString(
            getString(R.string.key_last_sync_time)
        )
        syncTime.text = lastSyncTime

        // Local counts load in parallel with the cloud request, and the two results may arrive in
        // either order; errors go to the shared disposables consumer instead of an inline handler.
        addDisposable(AccountSizeHelper.getInstance()
            .getAccountSize()
            .subscribe({ helper: AccountSizeHelper ->
                localLogin.setSummary(helper.accountCount.toString())
                localCustom.setSummary(helper.cardCount.toString())
                localWallet.setSummary(helper.passwordCount.toString())
                localOtpAuth.setSummary(helper.noteCount.toString())
                localWebDav.setSummary(helper.totpCount.toString())
            }, disposables))

    }

    /**
     * 清除云端数据
     */
    private fun clearCloudData() {
        // A safe-call compared with 0 is false when cloudDetail is null, so before any cloud
        // response arrives the request is still sent; only a known totalSize of 0 shows the toast
        // and stops.
        if (cloudDetail?.totalSize == 0) {
            ToastUtils.show(R.string.no_account_cloud)
            return
        }
        addDisposable(UserAccountApi.getInstance()
            .syncAccounts()
            .subscribeWith(object : ApiObserver<Void?>(this) {
                override fun onSuccessNoData() {
                    super.onSuccessNoData()
                    // After a successful clear, every cloud count is set to "0" locally without
                    // fetching the detail again, and cloudDetail keeps its old totals.
                    cloudLogin.setSummary("0")
                    cloudCustom.setSummary("0")
                    cloudOtpAuth.setSummary("0")
                    cloudWallet.setSummary("0")
                    cloudWebDav.setSummary("0")
                    ToastUtils.show(R.string.clear_success)
                }
            }))
    }

    /**
     * 与云端同步，刷新云端数量并显示同步结果
     */
    private fun loadCloudSummary() {
        addDisposable(UserAccountApi.getInstance()
            .backupData()
            .subscribeWith(object : ApiObserver<CloudDataDetail>(this, R.string.backing_up) {
                override fun onSuccess(data: CloudDataDetail) {
                    // Updates cloudDetail too, so a later clear or restore checks the new totals.
                    cloudDetail = data
                    cloudLogin.setSummary(data.loginSize.toString())
                    cloudCustom.setSummary(data.customSize.toString())
                    cloudOtpAuth.setSummary(data.otpAuthSize.toString())
                    cloudWallet.setSummary(data.walletSize.toString())
                    cloudWebDav.setSummary(data.webDavSize.toString())
                    // The dialog message receives the add, update and delete counts in that order;
                    // for example 3, 1 and 0 fill the three placeholders of
                    // restore_data_success_detail in that order.
                    val summary = data.syncResult
                    DialogUtils.builder(this@BackupCloudAT)
                        .setTitle(R.string.sync_complete)
                        .setMessage(String.format(getString(R.string.restore_data_success_detail), summary.addCount, summary.updateCount, summary.deleteCount))
                        .show()
                    syncTime.text = data.lastSyncTime
                }
            }))
    }

    /**
     * 从云端进行恢复
     */
    private fun restoreFromCloud() {
        // Uses the same rule as clearCloudData: a null cloudDetail lets the request go ahead, and
        // a totalSize of 0 stops it with a toast.
        if (cloudDetail?.totalSize == 0) {
            ToastUtils.show(R.string.no_account_cloud)
            return
        }
        addDisposable(UserAccountApi.getInstance()
            .syncSummary
            .subscribeWith(object : ApiObserver<SyncSummary>(this, R.string.waiting_for_sync_complete) {
                override fun onSuccess(data: SyncSummary) {
                    // The local column is refreshed by reading the AccountSizeHelper singleton's
                    // current counts directly, not by calling getAccountSize again, so it shows
                    // whatever values the singleton holds right now.
                    localLogin.setSummary(
                        AccountSizeHelper.getInstance()
                            .accountCount.toString()
                    )
                    localCustom.setSummary(
                        AccountSizeHelper.getInstance()
                            .cardCount.toString()
                    )
                    localOtpAuth.setSummary(
                        AccountSizeHelper.getInstance()
                            .noteCount.toString()
                    )
                    localWallet.setSummary(
                        AccountSizeHelper.getInstance()
                            .passwordCount.toString()
                    )
                    localWebDav.setSummary(
                        AccountSizeHelper.getInstance()
                            .totpCount.toString()
                    )
                    // The summary is passed on with the application context, so other screens can
                    // react to the restore while this activity shows its own dialog.
                    IRefreshReceiver.sendSyncSummary(data, applicationContext)
                    DialogUtils.builder(this@BackupCloudAT)
                        .setTitle(R.string.restore_complete)
                        .setMessage(String.format(getString(R.string.restore_data_success_detail), data.totalAddCount, data.totalUpdateCount, data.totalDeleteCount))
                        .show()
                }
            }))
    }

    override fun createToolbarHelper(): ToolbarHelper {
        return ToolbarHelper.Builder()
            .enableDarkMode()
            .setTransparent(true)
            .setMenu(R.menu.menu_refresh_at) { item: MenuItem -> onMenuItemClick(item) }
            .build()
    }

    /**
     * Returns true only for the refresh item, marking it handled; any other item returns false and
     * is left to other handlers.
     */
    private fun onMenuItemClick(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_refresh) {
            loadData()
            return true
        }
        return false
    }

    override fun configureWindow() {
        addUiFlags(UiConfig.STATUS_LIGHT_COMPAT)
    }

    override fun getLayoutId(): Int {
        return R.layout.ac_backup_cloud;
    }

    override fun initView(savedInstanceState: Bundle?) {

        toolbarHelper.setTitle(getString(R.string.sync_title))

        // Selected state is what lets a TextView marquee scroll, in case the layout sets that
        // ellipsize mode for a long sync time.
        syncTime = findViewById(R.id.tv_content_last_backup_time) as TextView
        syncTime.isSelected = true
        findViewById<View>(R.id.backup_update_btn)
            .setOnClickListener(clickListener)
        findViewById<View>(R.id.backup_download_btn)
            .setOnClickListener(clickListener)
        findViewById<View>(R.id.backup_clean_up_btn)
            .setOnClickListener(clickListener)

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

        // The string array must hold at least five entries; indexes 0 to 4 give the same title to
        // each local view and its cloud counterpart.
        val labels = resources.getStringArray(R.array.titles_account_type)
        localLogin.setTitle(labels[0])
        cloudLogin.setTitle(labels[0])
        localCustom.setTitle(labels[1])
        cloudCustom.setTitle(labels[1])
        localWallet.setTitle(labels[2])
        cloudWallet.setTitle(labels[2])
        localOtpAuth.setTitle(labels[3])
        cloudOtpAuth.setTitle(labels[3])
        localWebDav.setTitle(labels[4])
        cloudWebDav.setTitle(labels[4])

        val btnRoot =
            findViewById<TextView>(R.id.backup_cloud_card_update_button)
        // The second assignment overwrites the first, so the rounded 8f background uses the
        // g_eea613 color.
        var wBtn = ContextCompat.getColor(applicationContext, R.color.g_eb4235)
        wBtn = ContextCompat.getColor(applicationContext, R.color.g_eea613)
        btnRoot.background = DrawableUtils.createRoundedDrawable(
            8f, wBtn
        )

        // Must run last, because loadData touches every lateinit view, and reading one before it
        // is assigned throws UninitializedPropertyAccessException.
        loadData()
    }

    /**
     * Stays null until the first successful response from loadData or loadCloudSummary.
     */
    private var cloudDetail: CloudDataDetail? = null
    /**
     * Used as the error handler for the local-count subscription in loadData.
     */
    private val disposables = ErrorConsumer3()

    companion object
}
