/*
 * Shows the browser's bottom menu as an eight-cell grid and turns taps into calls on the
 * activity-scoped BrowseVM2. Most actions end with setMenuMode(17), and so do a tap on the dim
 * backdrop and dismiss. initView finds the views and then builds the items, the adapter and the
 * listeners, in that order. LiveData observers are registered the first time onHiddenChanged
 * reports the fragment visible. They keep grid cells 2 and 4 highlighted and show bookmark toasts.
 * The enter and exit animations both last 300 ms, the same as getAnimationDuration.
 */
package com.cn.gardelin.ui.browse

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.SparseArray
import android.view.MotionEvent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cn.gardelin.data.local.BrowseSettings
import app.exit.AppExit
import app.history.MenuAdapter
import app.util.ClipboardUtils
import app.util.DrawableUtils
import app.util.ToastUtils
import com.cn.gardelin.R
import com.cn.gardelin.ui.historymark.HistoryMarkActivity
import com.cn.gardelin.ui.settings.BrowseSettingsActivity

class MenuFragment2 : BrowseBaseFragment(),BrowsePage {
    /**
     * Dimmed backdrop behind the panel; a tap on it closes the menu, and it fades with the panel.
     */
    private lateinit var blackView: View
    private lateinit var recyclerView: RecyclerView
    private lateinit var menuLayout: ConstraintLayout

    /**
     * Each SparseArray holds the label at key 0 and the drawable id at key 1. List order must
     * match the branches in onMenuItemClick.
     */
    private lateinit var menuItems: MutableList<SparseArray<Any>>
    private lateinit var adapter: MenuAdapter

    private lateinit var viewModel: BrowseVM2
    /**
     * Set at the start of observeViewModel so that the observers are added only once.
     */
    private var dataObserved = false


    /**
     * Asks the view model to bookmark the current page unless the WebView is on the bundled home
     * page. It does not close the menu itself; the bookmarkState observer shows the result and
     * then closes it.
     */
    private fun reloadPage(){
        val webView = viewModel.getWebView().value
        //首页去掉
        if(webView?.url=="file:///android_asset/home.html"){
            ToastUtils.show(R.string.browse_home_can_not_do_this)
        }else{
            viewModel.addBookmark()
        }
    }

    /**
     * Copies the current URL under the link label. The menu closes in both branches, including the
     * home-page case.
     */
    private fun shareLink(){
        val webView = viewModel.getWebView().value
        //首页去掉
        if(webView?.url=="file:///android_asset/home.html"){
            ToastUtils.show(R.string.browse_home_can_not_do_this)
        }else{
            ClipboardUtils.copy(viewModel.getWebView().value?.url,getString(R.string.browse_word_link))
        }
        viewModel.setMenuMode(17)
    }

    /**
     * Reads the ad-block flag from BrowseSettings and stores its inverse through the view model.
     * For example, if the flag is true, desktopMode is false, the close toast shows and false is
     * written. The adBlockEnabled observer then updates cell 4.
     */
    private fun toggleDesktopMode(){
        val desktopMode = !BrowseSettings.getInstance().isAdBlockEnabled()
        if (desktopMode) {
            ToastUtils.show(R.string.browse_enable_desktop_mode)
        } else {
            ToastUtils.show(R.string.browse_close_desktop_mode)
        }
        viewModel.setAdBlockEnabled(desktopMode)
        viewModel.setMenuMode(17)
    }


    /**
     * Only switches on progress visibility in the view model and closes the menu.
     */
    private fun openFinder()
    {
        viewModel.setProgressVisible(true)
        viewModel.setMenuMode(17)
    }

    /**
     * Request code 33 is the one onActivityResult checks.
     */
    private fun openHistory(){
        startActivityForResult(Intent(requireContext(), HistoryMarkActivity::class.java), 33)
        viewModel.setMenuMode(17)
    }

