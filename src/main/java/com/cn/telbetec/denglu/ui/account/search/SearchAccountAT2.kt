/*
 * Shows a search screen for saved accounts: a search field placed in the title bar sends trimmed
 * text to SearchAccountVM, and a horizontal row of tags sets the view model's searchTags and calls
 * filterResults. Results appear in one list through MergedAccountAdapter, which joins the login,
 * custom and wallet adapters over the view model's result lists and its counts object. Tapping a
 * row opens the detail screen for that account's class through an activity-result launcher, and a
 * returned position removes that row. initView has to obtain the view model before setupResultList
 * runs, because the adapters and the item decoration read its lists. dispatchTouchEvent calls
 * binding.lock or binding.unlock on every touch, depending on where the touch lands and whether
 * the tag row can scroll left.
 */
package com.cn.telbetec.denglu.ui.account.search

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextWatcher
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cn.zenlenix.app.BaseActivity2
import com.cn.zenlenix.utils.SystemUiUtils
import com.cn.zenlenix.widget.BaseRecyclerView
import com.cn.zenlenix.widget.TitleBar
import com.cn.zenlenix.widget.ToolbarHelper
import com.cn.telbetec.denglu.R
import com.cn.telbetec.denglu.entity.BaseCredential
import com.cn.telbetec.denglu.entity.CustomAccount
import com.cn.telbetec.denglu.entity.LoginAccount
import com.cn.telbetec.denglu.entity.WalletAccount
import com.cn.telbetec.denglu.ui.account.custom.AccountDetail_CustomAT
import com.cn.telbetec.denglu.ui.account.login.AccountDetail_LoginAT
import com.cn.telbetec.denglu.ui.account.wallet.AccountDetail_WalletAT
import com.cn.telbetec.denglu.ui.adapter.AccountLoginAdapter
import com.cn.telbetec.denglu.ui.adapter.AccountSearchTagAdapter
import com.cn.telbetec.denglu.ui.adapter.CustomAccountAdapter
import com.cn.telbetec.denglu.ui.adapter.MergedAccountAdapter
import com.cn.telbetec.denglu.ui.adapter.WalletListAdapter
import com.cn.telbetec.denglu.widget.ClearEditText
import com.cn.telbetec.denglu.widget.SimpleTextWatcher
import app.util.DensityUtils
import util.ImeHelper
import app.util.KeyboardUtils

class SearchAccountAT2 : BaseActivity2() {

    companion object {
        @JvmStatic
        fun start(context: Context) {
            // Starts the screen with a plain intent that carries no extras or flags.
            context.startActivity(Intent(context, SearchAccountAT2::class.java))
        }
    }

    private lateinit var viewModel: SearchAccountVM

    /**
     * Bound to the main looper, so the delayed keyboard request in initView runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    private lateinit var mSearchEditText: ClearEditText
    private lateinit var mTextWatcher: TextWatcher

    private lateinit var mRecyclerViewResult: BaseRecyclerView
    private lateinit var mRecyclerViewTag: BaseRecyclerView

    private lateinit var tagAdapter: AccountSearchTagAdapter
    /**
     * Backs the tag adapter directly; onTagClick changes the selected flags in this list in place
     * and then notifies the adapter.
     */
    private val tagList = ArrayList<AccountSearchTagAdapter.TagInfo>()

    private lateinit var resultAdapter: MergedAccountAdapter

