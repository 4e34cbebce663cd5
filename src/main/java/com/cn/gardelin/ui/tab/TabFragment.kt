/*
 * Shows a slide-up panel listing the browser's tabs and turns tab actions into fragment changes
 * through TabNavigator. initView wires the views, builds a TabAdapter over the tab list held in
 * the activity-scoped BrowseVM2, then installs click listeners and LiveData observers, in that
 * order. Row, add-button and backdrop clicks only update the view model. The tabState observer
 * then reacts by switching, closing, opening or replacing WebFragments keyed by tag strings.
 * Delayed work waits 300 ms, matching the enter and exit animators and getAnimationDuration.
 */
package com.cn.gardelin.ui.tab

import android.animation.Animator
import android.animation.ObjectAnimator
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.history.TabAdapter
import app.util.DrawableUtils
import com.cn.zenlenix.app.BaseActivity2
import com.cn.zenlenix.app.BaseFragment2
import com.cn.gardelin.R
import com.cn.gardelin.ui.browse.BrowseBaseFragment
import com.cn.gardelin.ui.browse.BrowseVM2
import com.cn.gardelin.ui.browse.WebFragment
import com.cn.gardelin.ui.browse.BrowsePage

class TabFragment: BrowseBaseFragment(), BrowsePage {
    companion object {
        private const val TAG = "TabFragment"
        /**
         * Companion accessor for the fixed name "TabFragment"; it is separate from the instance
         * getTag inherited from Fragment.
         */
        fun getTag(): String = TAG

        /**
         * Builds the fragment with no arguments Bundle; all state comes from the shared view model
         * fetched in initView.
         */
        @JvmStatic
        fun newInstance(): TabFragment {
            return TabFragment()
        }
    }

    /**
     * Obtained from the activity's ViewModelProvider, so it is the same BrowseVM2 instance other
     * fragments of that activity receive, and all tab state lives there.
     */
    private lateinit var viewModel: BrowseVM2
    private lateinit var handler: Handler
    private lateinit var adapter: TabAdapter
    lateinit var recyclerView: RecyclerView
    lateinit var background: View
    lateinit var add: ImageButton
    private lateinit var layout: ConstraintLayout

    /**
     * Hides the fragment tagged to and adds a new WebFragment under tag from. The WebFragment is
     * loaded with the "url" extra of the activity's intent, which is null when the extra is
     * absent.
     */
    private fun replaceWithWeb(from: String, to: String) {
        val toFragment = requireActivity().supportFragmentManager.findFragmentByTag(to)
        val url = requireActivity().intent.getStringExtra("url")
        val web = WebFragment.newInstance(from, url)
        TabNavigator.hideFragment(requireActivity() as BaseActivity2, toFragment as BaseFragment2?)
        TabNavigator.addFragment(requireActivity() as BaseActivity2, web, from)
    }

    /**
     * Removes the fragment tagged to after switching away from it. When from equals to, the switch
     * target becomes the second-to-last tab instead, so the list must then hold at least two
     * entries. Example from the tabState 2 call: with tabs [a, b, c] and c selected, from = c =
     * to, so it switches with b and c, then removes c. With b selected, it switches with c and b,
     * then removes b.
     */
    private fun closeTab(from: String, to: String) {
        var trueTo = from
        if (from == to) {
            trueTo = viewModel.tabBeans.value?.get(viewModel.tabBeans.value!!.size - 2)?.tag!!
        }
        TabNavigator.switchTo(requireActivity() as BaseActivity2, trueTo, to)
        TabNavigator.removeFragment(requireActivity() as BaseActivity2, requireActivity().supportFragmentManager.findFragmentByTag(to) as BaseFragment2?)
    }

    /**
     * Adds a new WebFragment under tag from, loaded with the intent's "url" extra, then removes
     * the fragment tagged to. That fragment is looked up before the add, so it refers to what
     * existed beforehand.
     */
    private fun openNewTab(from: String, to: String) {
        val url = requireActivity().intent.getStringExtra("url")
        val newFragment = WebFragment.newInstance(from, url)
        val toFragment = requireActivity().supportFragmentManager.findFragmentByTag(to)
        TabNavigator.addFragment(requireActivity()  as BaseActivity2, newFragment, from)
        TabNavigator.removeFragment(requireActivity()  as BaseActivity2, toFragment as BaseFragment2?)
    }

