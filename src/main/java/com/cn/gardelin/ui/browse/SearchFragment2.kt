package com.cn.gardelin.ui.browse

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import app.util.KeyboardUtils
import com.cn.zenlenix.widget.TitleBar
import com.cn.gardelin.R

class SearchFragment2 : BrowseBaseFragment(), BrowsePage {

    /**
     * Set in initData from the activity-scoped provider. Every click handler, editor action and
     * onHiddenChanged reads it, so these all rely on initView having run first.
     */
    private lateinit var mViewModel: BrowseVM2
    private lateinit var titleBar: TitleBar
    private lateinit var etSearch: EditText
    private lateinit var mBlankView: View

    companion object {
        private val TAG = "SearchFragment"

        @JvmStatic
        fun newInstance() = SearchFragment2()

        fun getTag() = TAG
    }

    override fun getLayoutId(): Int = R.layout.browse_fragment_search2

    override fun initView(rootView: View, savedInstanceState: Bundle?) {
        mBlankView = rootView.findViewById(R.id.view_browse_search)
        titleBar = rootView.findViewById(R.id.titleBar_search)
        // The cast assumes the title bar's center view is an EditText. Any other view type throws
        // ClassCastException here.
        etSearch = titleBar.centerText as EditText

        // Interception is bound to the center text and both side buttons, so a drag that starts on
        // any of them keeps the parent from taking over the gesture.
        bindTouchListeners(
                titleBar.centerText,
                titleBar.leftButton,
                titleBar.rightButton
        )
        initData()
    }

    private fun initData() {
        // The view model is scoped to the activity, so this page shares its state with other pages built
        // on the same owner.
        mViewModel = ViewModelProvider(requireActivity()).get(BrowseVM2::class.java)
        setupListeners()
    }

    private fun setupListeners() {
        titleBar.leftButton.setOnClickListener { onLeftButtonClick(it) }
        titleBar.rightButton.setOnClickListener { onRightButtonClick(it) }
        mBlankView.setOnClickListener { onBlankViewClick(it) }

        // Returning true for GO or SEARCH consumes the action. Other IME actions return false, so
        // the editor's default handling still runs.
        etSearch.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_GO, EditorInfo.IME_ACTION_SEARCH -> {
                    performSearch()
                    true
                }
                else -> false
            }
        }
    }

    /**
     * 左侧按钮区域点击事件处理
     */
    private fun onLeftButtonClick(view: View) {
        // Trimming makes a field of only spaces count as blank: "   " sets menu mode 17, while "
        // abc " is cleared and a second press then sets the mode.
        if (etSearch.text.toString().trim().length == 0) {
            mViewModel.setMenuMode(17)
        } else {
            etSearch.setText("")
        }
    }

    /**
     * 右侧按钮区域点击事件处理
     */
    private fun onRightButtonClick(view: View) {
        performSearch()
    }

    /**
     * 空白区域点击事件处理
     */
    private fun onBlankViewClick(view: View) {
        mViewModel.setMenuMode(17)
        KeyboardUtils.hideSoftInputForActivity(requireActivity())
    }

    /**
     * 执行搜索操作
     */
    private fun performSearch() {
        // Surrounding whitespace is dropped before the value reaches the view model, so "  kotlin
        // " is sent as "kotlin". The keyboard is hidden before the mode changes.
        val query = etSearch.text.toString().trim()
        mViewModel.setSearchValue(query)
        KeyboardUtils.hideSoftInputForActivity(requireActivity())
        // This is the same mode value that the blank-area click, dismiss and the left button on a
        // blank field set.
        mViewModel.setMenuMode(17)
    }

    /**
     * 设置触摸监听器拦截，统一处理
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun bindTouchListeners(vararg views: View) {
        views.forEach {
            it.setOnTouchListener { v, event -> onTouchIntercept(v, event) }
        }
    }

    /**
     * 触摸事件拦截，视图移动的时候不交给父级容器
     */
    private fun onTouchIntercept(v: View, event: MotionEvent): Boolean {
        // Only ACTION_MOVE asks the parent to stop intercepting. Returning false leaves every
        // event to the view's own click and text handling.
        if (event.action == MotionEvent.ACTION_MOVE) {
            v.parent.requestDisallowInterceptTouchEvent(true)
        }
        return false
    }

    override fun onHiddenChanged(z: Boolean) {
        super.onHiddenChanged(z)
        // z is true when the fragment becomes hidden, so this branch runs only when it is shown
        // again.
        if (!z) {
            // 显示时把当前网页地址填入搜索框，首页则清空
            val url = mViewModel.getWebView().value?.url
            // When the web view or its URL is null or empty, the field keeps its previous text and
            // only the keyboard opens.
            if (!TextUtils.isEmpty(url)) {
                // The bundled home page shows an empty field instead of its file URL.
                if (url == "file:///android_asset/home.html") {
                    etSearch.setText(null)
                } else {
                    etSearch.setText(url)
                }
                // Selecting the whole text lets the first keystroke replace the URL. For the home
                // page the length is 0, so the selection is empty.
                etSearch.setSelection(0, etSearch.text.toString().length)
            }
            KeyboardUtils.showSoftInput(etSearch)
        }
    }

    /**
     * This reads the fragment's hidden flag, which is the same flag onHiddenChanged reacts to.
     */
    override fun isShowing(): Boolean = !isHidden

    override fun dismiss() {
        mViewModel.setMenuMode(17)
    }

    /**
     * 动画支持
     * 获取动画时长
     */
    override fun getAnimationDuration(): Long = 300

    /**
     * 淡出视图的动画
     */
    override fun animateExit() {
        // The two fades start separately and run together for the 300 ms from
        // getAnimationDuration. Nothing hides or removes the views once alpha reaches 0.
        val blankViewAlpha = ObjectAnimator.ofFloat(mBlankView, "alpha", 1f, 0f)
        blankViewAlpha.duration = getAnimationDuration()
        blankViewAlpha.start()

        val titleBarAlpha = ObjectAnimator.ofFloat(titleBar, "alpha", 1f, 0f)
        titleBarAlpha.duration = getAnimationDuration()
        titleBarAlpha.start()
    }

    /**
     * 渐显视图的动画
     */
    override fun animateEnter() {
        // This mirrors animateExit, raising alpha from 0 to 1 over the same duration.
        val blankViewAlpha = ObjectAnimator.ofFloat(mBlankView, "alpha", 0f, 1f)
        blankViewAlpha.duration = getAnimationDuration()
        blankViewAlpha.start()

        val titleBarAlpha = ObjectAnimator.ofFloat(titleBar, "alpha", 0f, 1f)
        titleBarAlpha.duration = getAnimationDuration()
        titleBarAlpha.start()
    }
}
