/*
 * Hosts the main screen: a bottom navigation bar that switches among four tab fragments, plus a
 * ScanAgentFragment with no container view that serves the scan button and incoming pushes.
 * initView gets the view models, wires the navigation listeners and lifecycle-bound receivers,
 * then restores or creates the tabs, and finally posts delayed startup tasks: the guide tip, the
 * invite check, the rating prompt, asset version checks and the upgrade check. The tab state is
 * the fragments array and currentIndex. selectTab is the only method that changes currentIndex,
 * and the index is saved so that after recreation the same tab is shown again. Account change
 * callbacks are forwarded to tab fragments found by tag or through AccountsFragment2.
 */
package com.cn.telbetec.denglu.ui.main

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.cn.zenlenix.app.BaseActivity2
import com.cn.zenlenix.config.AppKVs
import com.cn.telbetec.denglu.R
import com.cn.telbetec.denglu.app.AppDengLu1
import com.cn.telbetec.denglu.data.net.UserAccountApi
import com.cn.telbetec.denglu.entity.InviteActivityInfo
import com.cn.telbetec.denglu.entity.ScanDetail
import com.cn.telbetec.denglu.entity.UPushContent
import com.cn.telbetec.denglu.function.assetloader.LoginTemplateLoader
import com.cn.telbetec.denglu.function.assetloader.MemberOrderLoader
import com.cn.telbetec.denglu.ui.global.ScreenOffReceiver
import com.cn.telbetec.denglu.ui.invite.InviteDialogAT
import com.cn.telbetec.denglu.ui.main.accounts.LoginAccountFragment
import com.cn.telbetec.denglu.ui.main.discovery.SecurityAnalysisVM
import com.cn.telbetec.denglu.ui.main.discovery.SecurityAnalyzer
import com.cn.telbetec.denglu.ui.main.fragment.AccountsFragment2
import com.cn.telbetec.denglu.ui.main.fragment.DiscoveryFragment
import com.cn.telbetec.denglu.ui.main.fragment.MeFragment
import com.cn.telbetec.denglu.ui.main.fragment.OtpAuthFragment
import com.cn.telbetec.denglu.ui.scan.ScanAgentFragment
import com.cn.telbetec.denglu.ui.umeng.PushReceiver
import com.google.android.material.bottomnavigation.BottomNavigationView
import rx.ErrorConsumer3
import dialog.DialogUtils
import helper.PermissionCallback
import helper.ViewUtils
import ui.EditTextUtil
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.yanzhenjie.permission.AndPermission
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import app.backup.UpgradeHelper
import app.util.AppContextHolder
import app.util.ColorUtil
import app.util.DensityUtils
import app.util.LogUtils
import java.util.Locale

