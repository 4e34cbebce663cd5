/*
 * Ties panel visibility to animations. Showing a panel calls animateEnter through onHiddenChanged.
 * hideAnimated calls animateExit and commits the hide only after getAnimationDuration has passed.
 */
package com.cn.gardelin.ui.browse

import androidx.fragment.app.FragmentManager
import com.cn.zenlenix.app.BaseFragment2

/**
 * Base of the panels BrowseActivity2 lays over the page. A panel is added hidden; showing it
 * plays its enter animation, and [hideAnimated] plays the exit animation before hiding it.
 */
abstract class BrowseBaseFragment : BaseFragment2() {

    abstract fun getAnimationDuration(): Long

    abstract fun animateEnter()

    abstract fun animateExit()

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Without a view there is nothing to animate on show.
        if (!hidden && view != null) {
            animateEnter()
        }
    }

    /** Plays the exit animation, then hides this panel in [manager]. */
    fun hideAnimated(manager: FragmentManager) {
        if (isHidden) {
            return
        }
        val root = view
        if (root == null) {
            // With no view to animate, the panel is hidden at once, allowing state loss.
            manager.beginTransaction().hide(this).commitAllowingStateLoss()
            return
        }
        animateExit()
        root.postDelayed({
            // The delayed hide is skipped if the fragment was removed or state was saved in the
            // meantime, since commit throws once state is saved.
            if (isAdded && !manager.isStateSaved) {
                manager.beginTransaction().hide(this).commit()
            }
        }, getAnimationDuration())
    }
}
