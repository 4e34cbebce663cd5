/*
 * Shows three account pages (login, custom and wallet) in a swipeable pager with tabs, a search
 * button and a sort popup. initView builds or reuses the child pages into the fragments list in
 * position order, and the pager adapter, scrollToTop, setMenuVisibility and the page getters all
 * index that list by position. The sort order is read from and written to the activity-scoped
 * AccountListViewModel, while menuItems remembers the checked sort item for each tab. mViewPager
 * must be assigned before any page is created, because the page tags are built from its id.
 */
package com.cn.telbetec.denglu.ui.main.fragment

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import app.util.DensityUtils
import com.cn.zenlenix.app.BaseFragment2
import com.cn.telbetec.denglu.R
import com.cn.telbetec.denglu.ui.account.search.SearchAccountAT2
import com.cn.telbetec.denglu.ui.main.AccountSyncCallback
import com.cn.telbetec.denglu.ui.main.PluginViewModel
import com.cn.telbetec.denglu.ui.main.ScrollToTop
import com.cn.telbetec.denglu.ui.main.ThemeBinder
import com.cn.telbetec.denglu.ui.main.accounts.BaseAccountFragment
import com.cn.telbetec.denglu.ui.main.accounts.CustomAccountFragment
import com.cn.telbetec.denglu.ui.main.accounts.LoginAccountFragment
import com.cn.telbetec.denglu.ui.main.accounts.WalletAccountFragment
import com.cn.telbetec.denglu.widget.CusScrollViewPager
import com.google.android.material.tabs.TabLayout
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt.PromptStateChangeListener

// 帐号
class AccountsFragment2 : BaseFragment2(), ScrollToTop {

    private lateinit var mAccountsVM: AccountListViewModel
    private lateinit var mViewPager: CusScrollViewPager
    /**
     * Fixes the number of pages, the size of menuItems and the offscreen limit; createFragment
     * only handles positions 0 to 2.
     */
    private val tabCount = 3
    private lateinit var mTitles: Array<String>
    private val fragments: MutableList<BaseAccountFragment> = ArrayList()
    /**
     * One slot per tab, holding that tab's checked sort item; a slot stays null until the popup is
     * first shown on that tab.
     */
    private val menuItems = arrayOfNulls<MenuItem>(tabCount)

    private fun createFragment(position: Int, savedInstanceState: Bundle?): BaseAccountFragment {
        // Looked up after a restore or a view recreation; on a fresh start there is nothing in
        // childFragmentManager to reuse, so a new fragment is built for the position.
        val oldFragment = childFragmentManager.findFragmentByTag(getFragmentTag(position))
        return when {
            // Assumes whatever fragment is stored under this tag is a BaseAccountFragment.
            oldFragment != null -> oldFragment as BaseAccountFragment
            position == 0 -> LoginAccountFragment()
            position == 1 -> CustomAccountFragment()
            position == 2 -> WalletAccountFragment()
            else -> throw IllegalArgumentException("不合法的position，你目前是几个accountFragment?")
        }
    }

    private fun getFragmentTag(pos: Int): String {
        // Matches the tag format FragmentPagerAdapter gives its items when item id equals
        // position, e.g. "android:switcher:<pagerId>:1" for page 1, so createFragment finds pages
        // the adapter attached earlier.
        return "android:switcher:" + mViewPager.id + ":" + pos
    }

    /**
     * accountType is used directly as the list index (0 login, 1 custom, 2 wallet); any other
     * value throws IndexOutOfBoundsException.
     */
    fun getAccountPage(accountType: Int): AccountSyncCallback {
        return fragments[accountType]
    }

    fun getLoginAccountView(): PromptStateChangeListener? {
        val fragment = fragments[0]
        return if (fragment is LoginAccountFragment) {
            fragment as PromptStateChangeListener
        } else {
            null
        }
    }

    /**
     * Moves the check mark for the current tab only, comparing by identity; non-checkable items
     * and the already-checked item leave the state unchanged.
     */
    private fun selectMenuItem(item: MenuItem) {
        val selectedItem = menuItems[mViewPager.currentItem]
        if (selectedItem !== item && item.isCheckable) {
            menuItems[mViewPager.currentItem]?.isChecked = false
            menuItems[mViewPager.currentItem] = item
            item.isChecked = true
        }
    }

