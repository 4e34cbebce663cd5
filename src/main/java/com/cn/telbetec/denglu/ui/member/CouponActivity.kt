/*
 * Shows three coupon lists as swipeable pages under a tab strip. initView builds the tabs, creates
 * one CouponFragment for each coupon type 0 to 2, attaches them through PageFragmentAdapter and
 * links the tabs to the pager. A page listener calls lock on binding for every page after the
 * first and unlock on the first.
 */
package com.cn.telbetec.denglu.ui.member

import adapter.PageFragmentAdapter
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.cn.zenlenix.app.BaseActivity2
import com.cn.zenlenix.widget.ToolbarHelper
import com.cn.telbetec.denglu.R
import com.google.android.material.tabs.TabLayout

class CouponActivity : BaseActivity2() {

    private val fragments = mutableListOf<CouponFragment>()

    override fun createToolbarHelper(): ToolbarHelper {
        return ToolbarHelper.Builder()
            .setTransparent(true)
            .build()
    }

    override fun configureWindow() {
        addUiFlags(UiConfig.STATUS_LIGHT_COMPAT)
    }

    override fun getLayoutId() = R.layout.layout_coupon_list

    override fun initView(savedInstanceState: Bundle?) {
        val tabLayout = findViewById<TabLayout>(R.id.tabLayout_coupon)
        val viewpager = findViewById<ViewPager>(R.id.viewPager)

        // The array needs at least three entries, since indices 0 to 2 are read here and the whole
        // array is also passed to the adapter.
        val titles = resources.getStringArray(R.array.titles_coupon)
        tabLayout.addTab(tabLayout.newTab().setText(titles[0]), 0, true)
        tabLayout.addTab(tabLayout.newTab().setText(titles[1]), 1, false)
        tabLayout.addTab(tabLayout.newTab().setText(titles[2]), 2, false)

        viewpager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Position 0 unlocks; positions 1 and 2 lock.
                if (position > 0) {
                    binding.lock()
                } else {
                    binding.unlock()
                }
            }
        })

        fragments.add(CouponFragment.newInstance(0))
        fragments.add(CouponFragment.newInstance(1))
        fragments.add(CouponFragment.newInstance(2))
        viewpager.adapter = PageFragmentAdapter(fragments, titles, supportFragmentManager)
        // With three fragments the limit is 2, so every page stays created while the user switches
        // tabs.
        viewpager.offscreenPageLimit = fragments.size - 1

        tabLayout.setupWithViewPager(viewpager)
    }

    companion object {

        @JvmStatic
        fun start(context: Activity) {
            context.startActivity(Intent(context, CouponActivity::class.java))
        }
    }
}
