/*
 * Each tab operation is one committed transaction on the support fragment manager. Tabs are added
 * under a tag, switched by showing one tag and hiding another, and removed when closed. Hidden
 * pages stay added, so a switch keeps each tab's fragment alive. commit is asynchronous, so a
 * fragment added here may not be findable by tag until its transaction has run.
 */
package com.cn.gardelin.ui.tab

import androidx.fragment.app.Fragment
import com.cn.gardelin.R
import com.cn.zenlenix.app.BaseActivity2

/**
 * Fragment moves of the browser's tabs. Every tab is a WebFragment in the activity's
 * web_fragment_container, found by its tab tag.
 */
object TabNavigator {

    /** Adds a new tab page under [tag]. */
    @JvmStatic
    fun addFragment(activity: BaseActivity2, fragment: Fragment, tag: String) {
        activity.supportFragmentManager.beginTransaction()
            .add(R.id.web_fragment_container, fragment, tag)
            .commit()
    }

    /**
     * Hides a tab's page without removing it; a null fragment is ignored.
     */
    @JvmStatic
    fun hideFragment(activity: BaseActivity2, fragment: Fragment?) {
        if (fragment == null) return
        activity.supportFragmentManager.beginTransaction().hide(fragment).commit()
    }

    /** Removes a closed tab's page. */
    @JvmStatic
    fun removeFragment(activity: BaseActivity2, fragment: Fragment?) {
        // A null fragment is ignored, so callers can pass a lookup result directly.
        if (fragment == null) return
        activity.supportFragmentManager.beginTransaction().remove(fragment).commit()
    }

    /** Shows the tab tagged [showTag] and hides the one tagged [hideTag]. */
    @JvmStatic
    fun switchTo(activity: BaseActivity2, showTag: String, hideTag: String) {
        val manager = activity.supportFragmentManager
        val transaction = manager.beginTransaction()
        // A tag with no fragment is skipped, so the transaction may show nothing.
        manager.findFragmentByTag(showTag)?.let { transaction.show(it) }
        // With equal tags the tab would be shown and hidden in the same transaction; this check
        // keeps it visible.
        if (hideTag != showTag) {
            manager.findFragmentByTag(hideTag)?.let { transaction.hide(it) }
        }
        transaction.commit()
    }
}
