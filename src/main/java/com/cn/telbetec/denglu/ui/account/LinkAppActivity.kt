package com.cn.telbetec.denglu.ui.account

import android.app.Activity
import android.content.Intent
import android.graphics.RectF
import android.os.Bundle
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.PopupMenu
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cn.zenlenix.app.BaseActivity2
import com.cn.zenlenix.dialog.DialogBuilder
import com.cn.zenlenix.utils.LogUtils
import com.cn.zenlenix.utils.SystemUiUtils
import com.cn.zenlenix.utils.ToastUtils
import com.cn.zenlenix.widget.BaseRecyclerView
import com.cn.zenlenix.widget.TitleBar
import com.cn.telbetec.denglu.R
import com.cn.telbetec.denglu.data.db.repository.DataRepository
import com.cn.telbetec.denglu.entity.LoginLinkApp
import com.cn.telbetec.denglu.ui.adapter.AppListAdapter
import com.cn.telbetec.denglu.ui.adapter.LinkedAppAdapter
import com.cn.telbetec.denglu.widget.ClearEditText
import com.cn.telbetec.denglu.widget.SimpleTextWatcher
import java.util.Locale

class LinkAppActivity : BaseActivity2() {
    private lateinit var viewModel: LinkAppVM
    private lateinit var appRecyclerView: BaseRecyclerView
    private lateinit var linkRecyclerView: RecyclerView
    private lateinit var searchText: ClearEditText
    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var appListAdapter: AppListAdapter
    private val location = IntArray(2)
    private val bounds = RectF()

    override fun getLayoutId(): Int = R.layout.activity_link_app

