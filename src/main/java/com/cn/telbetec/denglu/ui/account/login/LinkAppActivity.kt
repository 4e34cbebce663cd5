/*
 * Lets the user choose which installed apps are linked to a login account and returns that choice
 * to the calling activity. LinkAppVM holds the chosen-app list, filter flags, link key and the
 * loading, app-list and count LiveData. initView wires the views to it, seeds the chosen list from
 * the intent and starts the first load. Taps in the searchable app list add chips to a horizontal
 * strip. Confirming returns RESULT_OK with the list; unlinking returns code 274. Both write to the
 * login account DAO only when a non-empty account key was passed in.
 */
package com.cn.telbetec.denglu.ui.account.login

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.RectF
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import adapter.AppInfoAdapter
import adapter.LinkAppChipAdapter
import app.database2.DataCenter
import app.util.LogUtils
import app.util.ToastUtils
import com.cn.zenlenix.app.BaseActivity2
import com.cn.zenlenix.utils.SystemUiUtils
import com.cn.zenlenix.widget.BaseRecyclerView
import com.cn.zenlenix.widget.TitleBar
import com.cn.zenlenix.widget.ToolbarHelper
import com.cn.telbetec.denglu.R
import com.cn.telbetec.denglu.entity.LoginLinkApp
import com.cn.telbetec.denglu.widget.ClearEditText
import com.cn.telbetec.denglu.widget.SimpleTextWatcher
import dialog.DialogUtils
import androidx.appcompat.view.ContextThemeWrapper
import java.util.Locale

class LinkAppActivity : BaseActivity2() {
    /**
     * Reusable buffer for getLocationOnScreen, so no array is allocated on each touch event.
     */
    private val screenLocation = IntArray(2)
    /**
     * Screen bounds of the chip strip, filled lazily on the first touch and kept from then on.
     */
    private val linkBounds = RectF()

    private lateinit var viewModel: LinkAppVM
    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var searchText: ClearEditText

    // app列表
    private lateinit var appRecyclerView: BaseRecyclerView
    private lateinit var appListAdapter: AppInfoAdapter

    // 已关联app
    private lateinit var linkRecyclerView: RecyclerView

    override fun createToolbarHelper(): ToolbarHelper {
        return ToolbarHelper.Builder()
                .setStatusBarApplied(true)
                .build()
    }

