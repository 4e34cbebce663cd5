package com.cn.telbetec.denglu.ui.main

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.cn.zenlenix.app.BaseFragment2
import com.cn.telbetec.denglu.R
import com.cn.telbetec.denglu.ui.account.SearchAccountActivity
import com.cn.telbetec.denglu.ui.main.accounts.BaseAccountFragment
import com.cn.telbetec.denglu.ui.main.accounts.CustomAccountFragment
import com.cn.telbetec.denglu.ui.main.accounts.LoginAccountFragment
import com.cn.telbetec.denglu.ui.main.accounts.WalletAccountFragment
import com.cn.telbetec.denglu.widget.CusScrollViewPager
import com.google.android.material.tabs.TabLayout
import utils.DensityUtils
import login.LoginStateBroadcastAdapter.LoginStateCallback

class AccountsFragment2 : BaseFragment2(), Refreshable {
    private lateinit var titles: Array<String>
    private lateinit var viewPager: CusScrollViewPager
    private lateinit var accountsModel: AccountsViewModel
    private val pageCount = 3
    private val fragments = mutableListOf<BaseAccountFragment>()
    private val menuItems = arrayOfNulls<MenuItem>(pageCount)

    private fun checkMenuItem(menuItem: MenuItem) {
        val curPosition = viewPager.currentItem
        if (menuItems[curPosition] === menuItem) {
            return
        }
        if (menuItem.isCheckable) {
            menuItems[curPosition]?.isChecked = false
            menuItems[curPosition] = menuItem
            menuItem.isChecked = true
        }
    }

    private fun showAccountTypeMenu(v: View) {
        val popupMenu = PopupMenu(requireActivity(), v, Gravity.END, 0, R.style.FullPopMenu)
        popupMenu.inflate(R.menu.menu_select_account_type_pop)
        val menu = popupMenu.menu
        val curPosition = viewPager.currentItem
        // 根据当前账号类型勾选对应的菜单项
        when (accountsModel.getAccountType()) {
            4 -> menuItems[curPosition] = menu.findItem(R.id.menu_all)
            1 -> menuItems[curPosition] = menu.findItem(R.id.menu_login)
            5 -> menuItems[curPosition] = menu.findItem(R.id.menu_custom)
            3 -> menuItems[curPosition] = menu.findItem(R.id.menu_wallet)
        }
        menuItems[curPosition]!!.isChecked = true
        popupMenu.setOnMenuItemClickListener { item ->
            return@setOnMenuItemClickListener when (item.itemId) {
                R.id.menu_all -> {
                    accountsModel.setAccountType(4)
                    checkMenuItem(item)
                    true
                }
                R.id.menu_login -> {
                    accountsModel.setAccountType(1)
                    checkMenuItem(item)
                    true
                }
                R.id.menu_custom -> {
                    accountsModel.setAccountType(5)
                    checkMenuItem(item)
                    true
                }
                R.id.menu_wallet -> {
                    accountsModel.setAccountType(3)
                    checkMenuItem(item)
                    true
                }
                else -> false
            }
        }
        popupMenu.show()
    }

    private fun createAccountFragment(position: Int, savedInstanceState: Bundle?): BaseAccountFragment {
        // 系统重建时不要创建新的Fragment
        val accountFragment = childFragmentManager.findFragmentByTag(getSwitcherTag(position)) as BaseAccountFragment?
        return accountFragment ?: when (position) {
            0 -> LoginAccountFragment()
            1 -> CustomAccountFragment()
            2 -> WalletAccountFragment()
            else -> throw IllegalArgumentException("不合法的position，你目前是几个accountFragment?")
        }
    }

    fun getLoginFragment(): LoginStateCallback? {
        return fragments[0] as? LoginAccountFragment
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (view != null) {
            for (fragment in fragments) {
                fragment.setUserVisibleHint(isVisibleToUser)
            }
        }
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        accountsModel = ViewModelProvider(requireActivity()).get(AccountsViewModel::class.java)
        val themeViewModel = ViewModelProvider(requireActivity()).get(ThemeViewModel::class.java)
        val tabContainer = `$`<View>(R.id.ll_accounts_tab_container)
        val statusLayout: FrameLayout = `$`(R.id.toolbar_main_accounts)

        ThemeHelper.applyTheme(version = null, tabContainer, themeViewModel, this)

        val searchBtn = `$`<AppCompatImageView>(R.id.btn_search)
        val settingsBtn = `$`<AppCompatImageView>(R.id.btn_accounts_setting)
        searchBtn.setOnClickListener {
            SearchAccountActivity.start(requireActivity(), accountsModel.getSelectedType())
        }
        settingsBtn.setOnClickListener {
            showAccountTypeMenu(it)
        }


        val mTabLayout = `$`<TabLayout>(R.id.tab_accounts)
        viewPager = `$`(R.id.viewPager_accounts)
        viewPager.offscreenPageLimit = pageCount - 1
        titles = resources.getStringArray(R.array.titles_account_type)
        fragments.clear()
        repeat(pageCount) {
            fragments.add(it, createAccountFragment(it, savedInstanceState))
        }
        val adapter =
                AccountsPagerAdapter(
                        childFragmentManager,
                        fragments,
                        titles
                )
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                accountsModel.setPosition(position)
                fragments.forEach {
                    it.onPageSelected(position)
                }
            }

        })
        viewPager.adapter = adapter
        viewPager.pageMargin = DensityUtils.dpToPx(requireContext(), 10f)
        mTabLayout.setupWithViewPager(viewPager)


        val primaryColor = ContextCompat.getColor(requireContext(), R.color.colorPrimary)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val onSurface = ContextCompat.getColor(requireContext(), R.color.mdtp_white)
            tabContainer.setBackgroundColor(Color.TRANSPARENT)
            statusLayout.setBackgroundColor(Color.TRANSPARENT)
            searchBtn.imageTintList = ColorStateList.valueOf(onSurface)
            settingsBtn.imageTintList = ColorStateList.valueOf(onSurface)

            mTabLayout.setSelectedTabIndicatorColor(primaryColor)
        } else {
            tabContainer.setBackgroundColor(primaryColor)
            statusLayout.setBackgroundColor(primaryColor)
            searchBtn.imageTintList = ColorStateList.valueOf(Color.WHITE)
            settingsBtn.imageTintList = ColorStateList.valueOf(Color.WHITE)

            mTabLayout.setSelectedTabIndicatorColor(Color.WHITE)
            mTabLayout.setTabTextColors(ColorUtils.setAlphaComponent(Color.WHITE, 180), Color.WHITE)
        }

        accountsModel.getScrollable().observe(this) {
            viewPager.setScrollable(it)
        }
        setUserVisibleHint(false)
    }

    private fun getSwitcherTag(position: Int) =
        "android:switcher:" + viewPager.id + ':' + position

    fun getAccountFragment(accountType: Int): AccountPage = fragments[accountType]

    class AccountsPagerAdapter(
        fm: FragmentManager,
        private val fragments: List<BaseAccountFragment>,
        private val titles: Array<String>
    ) :
        FragmentPagerAdapter(
            fm,
            BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        ) {
        override fun getCount(): Int {
            return fragments.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }

        override fun getItem(position: Int): BaseAccountFragment {
            return fragments[position]
        }
    }

    override fun refresh() {
        fragments[viewPager.currentItem].refresh()
    }

    override fun getLayoutId() = R.layout.fragment_accounts

}
