/*
 * Runs FragmentManager transactions on a BaseActivity2's support manager to add, detach, remove
 * and swap fragments in web_fragment_container. Fragments are found by tag, so a fragment must be
 * added under its tag before switchFragmentByTag can find it. Detach, remove and switch commit
 * with state loss allowed and then call lifecycle callbacks on the fragment directly.
 */
package app.util2

import androidx.fragment.app.FragmentTransaction
import com.cn.zenlenix.app.BaseActivity2
import com.cn.zenlenix.app.BaseFragment2
import com.cn.gardelin.R

object FragmentUtil {
    fun addFragment(activity: BaseActivity2, fragment: BaseFragment2, tag: String) {
        val fm = activity.getSupportFragmentManager()
        // The tag check keeps a second fragment out from under the same tag; this is the only
        // method that uses plain commit().
        if (fm.findFragmentByTag(tag) == null) {
            fm.beginTransaction().add(R.id.web_fragment_container, fragment, tag).commit()
        }
    }

    fun detachFragment(activity: BaseActivity2, fragment: BaseFragment2?) {
        val fm = activity.getSupportFragmentManager()
        var transaction: FragmentTransaction
        if (fragment != null) {
            transaction = fm.beginTransaction().detach(fragment)
            transaction.commitAllowingStateLoss()
            // commit schedules the transaction, so this onPause call runs before the detach is
            // carried out.
            fragment.onPause()
        }
    }

    fun removeFragment(activity: BaseActivity2, fragment: BaseFragment2?) {
        val fm = activity.getSupportFragmentManager()
        var transaction: FragmentTransaction
        if (fragment != null) {
            transaction = fm.beginTransaction().remove(fragment)
            transaction.commitAllowingStateLoss()
            // A null fragment throws here, while detachFragment ignores it.
            fragment.onDestroyView()
        } else throw NullPointerException("FragmentUtil.removeFragment: fragment is null")
    }

    fun switchFragmentByTag(activity: BaseActivity2, newTag: String, oldTag: String) {
        val fm = activity.getSupportFragmentManager()
        // Both lookups throw NullPointerException naming the missing tag before any transaction
        // begins.
        val oldFragment = fm.findFragmentByTag(oldTag)
            ?: throw NullPointerException("FragmentUtil.switchFragmentByTag: oldFragment is null, oldTag is $oldTag")
        val newFragment = fm.findFragmentByTag(newTag)
            ?: throw NullPointerException("FragmentUtil.switchFragmentByTag: newFragment is null, newTag is $newTag")
        fm.beginTransaction().detach(oldFragment).attach(newFragment).commitAllowingStateLoss()
        oldFragment.onPause()
        newFragment.onResume()
    }
}