    /**
     * Registered as a field initializer, so registration happens during construction, before the
     * activity is started, as the Activity Result API requires.
     */
    private val accountLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onAccountResult(result)
        }

    override fun createToolbarHelper(): ToolbarHelper {
        return ToolbarHelper.Builder()
            .enableDarkMode()
            .build()
    }

    override fun configureWindow() {
        addUiFlags(UiConfig.STATUS_LIGHT_COMPAT, UiConfig.WHITE_NAVIGATION)
    }

    override fun getLayoutId(): Int {
        return R.layout.account_search_at
    }

    override fun initView(savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(this)[SearchAccountVM::class.java]
        val toolbar = findView<TitleBar>(R.id.title_bar)
        toolbar.leftButton.setOnClickListener { onBackClick(it) }
        val statusBarPlaceHolder = findViewById<View>(R.id.status_bar_place_holder)
        // The status bar placeholder takes the toolbar's colour and gets its height from the
        // system inset, so it looks like part of the toolbar.
        statusBarPlaceHolder.setBackgroundColor(toolbar.backgroundColor)
        SystemUiUtils.bindInsetHeight(statusBarPlaceHolder, this)
        ViewCompat.setElevation(statusBarPlaceHolder, 0f)
        ViewCompat.setElevation(toolbar, 0f)

        // The search field is built in code with a themed context and then handed to the toolbar
        // as its centre view.
        val editWrapper = ContextThemeWrapper(this, R.style.ClearEditTextStyle_Add)
        mSearchEditText = ClearEditText(editWrapper)
        mSearchEditText.setHint(R.string.account_search_hint)
        mSearchEditText.setDrawableRight(R.drawable.ic_delete_gray_18dp)
        toolbar.setSomeTextStyle(mSearchEditText)
        mTextWatcher = object : SimpleTextWatcher() {
            override fun onTextChanged(key: CharSequence, start: Int, before: Int, count: Int) {
                val value = key.toString()
                // trim leading and trailing whitespace
                var startPos = 0
                // For empty text endPos is -1, so the loop never runs and subSequence(0, 0) gives
                // an empty string.
                var endPos = value.length - 1
                var startFinished = false

                while (startPos <= endPos) {
                    val check = if (startFinished) value[endPos] else value[startPos]
                    // Any character up to and including the space code counts as whitespace, which
                    // includes control characters such as tab and newline.
                    val isSpace = check <= ' '
                    if (!startFinished) {
                        if (!isSpace) {
                            startFinished = true
                        } else {
                            startPos++
                        }
                    } else {
                        if (!isSpace) {
                            break
                        }
                        endPos--
                    }
                }
                // For "  ab ", startPos moves to 2 on 'a', then endPos drops from 4 to 3 on 'b',
                // which gives "ab". For all-whitespace text, startPos passes endPos and the result
                // is empty, so search resets the results.
                val trimValue = value.subSequence(startPos, endPos + 1).toString()
                search(trimValue)
            }
        }
        mSearchEditText.addTextChangedListener(mTextWatcher)
        mSearchEditText.setGravity(Gravity.CENTER)
        toolbar.addCenterView(mSearchEditText)

        val emptyView = findView<View>(R.id.place_holder_layout)
        mRecyclerViewResult = findView<BaseRecyclerView>(R.id.recyclerView_search)

        setupTagList()
        setupResultList(emptyView)

        // The soft keyboard is requested right away for the field and again 200 ms later through
        // ImeHelper, via the main-thread handler.
        KeyboardUtils.showSoftInput(mSearchEditText)
        handler.postDelayed({
            showSoftKeyboard()
        }, 200L)
    }


    @SuppressLint("ClickableViewAccessibility", "NotifyDataSetChanged")
    private fun setupResultList(emptyPlaceHolder: View) {
        mRecyclerViewResult.setEmptyView(emptyPlaceHolder)
        mRecyclerViewResult.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // A 14 dp margin in pixels; at density 2 this is 28 px, giving 28 px on each side and 14
        // px above and below a custom-account card.
        val margin = DensityUtils.dp2px(applicationContext, 14f)
        mRecyclerViewResult.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                if (parent.adapter == null) {
                    super.getItemOffsets(outRect, view, parent, state)
                    return
                }
                val index = parent.getChildAdapterPosition(view)
                // getChildAdapterPosition returns -1 (NO_POSITION) when the view is not bound to
                // an adapter position, so the offsets are left unchanged.
                if (index == -1) {
                    return
                }
                // The adapter position indexes the merged result list in viewModel.counts, so only
                // custom-account rows get card margins. The first row gets no top margin, and two
                // custom rows next to each other end up one full margin apart (half below plus
                // half above).
                when (viewModel.counts.results[index]) {
                    is CustomAccount -> {
                        outRect.left = margin
                        outRect.right = margin
                        outRect.bottom = margin / 2
                        if (index == 0) {
                            outRect.top = 0
                        } else {
                            outRect.top = margin / 2
                        }
                    }
                    else -> {
                        super.getItemOffsets(outRect, view, parent, state)
                    }
                }
            }
        })
        val loginAdapter = AccountLoginAdapter(viewModel.loginResults, this)
        val customAdapter = CustomAccountAdapter(viewModel.customResults)
        val walletAdapter = WalletListAdapter(viewModel.walletResults)
        resultAdapter = MergedAccountAdapter(
            loginAdapter,
            customAdapter,
            walletAdapter,
            viewModel.counts
        )
        resultAdapter.setOnItemClickListener { view: View, position: Int ->
            openAccountDetail(view, position)
        }
        mRecyclerViewResult.adapter = resultAdapter
        mRecyclerViewResult.setOnTouchListener { v, event ->
            onResultTouch(v, event)
        }
        viewModel.resultCount.observe(this) {
            onResultCountChanged(it)
        }
    }

    private fun openAccountDetail(view: View?, position: Int) {
        // Chooses the detail activity from the runtime class of the tapped result. Any other
        // BaseCredential subtype throws. The uid and list position go with the intent.
        val account = viewModel.counts.results[position] as BaseCredential
        val cls: Class<*> = when (account) {
            is LoginAccount -> AccountDetail_LoginAT::class.java
            is CustomAccount -> AccountDetail_CustomAT::class.java
            is WalletAccount -> AccountDetail_WalletAT::class.java
            else -> throw IllegalArgumentException("unknown account type:" + account.displayName)
        }
        val intent = Intent(this, cls)
        intent.putExtra("accountUId", account.uid)
        intent.putExtra("accountPosition", position)
        accountLauncher.launch(intent)
    }

    private fun onResultTouch(view: View?, event: MotionEvent): Boolean {
        KeyboardUtils.hideSoftInput(mSearchEditText)
        // Every touch on the result list hides the keyboard first. The event is then passed to the
        // list's own onTouchEvent so scrolling still works, and its return value is used.
        return mRecyclerViewResult.onTouchEvent(event)
    }

    private fun onResultCountChanged(count: Int) {
        // A negative count is ignored, and any other value rebuilds the whole merged list.
        if (count >= 0) {
            resultAdapter.notifyDataSetChanged()
        }
    }

    private fun setupTagList() {
        mRecyclerViewTag = findViewById(R.id.recyclerView_search_tag)
        mRecyclerViewTag.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        val tags = resources.getStringArray(R.array.tag_name_search_account)
        // Only the first tag (index 0) starts out selected.
        tags.forEachIndexed { index, tagName ->
            tagList.add(AccountSearchTagAdapter.TagInfo(tagName, index == 0))
        }
        tagAdapter = AccountSearchTagAdapter(tagList)
        mRecyclerViewTag.adapter = tagAdapter
        tagAdapter.setOnItemClickListener { view, position ->
            onTagClick(view, position)
        }
    }

    private fun onTagClick(view: View?, position: Int) {
        val tag = tagList[position]
        // Tapping the first tag selects it and clears every other tag. Tapping it again while it
        // is already selected does nothing.
        if (position == 0) {
            // 'ALL'
            if (!tag.selected) {
                tag.selected = true
                for (i in 1 until tagList.size) {
                    tagList[i].selected = false
                }
                tagAdapter.notifyDataSetChanged()

                viewModel.searchTags = tagAdapter.getSelectedTags()
                viewModel.filterResults()
            }
        } else if (tagAdapter.countSelected() != 1 || !tag.selected) {
            tagList[0].selected = false
            tag.selected = !tag.selected
            tagAdapter.notifyDataSetChanged()

            viewModel.searchTags = tagAdapter.getSelectedTags()
            viewModel.filterResults()
        }
    }

    /**
     * Reused buffers, so a touch event does not allocate.
     */
    private val location = IntArray(2)
    private val tagBounds = RectF()

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        ev?.apply {
            // The tag row's screen bounds are measured on the first touch and then kept. While the
            // row still has zero width or height the rectangle stays empty, so it is measured
            // again on the next touch.
            if (tagBounds.isEmpty) {
                mRecyclerViewTag.getLocationOnScreen(location)
                tagBounds.left = location[0].toFloat()
                tagBounds.top = location[1].toFloat()
                tagBounds.right = tagBounds.left + mRecyclerViewTag.width
                tagBounds.bottom = tagBounds.top + mRecyclerViewTag.height
            }
            // hold the lock while the tag list can still scroll back to the left
            if (tagBounds.contains(rawX, rawY)) {
                val canScroll = mRecyclerViewTag.canScrollHorizontally(-1)
                if (canScroll) {
                    binding.lock()
                } else {
                    binding.unlock()
                }
            } else {
                binding.unlock()
            }
        }
        // The event always continues to normal dispatch, whatever the lock state.
        return super.dispatchTouchEvent(ev)
    }


    private fun onBackClick(view: View?) {
        finish()
    }

    private fun showSoftKeyboard() {
        ImeHelper.showSoftInput(this)
    }

    override fun onDestroy() {
        // Removes the watcher before the base destroy, so the field stops calling search once the
        // screen is destroyed.
        mSearchEditText.removeTextChangedListener(mTextWatcher)
        super.onDestroy()
    }


    private fun search(text: String) {
        // Empty text clears the results and refreshes the adapter here. For non-empty text, this
        // method does not notify the adapter itself; the list refresh is left to the resultCount
        // observer.
        if (text.isEmpty()) {
            viewModel.resetSearch()
            resultAdapter.notifyDataSetChanged()
            return
        }
        viewModel.search(text)
    }


    private fun onAccountResult(result: ActivityResult) {
        // Results without an intent are ignored, whatever the result code.
        val data = result.data ?: return
        if (result.resultCode == Activity.RESULT_OK) {
            // The detail screens send a position only after deleting the account; a missing
            // position extra yields -1, in which case nothing is changed.
            val position = data.getIntExtra("position", -1)
            if (position != -1) {
                viewModel.removeResult(position)
                // Removes the row from the view model first and then notifies the adapter at the
                // same position, so both agree on the item count.
                resultAdapter.notifyItemRemoved(position)
            }
        }
    }
}