    /**
     * Removes the fragment registered under selectedTag; nothing is added or shown here.
     */
    private fun showCurrentFragment() {
        val fm = requireActivity().supportFragmentManager
        val f = fm.findFragmentByTag(viewModel.selectedTag)
        TabNavigator.removeFragment(requireActivity() as BaseActivity2, f as BaseFragment2?)
    }

    /**
     * Delayed step of the add button: batch mode is switched on before the default URL is selected
     * as the tag.
     */
    private fun addDefaultTab() {
        viewModel.setBatchMode(true)
        viewModel.selectTag(UrlProvider.defaultUrl())
    }

    /**
     * Passes selectedTag as the from tag and currentTag as the to tag.
     */
    private fun syncCurrentTab() {
        switchTab(viewModel.selectedTag, viewModel.currentTag)
    }

    /**
     * Both observers use the activity as lifecycle owner, so they stay registered for the
     * activity's lifetime rather than this fragment's view.
     */
    private fun  observeViewModel() {
        // Every new tab list value rebinds all rows of the adapter.
        viewModel.tabBeans.observe(requireActivity()) {
            adapter.notifyDataSetChanged()
        }

        // Code 0 only sets menu mode 17; the other codes below also change fragments.
        viewModel.tabState.observe(requireActivity()) {
            when(it) {
                0 -> {
                    viewModel.setMenuMode(17)
                }
                1 -> {
                    viewModel.setMenuMode(17)
                    // Switching waits 300 ms, which matches getAnimationDuration and the exit
                    // animation, so the panel closes before the fragments change.
                    handler.postDelayed({
                        syncCurrentTab()
                    }, 300)
                }
                // Closes the selected tab, passing the last tab's tag as the from argument of
                // closeTab.
                2 -> {
                    closeTab(
                        viewModel.tabBeans.value?.get(viewModel.tabBeans.value!!.size - 1)?.tag!!,
                        viewModel.selectedTag
                    )
                }
                3 -> {
                    showCurrentFragment()
                }
                // Opens a WebFragment tagged with the default URL and removes the fragment tagged
                // currentTag.
                4 -> {
                    openNewTab(UrlProvider.defaultUrl(), viewModel.currentTag)
                }
                // The currentTag fragment is only hidden, not removed, before the new WebFragment
                // is added under selectedTag.
                5 -> {
                    replaceWithWeb(
                        viewModel.selectedTag,
                        viewModel.currentTag
                    )
                    viewModel.setMenuMode(17)
                }
            }
        }
    }

    private fun switchTab(from: String, to: String) {
        TabNavigator.switchTo(requireActivity() as BaseActivity2, from, to)
    }