    private fun showPopupMenu(view: View) {
        val popupMenu = PopupMenu(
            requireActivity(), view, Gravity.START,
            0, R.style.PopupMenu_Account
        )
        popupMenu.inflate(R.menu.menu_account_sort)
        val menu = popupMenu.menu
        val idx = mViewPager.currentItem
        // Maps the stored order code to its menu item: 4 id, 5 update time, 1 visit count, 3 visit
        // time. For any other code the slot keeps its earlier item, and the non-null assertion
        // below requires that slot to hold one.
        when (mAccountsVM.sortOrder) {
            4 -> menuItems[idx] = menu.findItem(R.id.menu_sort_id)
            5 -> menuItems[idx] = menu.findItem(R.id.menu_sort_update_time)
            1 -> menuItems[idx] = menu.findItem(R.id.menu_sort_visit_count)
            3 -> menuItems[idx] = menu.findItem(R.id.menu_sort_visit_time)
        }
        menuItems[idx]!!.isChecked = true
        // Each handled click writes the new code to the view model and then moves the check. For
        // example, with visit count (1) checked, choosing update time stores 5 and unchecks visit
        // count.
        popupMenu.setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener { item ->
            return@OnMenuItemClickListener when (item.itemId) {
                R.id.menu_sort_id -> {
                    mAccountsVM.setSortOrder(4)
                    selectMenuItem(item)
                    true
                }
                R.id.menu_sort_update_time -> {
                    mAccountsVM.setSortOrder(5)
                    selectMenuItem(item)
                    true
                }
                R.id.menu_sort_visit_time -> {
                    mAccountsVM.setSortOrder(3)
                    selectMenuItem(item)
                    true
                }
                R.id.menu_sort_visit_count -> {
                    mAccountsVM.setSortOrder(1)
                    selectMenuItem(item)
                    true
                }
                else -> false
            }
        })
        popupMenu.show()
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        // The pages exist only after initView has run, so before the view is created just this
        // fragment's own menu visibility changes.
        if (view != null) {
            for (fragment in fragments) {
                fragment.setMenuVisibility(menuVisible)
            }
        }
    }

    override fun scrollToTop() {
        // Only the page currently on screen is scrolled.
        fragments[mViewPager.currentItem].scrollToTop()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_accounts
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Scoped to the activity, so every fragment of that activity that asks for this model gets
        // the same instance.
        mAccountsVM = ViewModelProvider(requireActivity()).get(AccountListViewModel::class.java)
        val pluginVM = ViewModelProvider(requireActivity()).get(PluginViewModel::class.java)
        val container = findView<View>(R.id.container)
        val toolbarContainer: FrameLayout = findView(R.id.toolbar_main_accounts)
        ThemeBinder.bindTheme(null, container, pluginVM, this)
        val btnSearch = findView<AppCompatImageView>(R.id.btnSearch)
        val btnSort = findView<AppCompatImageView>(R.id.btnSort)
        btnSearch.setOnClickListener { SearchAccountAT2.start(requireActivity()) }
        btnSort.setOnClickListener { showPopupMenu(it) }
        val tabLayout = findView<TabLayout>(R.id.accountTab)
        mViewPager = findView(R.id.viewPager_accounts)
        // A limit of 2 keeps all three pages attached while swiping.
        mViewPager.offscreenPageLimit = tabCount - 1
        mTitles = resources.getStringArray(R.array.titles_account_type)
        // initView can run again when the view is recreated on the same fragment instance, so the
        // list is emptied before it is refilled.
        fragments.clear()
        for (index in 0 until tabCount) {
            fragments.add(index, createFragment(index, savedInstanceState))
        }
        val adapter = AccountsPagerAdapter(childFragmentManager, fragments, mTitles)
        // Records the new index in the view model and notifies every page, not only the selected
        // one, so each page can compare the position with its own.
        mViewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                mAccountsVM.setPageIndex(position)
                for (fragment in fragments) {
                    fragment.onPageSelected(position)
                }
            }
        })
        mViewPager.adapter = adapter
        mViewPager.pageMargin = DensityUtils.dp2px(requireContext(), 10f)
        // Tab labels come from getPageTitle, so the titles array needs at least three entries.
        tabLayout.setupWithViewPager(mViewPager)
        val tabSelectedColor = ContextCompat.getColor(requireContext(), R.color.secondaryTextColorDark)
        val toolbarColor = ContextCompat.getColor(requireContext(), R.color.primaryTextColorDark)
        container.setBackgroundColor(Color.TRANSPARENT)
        toolbarContainer.setBackgroundColor(Color.TRANSPARENT)
        btnSearch.imageTintList = ColorStateList.valueOf(toolbarColor)
        btnSort.imageTintList = ColorStateList.valueOf(toolbarColor)
        tabLayout.setSelectedTabIndicatorColor(tabSelectedColor)

        // The loading value is passed straight through, so paging by swipe is enabled exactly
        // while loading is true.
        mAccountsVM.loading.observe(this) { scrollable ->
            mViewPager.setScrollable(scrollable)
        }

        // Because the view now exists, this hides the menus of this fragment and of all three
        // pages.
        setMenuVisibility(false)
    }

    /**
     * Serves the prebuilt pages. The adapter calls getItem only when no fragment with the matching
     * tag is already in the manager, and with this behavior only the current page reaches RESUMED
     * while the others stop at STARTED.
     */
    class AccountsPagerAdapter(
        fm: FragmentManager,
        private val mFragments: List<BaseAccountFragment>,
        private val mTitles: Array<String>
    ) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount(): Int {
            return mFragments.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return mTitles[position]
        }

        override fun getItem(position: Int): BaseAccountFragment {
            return mFragments[position]
        }
    }

}