    override fun applyImmersiveFlags() {
        setSystemUiFlags(8, 512, 1024)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("isShowSystem", viewModel.isShowSystem())
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null) {
            if (bounds.isEmpty) {
                linkRecyclerView.getLocationOnScreen(location)
                bounds.left = location[0].toFloat()
                bounds.top = location[1].toFloat()
                bounds.right = location[0].toFloat() + linkRecyclerView.width
                bounds.bottom = location[1].toFloat() + linkRecyclerView.height
            }
            // Lock only while touching the linked-app row and it can still scroll back horizontally
            if (bounds.contains(ev.rawX, ev.rawY)) {
                if (linkRecyclerView.canScrollHorizontally(-1)) {
                    ScrollLockUtils.lock()
                } else {
                    ScrollLockUtils.unlock()
                }
            } else {
                ScrollLockUtils.unlock()
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(this).get(LinkAppVM::class.java)
        appRecyclerView = `$`(R.id.recyclerView_select_link_app)
        linkRecyclerView = `$`(R.id.chipGroup_link_app)
        val titleBar = `$`<TitleBar>(R.id.title_bar)
        val placeView = `$`<View>(R.id.place_holder)
        placeView.setBackgroundColor(titleBar.getBackgroundColor())
        SystemUiUtils.fitStatusBar(placeView, this)
        refreshLayout = findViewById(R.id.refreshLayout_select_link_app)
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorAccentDark, R.color.colorPrimary)
        viewModel.getLoading().observe(this) {
            refreshLayout.isEnabled = it
            refreshLayout.isRefreshing = it
        }
        titleBar.getLeftButton().setOnClickListener {
            onBackPressed()
        }
        val searchContext = ContextThemeWrapper(this, R.style.Base_Theme_DengluApp_TitleBar)
        searchText = ClearEditText(searchContext)
        searchText.setHint(R.string.hint_search)
        searchText.setDrawableRightCompat(R.drawable.ic_filter_24dp)
        searchText.setRightIconVisible(false)
        titleBar.setSomeTextStyle(searchText)
        searchText.gravity = Gravity.CENTER
        searchText.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                viewModel.search(s.toString().trim())
            }
        })
        titleBar.setCenterView(searchText)
        if (savedInstanceState != null) {
            viewModel.setShowSystem(savedInstanceState.getBoolean("isShowSystem"))
        }
        titleBar.getRightButton().setOnClickListener {
            showFilterMenu(it)
        }
        linkRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        val linkedApps = viewModel.getLinkedApps()
        val linkAdapter = LinkedAppAdapter(linkedApps)
        linkRecyclerView.adapter = linkAdapter
        appRecyclerView.layoutManager = LinearLayoutManager(this)
        appRecyclerView.setEmptyView(`$`(R.id.empty_view))
        appListAdapter = AppListAdapter()
        appRecyclerView.adapter = appListAdapter
        appListAdapter.setOnItemClickListener { view, position ->
            val appInfo = appListAdapter.getItem(position)
            if (linkAdapter.contains(appInfo)) {
                ToastUtils.show(R.string.le_link_exist)
                return@setOnItemClickListener
            }
            linkAdapter.add(appInfo)
            linkRecyclerView.l1(linkAdapter.itemCount - 1)
        }
        val unlinkTv = `$`<TextView>(R.id.unlink_tv)
        val saveTv = `$`<TextView>(R.id.save_tv)
        viewModel.setAccountUid(intent.getStringExtra("account_uid"))
        unlinkTv.setOnClickListener {
            showUnlinkDialog()
        }
        saveTv.setOnClickListener {
            saveLinkedApps()
        }
        viewModel.getAppList().observe(this) {
            appListAdapter.setData(it)
        }
        viewModel.getAppCount().observe(this) {
            val hint = String.format(
                Locale.getDefault(), "%s(%d)", getString(R.string.hint_search), it
            )
            searchText.hint = hint
        }
        val historyLinkedApps = intent.getParcelableArrayListExtra<LoginLinkApp>("linkedApps")
        if (historyLinkedApps != null) {
            if (viewModel.getLinkedApps().isEmpty()) {
                viewModel.getLinkedApps().addAll(historyLinkedApps)
            }
        }
        if (viewModel.getLinkedApps().isNotEmpty()) {
            linkAdapter.notifyDataSetChanged()
        }
        viewModel.loadApps(false)
    }

    private fun showUnlinkDialog() {
        DialogBuilder.showConfirmDialog(this, R.string.w_alert) { dialog, which ->
            val id = viewModel.getAccountUid()
            if (!id.isNullOrEmpty()) {
                LogUtils.log(
                    "LinkAppSetActivity",
                    if (DataRepository.getInstance().deleteLinkApps(id)) "成功取消关联" else "取消关联失败"
                )
            }
            setResult(274)
            finish()
        }
    }

    private fun saveLinkedApps() {
        val linkedApps = viewModel.getLinkedApps()
        if (linkedApps.isEmpty()) {
            ToastUtils.show(R.string.le_not_select_link_app)
            return
        }
        val id = viewModel.getAccountUid()
        if (!id.isNullOrEmpty()) {
            LogUtils.log(
                "LinkAppSetActivity",
                if (DataRepository.getInstance().saveLinkApps(linkedApps, id)) "关联App成功" else "关联App失败"
            )
        }
        val intent = Intent()
        intent.putParcelableArrayListExtra("linkedApps", linkedApps as ArrayList<LoginLinkApp>)
        setResult(RESULT_OK, intent)
        finish()
    }

    private fun showFilterMenu(anchor: View) {
        val isShowSystem = viewModel.isShowSystem()
        val popupMenu = PopupMenu(
            this,
            anchor,
            Gravity.END,
            0,
            R.style.Base_Widget_AppCompat_PopupMenu_Overflow
        )
        popupMenu.menu.add(
            0,
            R.id.item_show_system,
            0,
            if (isShowSystem) R.string.le_hide_system else R.string.le_show_system
        )
        popupMenu.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.item_show_system -> {
                    viewModel.setShowSystem(!isShowSystem)
                    searchText.setText("")
                    viewModel.loadApps(true)
                    true
                }
                else -> false
            }
        }
        popupMenu.show()
    }

    companion object {
        @JvmStatic
        fun start(context: Activity, linkedApps: List<LoginLinkApp>?) {
            val intent = Intent(context, LinkAppActivity::class.java)
            intent.putParcelableArrayListExtra("linkedApps", linkedApps?.let { ArrayList(it) })
            context.startActivityForResult(intent, 111)
        }

        @JvmStatic
        fun startWithAccount(context: Activity, linkedApps: List<LoginLinkApp>?, accountUId: String) {
            val intent = Intent(context, LinkAppActivity::class.java)
            intent.putParcelableArrayListExtra("linkedApps", linkedApps?.let { ArrayList(it) })
            intent.putExtra("account_uid", accountUId)
            context.startActivityForResult(intent, 111)
        }
    }
}
