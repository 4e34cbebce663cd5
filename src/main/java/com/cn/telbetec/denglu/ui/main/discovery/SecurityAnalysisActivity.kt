/*
 * Hosts a two-tab ViewPager with the repeat and strength pages, both sharing this activity's
 * SecurityAnalysisVM. Each page change writes the page index into sizeLive and calls lock on
 * binding for any page after the first, unlock for the first. An IRefreshReceiver bound to the
 * lifecycle gets this activity as its AccountListListener; clearing an account type or deleting an
 * account reruns analyze(true), and adding a type does nothing.
 */
package com.cn.telbetec.denglu.ui.main.discovery

import adapter.PageFragmentAdapter
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.cn.zenlenix.app.BaseActivity2
import com.cn.zenlenix.widget.ToolbarHelper
import com.cn.telbetec.denglu.R
import com.cn.telbetec.denglu.ui.main.AccountListListener
import com.cn.telbetec.denglu.ui.main.IRefreshReceiver
import com.google.android.material.tabs.TabLayout

class SecurityAnalysisActivity : BaseActivity2(),
    AccountListListener {

    private lateinit var mViewPager: ViewPager
    private lateinit var mAnalysisVM: SecurityAnalysisVM
    private val fragments = ArrayList<Fragment>()

    companion object {}

    override fun createToolbarHelper(): ToolbarHelper {
        return ToolbarHelper.Builder()
            .setTransparent(true)
            .build()
    }

    override fun configureWindow() {
        addUiFlags(UiConfig.STATUS_LIGHT_COMPAT, UiConfig.WHITE_NAVIGATION)
    }

    override fun getLayoutId() = R.layout.activity_security_analysis

    override fun initView(savedInstanceState: Bundle?) {
        mAnalysisVM = ViewModelProvider(this).get(SecurityAnalysisVM::class.java)
        // Needs at least two entries: indices 0 and 1 become tab texts and the whole array goes to
        // the pager adapter as page titles.
        val titles = resources.getStringArray(R.array.title_security_analysis)

        // TabLayout
        val tabLayout = findView<TabLayout>(R.id.tl)
        mViewPager = findView(R.id.viewPager)
        val tab1 = tabLayout.newTab().setText(titles[0])
        tabLayout.addTab(tab1, 0, true)
        val tab2 = tabLayout.newTab().setText(titles[1])
        tabLayout.addTab(tab2, 1, false)

        mViewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Page 0 written here is what triggers the repeat chart's bar animation.
                mAnalysisVM.sizeLive.setValue(position)
                if (position > 0) {
                    binding.lock()
                } else {
                    binding.unlock()
                }
            }
        })

        fragments.add(RepeatFragment())
        fragments.add(StrengthFragment())
        mViewPager.adapter = PageFragmentAdapter(fragments, titles, supportFragmentManager)
        tabLayout.setupWithViewPager(mViewPager)

        // Passes this activity as the listener whose account callbacks follow; the observer is
        // tied to the activity lifecycle.
        lifecycle.addObserver(IRefreshReceiver(applicationContext, this))
    }

    override fun onAccountTypeCleared(type: Int) {
        mAnalysisVM.analyze(true)
    }

    override fun onAccountTypeAdded(type: Int) {
        // do nothing
    }

    override fun onAccountDeleted(uid: Int, type: Int) {
        mAnalysisVM.analyze(true)
    }

}