class MainActivity : BaseActivity2(), BottomNavigationView.OnNavigationItemSelectedListener,
    BottomNavigationView.OnNavigationItemReselectedListener, AccountListListener,
    AppDengLu1.LocaleListener, PushReceiver.PushCallback {

    /**
     * Bound to the main looper, so every delayed startup task runs on the UI thread and can touch
     * views and fragments.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    private lateinit var mMainVM: PluginViewModel
    private lateinit var mAnalysisVM: SecurityAnalysisVM
    /**
     * Slot i holds the fragment tagged fragmentTags[i], in the order accounts, discovery,
     * authenticator, me; a slot stays null until its tab is first selected or is found again after
     * recreation.
     */
    private val fragments = arrayOfNulls<Fragment>(4)
    /**
     * -1 means no tab is shown yet, so the first selectTab call neither returns early nor hides
     * anything.
     */
    private var currentIndex: Int = -1

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun configureWindow() {
        removeUiFlags(UiConfig.SLIDE_BACK)
        addUiFlags(UiConfig.ORIENTATION_PORTRAIT, UiConfig.WHITE_NAVIGATION)
    }

    override fun initView(state: Bundle?) {
        // Removed again in onDestroy, so a destroyed activity stays out of the locale listener
        // list.
        AppDengLu1.getApp(this).addLocaleListener(this)
        // init view model
        mMainVM = ViewModelProvider(this)[PluginViewModel::class.java]
        mAnalysisVM = ViewModelProvider(this)[SecurityAnalysisVM::class.java]
        // init navigation bar
        (findView<View>(R.id.main_nav_view) as BottomNavigationView).let {
            it.setOnNavigationItemSelectedListener(this)
            it.setOnNavigationItemReselectedListener(this)
        }
        val ivScanLocal = findView<AppCompatImageView>(R.id.iv_scan)
        val bg = GradientDrawable()
        bg.shape = GradientDrawable.RECTANGLE
        bg.cornerRadius = DensityUtils.dp2px(applicationContext, 5f).toFloat()
        val scanColor = ContextCompat.getColor(applicationContext, R.color.colorPrimary)
        // Rounded 5dp background tinted from the primary colour and the same colour at alpha 95
        // out of 255.
        ivScanLocal.background = EditTextUtil.tint(
            bg,
            ColorUtil.pressedColors(scanColor, ColorUtils.setAlphaComponent(scanColor, 95))
        )
        // The insets are returned unchanged so children still receive them; only the top system
        // window inset is handed to mMainVM, on every dispatch.
        ViewCompat.setOnApplyWindowInsetsListener(findView<View>(R.id.frame_layout)) { _, insets ->
            mMainVM.setPendingCount(insets.systemWindowInsetTop)
            insets
        }
        // Runs before scheduleRunnable because showGuideTip, posted there, reads fragments[0].
        setupFragment(state)
        lifecycle.addObserver(PushReceiver(this, this))
        lifecycle.addObserver(ScreenOffReceiver(this))
        ivScanLocal.setOnClickListener {
            // First access to the lazy scanAgentFragment creates and attaches it.
            scanAgentFragment.startScan(true, null)
        }
        lifecycle.addObserver(IRefreshReceiver(applicationContext, this))
        // Must come after mMainVM is assigned, since it reads startupDone and the pending push.
        scheduleRunnable()
        val context = applicationContext
        AppDengLu1.createShortcuts(context)
        addDisposable(
            Schedulers.computation().createWorker().schedule {
                SecurityAnalyzer.warmUp()
            })
    }

    private fun setupFragment(state: Bundle?) {
        // A non-null state means the activity was recreated and the FragmentManager has restored
        // the tab fragments, so the array is refilled by tag instead of adding duplicates.
        if (state != null) {
            // recover
            val savedIndex = state.getInt("currentIndex")
            for (i in fragments.indices) {
                fragments[i] = supportFragmentManager.findFragmentByTag(
                    fragmentTags[i]
                )
                // pre hide
                fragments[i]?.let {
                    // Every restored tab is hidden first, because currentIndex is still -1 and
                    // selectTab would hide nothing; for example, a saved index of 2 hides all four
                    // tabs and then shows only "AuthCode".
                    supportFragmentManager.beginTransaction()
                        .hide(it)
                        .commit()
                }
            }
            selectTab(savedIndex)
        } else {
            // init
            selectTab(0)
        }
    }

    private fun selectTab(index: Int) {
        // Selecting the tab already shown does nothing; a repeat tap is handled in
        // onNavigationItemReselected.
        if (currentIndex == index) {
            return
        }
        val transaction = supportFragmentManager.beginTransaction()
        // Custom animations are applied only when ViewUtils.isKLPlus() is true.
        if (ViewUtils.isKLPlus()) {
            transaction.setCustomAnimations(
                R.anim.fragment_open_enter,
                R.anim.fragment_open_exit
            )
        }
        val oldIndex = currentIndex
        if (oldIndex >= 0) {
            // hide
            fragments[oldIndex]?.let {
                transaction.hide(it)
            }
        }
        // Updated before the commit, which is asynchronous, so the fragment may attach after this
        // returns.
        currentIndex = index
        // show or add
        val fragment = fragments[index]
        if (fragment == null) {
            // create
            fragments[index] = when (index) {
                0 -> AccountsFragment2()
                1 -> DiscoveryFragment()
                2 -> OtpAuthFragment()
                3 -> MeFragment()
                else -> fragments[index]
            }
            // add
            transaction.add(
                R.id.frame_layout,
                fragments[index]!!,
                fragmentTags[index]
            )
        } else {
            // show
            transaction.show(fragment)
        }
        transaction.commit()
    }

    private fun checkInviteActivity() {
        // The filter drops info whose serial equals the stored invite serial, so an already seen
        // invitation emits nothing; the fetch runs on io and the result arrives on the main thread
        // for the dialog.
        val fetchInviteInfoOb = UserAccountApi.getInstance()
            .fetchInviteActivityInfo()
            .filter { info: InviteActivityInfo ->
                AppKVs.getGeneralKVs().getInviteSerial() != info.serial
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        addDisposable(
            fetchInviteInfoOb.subscribe(
                { info: InviteActivityInfo ->
                    if (!info.isEmpty) {
                        // Launched only for non-empty info; errors go to ErrorConsumer3(false).
                        InviteDialogAT.launch(
                            this,
                            info
                        )
                    }
                },
                ErrorConsumer3(false)
            )
        )
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // An "exitApp" extra ends the whole process: the activity finishes, then the VM exits and
        // the process is killed.
        if (intent.getBooleanExtra("exitApp", false)) {
            finish()
            System.exit(0)
            android.os.Process.killProcess(android.os.Process.myPid())
        }
    }

    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        // Returning false for an unknown id tells the bar not to mark that item selected.
        return when (menuItem.itemId) {
            R.id.navigation_accounts -> {
                selectTab(0)
                true
            }
            R.id.navigation_discovery -> {
                selectTab(1)
                true
            }
            R.id.navigation_authenticator -> {
                selectTab(2)
                true
            }
            R.id.navigation_me -> {
                selectTab(3)
                true
            }
            else -> false
        }
    }

    override fun onNavigationItemReselected(menuItem: MenuItem) {
        // A repeat tap on the current tab scrolls it to the top; a null slot does nothing, but a
        // non-null fragment must implement ScrollToTop because the cast is not a safe cast.
        val fragment = when (menuItem.itemId) {
            R.id.navigation_accounts -> {
                fragments[0]
            }
            R.id.navigation_discovery -> {
                fragments[1]
            }
            R.id.navigation_authenticator -> {
                fragments[2]
            }
            R.id.navigation_me -> {
                fragments[3]
            }
            else -> {
                return
            }
        }; (fragment as ScrollToTop?)?.scrollToTop()
    }

    @SuppressLint("WrongConstant")
    private fun requestNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU), so older
        // versions return without asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return
        }
        AndPermission.with(this)
            .runtime()
            .permission(Manifest.permission.POST_NOTIFICATIONS)
            .onDenied(PermissionCallback.Listener())
            .start()
    }

    private fun scheduleRunnable() {
        // The guide tip fires at 600 ms, the invite check at 3000 ms and the rating prompt at 4000
        // ms; these are posted again on every recreate, unlike the startup block below, which runs
        // once per view model.
        handler.postDelayed(
            { showGuideTip() },
            600L
        )
        handler.postDelayed(
            { showGradeTip() },
            4000L
        )
        handler.postDelayed(
            { checkInviteActivity() },
            3000L
        )
        if (!mMainVM.startupDone) {
            // 启动阶段
            onPluginPush(mMainVM.takePendingPush())
            handler.postDelayed({
                addDisposable(MemberOrderLoader.instance.checkVersion())
                addDisposable(LoginTemplateLoader.instance.checkVersion())
            }, 1000)
            handler.postDelayed({
                // At 7000 ms startup ends, and the upgrade check runs only if mMainVM.initialized
                // is still true; showGuideTip and showGradeTip clear it, so an upgrade prompt is
                // not stacked on top of their dialogs.
                mMainVM.startupDone = true
                if (mMainVM.initialized) {
                    addDisposable(UpgradeHelper.checkUpgrade(applicationContext, false))
                }
            }, 7000)
        }
    }

    override fun onStart() {
        super.onStart()
        // Paired with onDestroy, which sets the flag back to true.
        AppKVs.getGeneralKVs().setActivityDestroyed(false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back under the same key in setupFragment.
        outState.putInt("currentIndex", currentIndex)
        AppKVs.getGeneralKVs().setActivityState(2)
        LogUtils.logWithTag("MainActivity", "onSaveInstanceState")
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils.logWithTag("MainActivity", "MainActivity#onDestroy")
        AppKVs.getGeneralKVs().setActivityState(1)
        AppKVs.getGeneralKVs().setActivityDestroyed(true)
        AppDengLu1.getApp(this).removeLocaleListener(this)
        handler.removeMessages(0)
    }

    override fun onPluginPush(content: UPushContent?) {
        LogUtils.logWithTag("UPushManager", "MainActivity->onPluginPush")
        if (content == null) {
            return
        }
        // "extension_logout" only switches the plugin state off; no scan detail is loaded.
        if (content.getStatus() == "extension_logout") {
            mMainVM.setPluginState(false)
            return
        }
        fun showScanDetail(scanDetail: ScanDetail?) {
            // scanDetail must be non-null here because of the !! assertion.
            scanAgentFragment.showScanDetail(scanDetail!!)
        }
        val scanDetailOb = mMainVM.loadScanDetail(content)
        addDisposable(
            scanDetailOb.subscribe(
                ::showScanDetail,
                ErrorConsumer3()
            )
        )
    }

    private fun showGuideTip() {
        val appKVs = AppKVs.getGeneralKVs()
        // Returns once the stored guide flag is set, so the guide shows at most until that flag is
        // written.
        if (appKVs.isGuideShown()) {
            return
        }
        // If the accounts tab does not exist yet, nothing is shown and initialized is left
        // unchanged.
        val fragment = fragments[0] ?: return
        // 首页显示导航页
        mMainVM.initialized = false
        var view: MaterialTapTargetPrompt.PromptStateChangeListener? = null
        // An AccountsFragment2 supplies its login account view as the listener, a
        // LoginAccountFragment is the listener itself, and any other fragment leaves view null, so
        // no prompt appears.
        when (fragment) {
            is AccountsFragment2 -> view = fragment.getLoginAccountView()
            is LoginAccountFragment -> view = fragment
        }

        if (view != null) {
            // The prompt points at the scan button and captures touches outside it.
            MaterialTapTargetPrompt.Builder(this)
                .setCaptureTouchEventOutsidePrompt(true)
                .setPrimaryText(R.string.tm_login)
                .setBackgroundColour(ContextCompat.getColor(this, R.color.colorPrimary))
                .setSecondaryText(R.string.tm_login_desc)
                .setAnimationInterpolator(FastOutSlowInInterpolator())
                .setIcon(R.drawable.ic_baseline_photo_camera_24)
                .setIconDrawableTintList(
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            applicationContext,
                            R.color.colorPrimary
                        )
                    )
                )
                .setTarget(R.id.iv_scan)
                .setPromptStateChangeListener(view)
                .show()
        }
    }

    private fun showGradeTip() {
        LogUtils.logWithTag("MainActivity", "showGradeTip")
        LogUtils.logWithTag("MainActivity", "AppKVs.getGeneralKVs().getGradeTimeStamp() = ${AppKVs.getGeneralKVs().getGradeTimeStamp()}")
        // Milliseconds since the last stored rating timestamp; the threshold is 3*24*60*60*1000 =
        // 259,200,000 ms, so a timestamp two days old gives 172,800,000 and no dialog.
        val interval: Long = System.currentTimeMillis() - AppKVs.getGeneralKVs().getGradeTimeStamp()
        LogUtils.logWithTag("MainActivity", "interval = $interval")
        val isDisable: Boolean = AppKVs.getGeneralKVs().isGradeDisabled()
        LogUtils.logWithTag("MainActivity", "isDisable = $isDisable")
        // at least three days since the last prompt
        if (!isDisable && interval >= 3 * 24 * 60 * 60 * 1000L) {
            LogUtils.logWithTag("MainActivity", "do showGradeTip")
            // Clearing this skips the upgrade check posted for 7 s.
            mMainVM.initialized = false
            DialogUtils.builder(this)
                .setTitle(R.string.how_to_go)
                .setCancelable(false)
                .setView(
                    LayoutInflater.from(this)
                        .inflate(R.layout.dlg_five_stars, null, false)
                )
                .setNegativeButton(android.R.string.cancel) { _, _ ->
                    AppKVs.getGeneralKVs().setGradeTimeStamp(System.currentTimeMillis())
                }
                .setPositiveButton(R.string.go_now) { _, _ ->
                    AppContextHolder.openAppMarket(this, this.packageName)
                    // Both going to the market and "never prompt" disable the dialog for good.
                    AppKVs.getGeneralKVs().setGradeDisabled(true)
                }
                .setNeutralButton(R.string.never_prompt) { _, _ ->
                    AppKVs.getGeneralKVs().setGradeDisabled(true)
                }
                .show()
        }
    }

    override fun onAccountTypeAdded(id: Int) {
        // Every resolved listener gets onNetworkError; null entries from getAccountListeners are
        // skipped by the safe call.
        getAccountListeners(id).forEach {
            it?.onNetworkError()
        }
    }

    override fun onAccountTypeCleared(id: Int) {
        getAccountListeners(id).forEach {
            it?.onRefreshRequested()
        }
    }

    override fun onAccountDeleted(id: Int, index: Int) {
        getAccountListeners(id).forEach {
            it?.onAuthError(index)
        }
    }

    /**
     * Routes an account type id to listeners: -1 goes to the "AuthCode" fragment; 0 goes to
     * account page 0 of AccountsFragment2 plus the "Dashboard" fragment; any other id goes to that
     * account page only. Missing fragments, or fragments that do not implement
     * AccountSyncCallback, become null entries; for example, id 5 with no accounts tab yields
     * [null].
     */
    private fun getAccountListeners(id: Int): List<AccountSyncCallback?> {
        return when (id) {
            -1 -> {
                listOf(
                    supportFragmentManager
                        .findFragmentByTag(fragmentTags[2]) as? AccountSyncCallback
                )
            }
            0 -> {
                listOf(
                    fragments[0]?.let {
                        return@let if (it is AccountsFragment2) {
                            it.getAccountPage(id)
                        } else null
                    },
                    supportFragmentManager
                        .findFragmentByTag(fragmentTags[1]) as? AccountSyncCallback
                )
            }
            else -> {
                listOf(
                    fragments[0]?.let {
                        return@let if (it is AccountsFragment2) {
                            it.getAccountPage(id)
                        } else null
                    }
                )
            }
        }
    }

    override fun onLocaleChanged(locale: Locale) {
        // Started before recreate; the view model outlives the new instance, so the refresh keeps
        // running.
        mAnalysisVM.refreshInBackground()
        recreate()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 34 is handled: result 33 turns the plugin state on and then asks for
        // notification permission, result 35 turns it off, and any other result is ignored.
        if (requestCode == 34) {
            when (resultCode) {
                33 -> {
                    mMainVM.setPluginState(true)
                    requestNotificationPermission()
                }
                35 -> {
                    mMainVM.setPluginState(false)
                }
            }
        }
    }

    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        // With no enabled back callbacks the app is sent home instead of finishing this activity.
        if (onBackPressedDispatcher.hasEnabledCallbacks()) {
            super.onBackPressed()
        } else {
            AppContextHolder.backToHome(this)
        }
    }

    /**
     * After recreation the instance restored by the FragmentManager is reused, so no duplicate is
     * added. Otherwise the fragment is added without a container, and commitNow attaches it at
     * once so startScan or showScanDetail can be called immediately.
     */
    val scanAgentFragment: ScanAgentFragment by lazy {
        val tag = "ScanAgentFragment"
        val scanAgentFragment = supportFragmentManager.findFragmentByTag(tag)
        if (scanAgentFragment != null) {
            scanAgentFragment as ScanAgentFragment
        } else {
            ScanAgentFragment().also {
                supportFragmentManager.beginTransaction()
                    .add(it, tag)
                    .commitNow()
            }
        }
    }

    companion object {
        /**
         * Order matches the fragments array indices; the FragmentManager keeps these tags across
         * recreation, which makes the lookups in setupFragment and getAccountListeners work.
         */
        private val fragmentTags = arrayOf("Accounts", "Dashboard", "AuthCode", "Person")
    }
}