    override fun configureWindow() {
        addUiFlags(UiConfig.AUTO_RESIZE, UiConfig.WHITE_NAVIGATION, UiConfig.STATUS_LIGHT_COMPAT)
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null) {

            // A new RectF is all zeros and so empty. If the strip still has zero width or height
            // when measured, the bounds stay empty and are measured again on the next event.
            if (linkBounds.isEmpty) {
                linkRecyclerView.getLocationOnScreen(screenLocation)
                linkBounds.left = screenLocation[0].toFloat()
                linkBounds.top = screenLocation[1].toFloat()
                linkBounds.right = screenLocation[0] + linkRecyclerView.width.toFloat()
                linkBounds.bottom = screenLocation[1] + linkRecyclerView.height.toFloat()
            }
            // 已关联列表还能向左滚动时加锁
            if (linkBounds.contains(ev.rawX, ev.rawY)) {// 触控点在范围之内
                // Direction -1 asks whether the strip is scrolled away from its start. The lock is
                // held only while the touch is inside the strip and this is true; every other
                // touch unlocks.
                if (linkRecyclerView.canScrollHorizontally(-1)) {
                    binding.lock()
                } else {
                    binding.unlock()
                }
            } else {
                binding.unlock()
            }
        }
        // The event is always passed on; lock state is only a side effect here.
        return super.dispatchTouchEvent(ev)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the show-system flag is saved; initView restores it before the first load.
        outState.putBoolean(ARG_IS_SHOW_SYSTEM, viewModel.getShowSystem())
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_link_app
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun initView(savedInstanceState: Bundle?) {
        // ViewModelProvider(this) returns the same LinkAppVM across configuration changes, so the
        // chosen list and filters survive a rotation.
        viewModel = ViewModelProvider(this).get(LinkAppVM::class.java)

        appRecyclerView = findView(R.id.recyclerView_select_link_app) as BaseRecyclerView
        linkRecyclerView = findView(R.id.chipGroup_link_app) as RecyclerView
        // 顶部状态栏
        val bar = findView(R.id.title_bar) as TitleBar
        val statusView: View = findView(R.id.status_view)
        statusView.setBackgroundColor(bar.backgroundColor)
        SystemUiUtils.bindInsetHeight(statusView, this)

        refreshLayout = findViewById(R.id.refreshLayout_select_link_app)
        refreshLayout.setColorSchemeResources(
                R.color.colorLightGreen,
                R.color.colorAmber,
                R.color.colorBlueViolet
        )
        // The loading flag both enables the refresh layout and shows its spinner, so
        // pull-to-refresh is only possible while loading.
        viewModel.getLoading().observe(this) { show ->
            refreshLayout.isEnabled = show
            refreshLayout.isRefreshing = show
        }
        bar.leftButton.setOnClickListener { onBackPressed() }
        // The search field is built in code, styled like the title bar text and placed in the
        // bar's centre.
        searchText = ClearEditText(ContextThemeWrapper(this, R.style.ClearEditText))
        searchText.setHint(R.string.action_search_app)
        searchText.setDrawableRight(R.drawable.ic_delete_primary_16dp)
        searchText.setAlwaysVisible(false)
        bar.setSomeTextStyle(searchText)
        searchText.gravity = Gravity.CENTER
        searchText.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Every text change searches with trimmed text, so "  ab " searches "ab" and
                // whitespace alone searches "".
                viewModel.search(s.toString().trim())
            }
        })
        bar.addCenterView(searchText)
        // Restored before initLoad(false) at the end of initView, so the first load already uses
        // the saved filter.
        if (savedInstanceState != null) {
            viewModel.setShowSystem(savedInstanceState.getBoolean(ARG_IS_SHOW_SYSTEM))
        }
        bar.rightButton.setOnClickListener { view -> showPopupMenu(view) }

        linkRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        val linkedApps = viewModel.getLinkedApps()
        // The adapter is given the list from getLinkedApps. The seeding below adds to
        // getLinkedApps() and then notifies this adapter.
        val linkAppChipAdapter = LinkAppChipAdapter(linkedApps)
        linkRecyclerView.adapter = linkAppChipAdapter

        appRecyclerView.layoutManager = LinearLayoutManager(this)
        appRecyclerView.setEmptyView(findView(R.id.tv_empty))
        appListAdapter = AppInfoAdapter()
        appRecyclerView.adapter = appListAdapter
        // A tap adds the app as a chip unless the chip adapter already has it, then scrolls the
        // strip to the new last chip.
        appListAdapter.setOnItemClickListener { _, position ->
            val item = appListAdapter.getItem(position)
            if (linkAppChipAdapter.isAppSelected(item)) {// 已关联
                ToastUtils.show(R.string.prompt_app_has_linked)
            } else {
                linkAppChipAdapter.addApp(item)
                linkRecyclerView.smoothScrollToPosition(linkAppChipAdapter.itemCount - 1)
            }

        }
        // 底部 取消or完成
        val unlink = findView(R.id.cancel_btn) as TextView
        val confirmView = findView(R.id.confirm_btn) as TextView


        // 账号解除所有关联
        val account = intent.getStringExtra(ARG_ACCOUNT_UID)
        // The account extra is absent when the screen is opened through start(). The key is then
        // null and both DAO writes below are skipped.
        viewModel.setLinkKey(account)
        unlink.setOnClickListener { showUnlinkDialog() }
        confirmView.setOnClickListener { saveResultAndFinish() }
        viewModel.getAppList().observe(this, { list ->
            appListAdapter.submitList(list)
        })
        // The hint shows the label with the count; for example, a count of 12 gives "label(12)".
        viewModel.getAppCount().observe(this) { count ->
            searchText.hint = String.format(Locale.getDefault(), "%s(%d)", getString(R.string.action_search_app), count)
        }

        // The intent list is used only when the ViewModel list is empty. After recreation, the
        // user's current choice is therefore not replaced by the original extras.
        intent.getParcelableArrayListExtra<LoginLinkApp>(ARG_LINKED_APP_LIST)?.let {
            if (viewModel.getLinkedApps().isEmpty()) {
                viewModel.getLinkedApps().addAll(it)
            }
        }
        if (viewModel.getLinkedApps().isNotEmpty()) {
            linkAppChipAdapter.notifyDataSetChanged()
        }
        viewModel.initLoad(false)
    }

    private fun showUnlinkDialog() {
        // On confirm, the links for a non-empty key are marked deleted and the outcome is logged.
        // The activity then always ends with result code 274 and no data, even when no key exists.
        DialogUtils.showConfirm(this, R.string.dialog_title_unlink_app) { _: DialogInterface?, _: Int ->
            if (!TextUtils.isEmpty(viewModel.getLinkKey())) {
                val memberDao = DataCenter.getLoginAccountDao()
                val result = memberDao.markLinksDeleted(viewModel.getLinkKey())
                LogUtils.logWithTag("LinkAppSetActivity", if (result) "成功取消关联" else "取消关联失败")
            }
            setResult(274)
            finish()
        }
    }

    private fun saveResultAndFinish() {
        val linkedApps = viewModel.getLinkedApps()
        // An empty choice cannot be confirmed; a toast is shown and the screen stays open.
        if (linkedApps.isEmpty()) {
            ToastUtils.show(R.string.prompt_unlink_single_account)
            return
        }
        val linkKey = viewModel.getLinkKey()
        // The DAO replaces the stored links for this key with the current list; only the outcome
        // is logged.
        if (!linkKey.isNullOrEmpty()) {
            LogUtils.logWithTag("LinkAppSetActivity", if (DataCenter.getLoginAccountDao().replaceLinkedApps(linkedApps, linkKey)) "关联App成功" else "关联App失败")
        }
        val intent = Intent()
        // The cast requires the list from getLinkedApps to be an ArrayList at runtime. The same
        // extra key is used for the input and the result.
        intent.putParcelableArrayListExtra(ARG_LINKED_APP_LIST, linkedApps as ArrayList<LoginLinkApp>)
        setResult(RESULT_OK, intent)
        finish()
    }

    private fun showPopupMenu(view: View) {
        // Both items sit in group 0. The group is made checkable but not exclusive, so each filter
        // shows its own independent check mark.
        val popupMenu = PopupMenu(this, view, Gravity.END, 0, R.style.PopUpMenuCompatStyle)
        popupMenu.menu.add(0, R.id.item_filter_linked_apps, 0, R.string.btn_filter_linked_app)
        popupMenu.menu.add(0, R.id.item_filter_system_apps, 1, R.string.btn_filter_system_app)
        popupMenu.menu.setGroupCheckable(0, true, false)
        popupMenu.menu.getItem(0).isChecked = viewModel.getFilterLinked()
        popupMenu.menu.getItem(1).isChecked = viewModel.getShowSystem()
        // Each item flips its flag in the ViewModel and reloads the app list. The handler reports
        // the click as consumed only for the system-apps item.
        popupMenu.setOnMenuItemClickListener { item: MenuItem ->
            if (item.itemId == R.id.item_filter_system_apps) {
                viewModel.setShowSystem(!viewModel.getShowSystem())
                viewModel.refreshApps()
                return@setOnMenuItemClickListener true
            }
            if (item.itemId == R.id.item_filter_linked_apps) {
                viewModel.setFilterLinked(!viewModel.getFilterLinked())
                viewModel.refreshApps()
            }
            false
        }
        popupMenu.show()
    }

    companion object {
        /**
         * Extra key used both for the list passed in and for the list returned with RESULT_OK.
         */
        private const val ARG_LINKED_APP_LIST = "linkedApps"
        private const val ARG_IS_SHOW_SYSTEM = "isShowSystem"
        private const val ARG_ACCOUNT_UID = "account_uid"
        @JvmStatic
        fun start(context: Activity, linkedApps: List<LoginLinkApp>?) {
            val intent = Intent(context, LinkAppActivity::class.java)
            intent.putParcelableArrayListExtra(ARG_LINKED_APP_LIST, linkedApps?.let { ArrayList(it) })
            context.startActivityForResult(intent, 111)
        }

        @JvmStatic
        fun startWithAccount(context: Activity, linkedApps: List<LoginLinkApp>?, accountUId: String) {
            val intent = Intent(context, LinkAppActivity::class.java)
            intent.putParcelableArrayListExtra(ARG_LINKED_APP_LIST, linkedApps?.let { ArrayList(it) })
            intent.putExtra(ARG_ACCOUNT_UID, accountUId)
            context.startActivityForResult(intent, 111)
        }
    }
}