    /**
     * The adapter must exist before bindListeners attaches its listener and before
     * observeViewModel notifies it. tabBeans must already hold a list here, or the !! throws.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        viewModel = (ViewModelProvider(requireActivity()).get(BrowseVM2::class.java)!!)
        handler = (Handler(Looper.getMainLooper())!!)
        recyclerView = (findView(R.id.rv_tab_recyclerview))
        background = (findView(R.id.iv_tab_background))
        add = (findView(R.id.ib_tab_addTab))
        layout = (findView(R.id.ll_tab))
        // The drawable is created with radius 8 and the panel colour, then setCornerRadii is
        // applied with 50, 50, 0, 0.
        val drawable = DrawableUtils.createRoundedDrawable(8f, resources.getColor(
            com.cn.gardelin.R.color.browse_tab_white
        ))

        DrawableUtils.setCornerRadii(drawable, 50f, 50f, 0f, 0f)

        layout.background = drawable
        adapter = TabAdapter(viewModel.tabBeans.value!!, requireContext())
        recyclerView.setLayoutManager(LinearLayoutManager(requireContext()))
        recyclerView.setAdapter(adapter)
        bindListeners()
        observeViewModel()
    }

    fun bindListeners() {
        // Does the same as dismiss: sets menu mode 17.
        background.setOnClickListener {
            viewModel.setMenuMode(17)
        }
        add.setOnClickListener {
            // ClickGuard is keyed by the view id, so repeated taps on the add button within its
            // throttle window are ignored.
            if (!ClickGuard.isThrottled(R.id.ib_tab_addTab)) {
                viewModel.setMenuMode(17)
                // The default tab is added after 300 ms, the same length as getAnimationDuration
                // and the exit animators.
                handler.postDelayed({
                    addDefaultTab()
                }, 300)
            }
        }
        adapter.setListener(object: TabAdapter.Listener {
            override fun onItemClick(
                holder: TabAdapter.ViewHolder,
                view: TextView,
                position: Int
            ) {
                // A row tap turns tab-list mode and batch mode off, then selects the tapped tab's
                // tag. A null tag skips the selection.
                viewModel.setTabListMode(false)
                viewModel.setBatchMode(false)
                viewModel.tabBeans.value?.get(position)?.tag?.let { viewModel.selectTag(it) }
            }

            override fun onCloseClick(
                holder: TabAdapter.ViewHolder,
                view: ImageView,
                position: Int
            ) {
                // The throttle key is the close icon's id, shared by every row, so a second close
                // on any row within the window is ignored.
                if (!ClickGuard.isThrottled(R.id.iv_close_tab)){
                    val itemView = holder.itemView
                    // The row slides left by its full measured width over 500 ms. The list change
                    // waits until the animation ends.
                    val anim = ObjectAnimator.ofFloat(itemView, "translationX", 0f, -(itemView.measuredWidth).toFloat())
                    anim.duration = 500
                    anim.addListener(object :Animator.AnimatorListener{
                        override fun onAnimationStart(animation: Animator) {}

                        override fun onAnimationEnd(animation: Animator) {
                            viewModel.setTabListMode(true)
                            viewModel.setBatchMode(false)
                            // The tag is read before removeAt, because after removal the same
                            // position would point at the following tab.
                            viewModel.tabBeans.value?.get(position)?.tag?.let { viewModel.selectTag(it) }
                            val tabs = viewModel.tabBeans.value!!
                            // Edits the current list in place, publishes it with setTabBeans, and
                            // tells the adapter that only this row was removed.
                            tabs.removeAt(position)
                            viewModel.setTabBeans(tabs)
                            adapter.notifyItemRemoved(position)
                            // With any count other than one, only the row's rotation is reset over
                            // 60 ms. When exactly one row remains and tabState is 4, the view
                            // instead slides back in from the right over 500 ms.
                            if (adapter.itemCount != 1){
                                holder.itemView.animate().rotation(0f).setDuration(60).start()
                                return
                            }
                            if (viewModel.tabState.value == 4){
                                val animator = ObjectAnimator
                                    .ofFloat(itemView, "translationX", itemView.measuredWidth.toFloat(), 0f)
                                animator.setDuration(500).start()
                                return
                            }
                            holder.itemView.animate().rotation(0f).setDuration(60).start()
                        }

                        override fun onAnimationCancel(animation: Animator) {}

                        override fun onAnimationRepeat(animation: Animator) {} })
                    anim.start()
                }
            }
        })
    }

    /**
     * Only sets menu mode 17; no hiding or animation is started here.
     */
    override fun dismiss() {
        viewModel.setMenuMode(17)
    }

    override fun isShowing(): Boolean {
        // The panel counts as showing whenever isHidden returns false.
        return !isHidden
    }

    override fun getLayoutId(): Int =R.layout.browse_fragment_tab

    /**
     * Matches the 300 ms of every animator in animateEnter and animateExit and of both delayed
     * posts.
     */
    override fun getAnimationDuration(): Long {
        return 300
    }

    /**
     * The backdrop fades out while the panel drops 200 px and fades. All three animators start
     * together and run for 300 ms.
     */
    override fun animateExit() {
        val animator = ObjectAnimator.ofFloat(background, "alpha", 1f, 0f).setDuration(300)
        val anim2 = ObjectAnimator.ofFloat(layout, "translationY", 0f, 200f).setDuration(300)
        val anim3 = ObjectAnimator.ofFloat(layout, "alpha",  1f,  0f).setDuration(300)
        animator.start()
        anim2.start()
        anim3.start()
    }

    /**
     * Reverse of animateExit: the panel rises 200 px to its resting place while it and the
     * backdrop fade in.
     */
    override fun animateEnter() {
        val animator = ObjectAnimator.ofFloat(background, "alpha", 0f, 1f).setDuration(300)
        val anim2 = ObjectAnimator.ofFloat(layout, "translationY", 200f, 0f).setDuration(300)
        val anim3 = ObjectAnimator.ofFloat(layout, "alpha", 0f, 1f).setDuration(300)
        animator.start()
        anim2.start()
        anim3.start()
    }
}