    private fun initMenuItems() {
        menuItems = ArrayList()
        // The loop runs over the names, and icons[i] is read for each one. The string array must
        // therefore have no more than the eight icon entries.
        val names = resources.getStringArray(R.array.browse_menu_names)
        val icons = intArrayOf(
            R.drawable.browse_ic_collection,
            R.drawable.browse_ic_finder,
            R.drawable.browse_ic_no_trace ,
            R.drawable.browse_ic_link,
            R.drawable.browse_ic_desktop_mode,
            R.drawable.browse_ic_bookmark,
            R.drawable.browse_ic_settings,
            R.drawable.browse_ic_exit
        )
        for (i in names.indices) {
            val item = SparseArray<Any>()
            item.put(0, names[i])
            item.put(1, icons[i])
            menuItems.add(item)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupListeners() {
        blackView.setOnClickListener { v: View -> onBlackViewClick(v) }
        // Keeps parent views from taking the grid's touch gestures.
        recyclerView.addOnItemTouchListener(DisallowInterceptListener())
        adapter.setOnItemClickListener { view: View, position: Int -> onMenuItemClick(view, position)
        }
    }

    private fun onBlackViewClick(v: View) {
        viewModel.setMenuMode(17)
    }

    /**
     * The position is the item's index in menuItems; 7 exits the app through AppExit.
     */
    private fun onMenuItemClick(view: View, position: Int) {
        when (position) {
            0 -> openHistory()
            1 -> openFinder()
            2 -> toggleNoTraceMode()
            3 -> shareLink()
            4 -> toggleDesktopMode()
            5 -> reloadPage()
            6 -> openSettings()
            7 -> AppExit.exit(requireActivity())
        }
    }

    /**
     * Works like toggleDesktopMode, but uses the script-enabled flag, and its observer updates
     * cell 2.
     */
    private fun toggleNoTraceMode() {
        val noTraceMode: Boolean =  !BrowseSettings.getInstance().isScriptEnabled()
        if (noTraceMode) {
            ToastUtils.show(R.string.browse_enable_no_trace_mode)
        } else {
            ToastUtils.show(R.string.browse_close_no_trace_mode)
        }
        viewModel.setScriptEnabled(noTraceMode)
        viewModel.setMenuMode(17)
    }

    private fun observeViewModel() {
        dataObserved = true
        // The observers use !!, so a null emission on either flag would throw.
        viewModel.adBlockEnabled.observe(this) { enable: Boolean? ->
            adapter.updateSelection(recyclerView, 4, enable!!) }
        viewModel.scriptEnabled.observe(this) { enable: Boolean? ->
            adapter.updateSelection(recyclerView, 2, enable!!) }
        // Fires after addBookmark; it closes the menu once the success or failure toast is shown.
        viewModel.bookmarkState.observe(this, Observer {
            if(it){
                ToastUtils.show(R.string.browse_toast_bookmarked_success)
            }else{
                ToastUtils.show(R.string.browse_toast_bookmarked_failed)
            }
            viewModel.setMenuMode(17)

        })
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // An entry picked on HistoryMarkActivity (result 34, extra "url") opens in the current tab.
        if (requestCode == 33 && resultCode == 34) {
            data?.getStringExtra("url")?.let { viewModel.setSearchValue(it) }
        }
    }

    private fun openSettings(){
        startActivity(Intent(requireContext(), BrowseSettingsActivity::class.java))
        viewModel.setMenuMode(17)
    }

    /**
     * Matches the 300 ms used by every animator in animateEnter and animateExit.
     */
    override fun getAnimationDuration(): Long{
        return 300
    }

    /**
     * Fades the backdrop and panel out and slides the panel down by the grid's current height. All
     * three animators run at the same time.
     */
    override fun animateExit(){
        val animator=ObjectAnimator.ofFloat(blackView,"alpha",1f,0f).setDuration(300)
        animator.start()
        val animator2=ObjectAnimator.ofFloat(menuLayout,"alpha",1f,0f).setDuration(300)
        animator2.start()
        val animator3=ObjectAnimator.ofFloat(menuLayout,"translationY",0f,recyclerView.height.toFloat()).setDuration(300)
        animator3.start()
    }


    /**
     * The panel rises 200 px into place while it and the backdrop fade in.
     */
    override fun animateEnter(){
            val animator=ObjectAnimator.ofFloat(blackView,"alpha",0f,1f).setDuration(300)
        animator.start()

        val animator2=ObjectAnimator.ofFloat(menuLayout,"translationY",200f,0f).setDuration(300)
        animator2.start()

            val animator3=ObjectAnimator.ofFloat(menuLayout,"alpha",0f,1f).setDuration(300)
        animator3.start()
    }

    /**
     * The post queues registration on the grid's message queue rather than running it inside the
     * visibility callback. dataObserved stops repeat registrations on later shows.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden&& !dataObserved) {
            recyclerView.post { observeViewModel() }
        }
    }

    override fun isShowing(): Boolean = !isHidden

    override fun dismiss() {
        viewModel.setMenuMode(17)
    }

    override fun getLayoutId(): Int = R.layout.browse_fragment_menu2

    override fun initView(view: View, savedInstanceState: Bundle?) {
        blackView = findView(R.id.blankView_menu)
        recyclerView = findView(R.id.recyclerView_menu_browse) as RecyclerView
        menuLayout = findView(R.id.layout_menu) as ConstraintLayout

        // Passes 50f for the first two corner arguments and 0f for the last two, overriding the
        // uniform 8f radius.
        val menuDrawable = DrawableUtils.createRoundedDrawable(8f, resources.getColor(R.color.browse_tab_white))
        val radii = 50f
        DrawableUtils.setCornerRadii(menuDrawable, radii, radii, 0f, 0f)
        menuLayout.setBackground(menuDrawable)
        initViewModel()
    }

    /**
     * Creates the view model with the activity as owner, so other fragments in the same activity
     * get the same BrowseVM2. menuItems must exist before MenuAdapter is built, and the adapter
     * before setupListeners.
     */
    private fun initViewModel() {
        viewModel = ViewModelProvider(requireActivity()).get(BrowseVM2::class.java)

        // 开始设置数据
        initMenuItems()

        val gridManager = GridLayoutManager(requireContext(), 4)
        recyclerView.setLayoutManager(gridManager)

        adapter = MenuAdapter(menuItems)
        recyclerView.setAdapter(adapter)

        setupListeners()
    }

    /**
     * Returns false, so the RecyclerView still handles the touch itself; it only sets the disallow
     * flag on each event.
     */
    private class DisallowInterceptListener : RecyclerView.SimpleOnItemTouchListener() {
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            rv.requestDisallowInterceptTouchEvent(true)
            return false
        }
    }

    companion object {
        val TAG = "MenuFragment"
        @JvmStatic
        fun newInstance(): MenuFragment2 {
            return MenuFragment2()
        }
    }
}
