/*
 * Shows the user's one-time-password accounts in a list and keeps their codes current. The list,
 * the search key and the open/closed search state all live in an activity-scoped OtpAuthVM, so
 * they survive when the view is rebuilt. The view model's ticker posts messages to
 * FragmentHandler, which refreshes the adapter's countdown phase or its codes. The ticker is
 * paused and resumed as the fragment pauses, resumes, hides or shows. Accounts are added from a
 * speed dial: by hand, by scanning a QR code, or by importing a scanned code. Results come back
 * through LiveData observers that send matching adapter notifications. The title bar swaps between
 * title and search field using one AnimatorSet whose three animators are retargeted on each swap.
 */
package com.cn.telbetec.denglu.ui.main.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.PopupMenu
import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapter.OtpAccountAdapter
import app.backup.ShareUtils
import app.util.ClipboardUtils
import app.util.ConfirmDialogUtils
import app.util.DensityUtils
import app.util.KeyboardUtils
import app.util.LogUtils
import app.util.ToastUtils
import com.cn.zenlenix.app.BaseFragment2
import com.cn.zenlenix.widget.BaseRecyclerView
import com.cn.zenlenix.widget.EmptyGuideView
import com.cn.zenlenix.widget.ScrollHideListener
import com.cn.zenlenix.widget.TitleBar
import com.cn.gardelin.ui.browse.WebPageActivity
import com.cn.telbetec.denglu.R
import com.cn.telbetec.denglu.entity.OtpAuthEntity
import com.cn.telbetec.denglu.function.otpauth.OtpAuthUtils
import com.cn.telbetec.denglu.ui.main.AccountSyncCallback
import com.cn.telbetec.denglu.ui.main.MainActivity
import com.cn.telbetec.denglu.ui.main.PluginViewModel
import com.cn.telbetec.denglu.ui.main.ScrollToTop
import com.cn.telbetec.denglu.ui.main.ThemeBinder
import com.cn.telbetec.denglu.ui.scan.ScanAgentFragment
import com.cn.telbetec.denglu.widget.ClearEditText
import com.cn.telbetec.denglu.widget.HttpSpinnerHelper
import com.cn.telbetec.denglu.widget.SimpleTextWatcher
import com.google.android.material.textfield.TextInputLayout
import com.leinardi.android.speeddial.SpeedDialActionItem
import com.leinardi.android.speeddial.SpeedDialOverlayLayout
import com.leinardi.android.speeddial.SpeedDialView
import dialog.DialogUtils
import java.lang.ref.WeakReference
import auth.db.CredentialCache

/**
 * The host reaches this fragment through ScrollToTop and AccountSyncCallback. onRefreshRequested
 * reloads from the database, and onAuthError removes one row.
 */
class OtpAuthFragment : BaseFragment2(), ScrollToTop, AccountSyncCallback {
    companion object {
        private const val TAG = "OtpAuthFragment"
        /**
         * Used as the length, in milliseconds, of both the expand and the collapse search
         * animations.
         */
        private const val ANIM_DURATION = 300L
    }

    /**
     * Runs on the main looper and holds the fragment only weakly, so a queued tick does not keep a
     * destroyed fragment alive. If the fragment has been collected, the message is dropped.
     */
    private class FragmentHandler(fragment: OtpAuthFragment) :
        Handler(Looper.getMainLooper()) {
        private val fragmentRef: WeakReference<OtpAuthFragment> = WeakReference(fragment)
        override fun handleMessage(msg: Message) {
            val fragment = fragmentRef.get() ?: return
            when (msg.what) {
                0 -> {
                    // Whoever sends what == 0 must put a Float in obj; anything else throws here.
                    // Codes other than 0 and 1 are ignored.
                    val phase = msg.obj as Float
                    fragment.adapter.refreshPhase(phase)
                }
                1 -> fragment.adapter.refreshPins()
            }
        }
    }

    /**
     * Taken from the activity's ViewModelProvider, so entries, importing and searchKey outlive
     * this fragment's view.
     */
    private lateinit var viewModel: OtpAuthVM

    private lateinit var adapter: OtpAccountAdapter

    /**
     * Kept as a field so onAuthError can read the animator's removeDuration. It is set in initView
     * before any removal can happen.
     */
    private var itemAnimator: RecyclerView.ItemAnimator? = null
    private lateinit var recyclerView: BaseRecyclerView
    private lateinit var speedDialView: SpeedDialView

    private lateinit var searchButton: AppCompatImageView
    private lateinit var closeButton: AppCompatImageView
    /**
     * Horizontal distance from the invisible left button to the close button. Expanding search
     * slides the search icon by its negative; for example, leftX 16 and closeX 320 give 304, so
     * the icon moves to translationX -304.
     */
    private var closeButtonOffset = 0F
    private lateinit var searchEditText: EditText
    private lateinit var textWatcher: TextWatcher

    /**
     * Expand and collapse both reconfigure this same set and its three animators. Starting one
     * while the other runs retargets the running animation rather than stacking a second one.
     */
    private val animatorSet = AnimatorSet()
    private val animators = listOf(ObjectAnimator(), ObjectAnimator(), ObjectAnimator())
    /**
     * Created disabled and enabled only while the speed dial is open (see onToggleChanged). A back
     * press then closes the dial instead of being handled further up.
     */
    private val backCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            if (speedDialView.isOpen) {
                speedDialView.close(true)
            }
        }
    }

    override fun getLayoutId() = R.layout.fragment_otp_auth

    @SuppressLint("ClickableViewAccessibility")
    override fun initView(view: View, savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(requireActivity()).get(OtpAuthVM::class.java)

        val textView = findView<TextView>(R.id.title_bar_title_text_view)
        val headerBackground = findView<View>(R.id.header_lay)
        ThemeBinder.bindTheme(
            textView,
            headerBackground,
            ViewModelProvider(requireActivity())[PluginViewModel::class.java],
            this
        )

        textView.setText(R.string.otp_auth)
        searchButton = view.findViewById(R.id.imv_search_otp)
        val searchBarStub = view.findViewById<TitleBar>(R.id.search_bar)

        // 搜索文本框
        searchEditText = AppCompatEditText(ContextThemeWrapper(requireActivity(), R.style.EditTextStyle))
        searchEditText.setHint(R.string.search_hint)
        searchBarStub.setSomeTextStyle(searchEditText)
        textWatcher = object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Every text change runs a search. Characters up to and including space are
                // trimmed first, so "  abc " searches "abc" and spaces alone search "".
                viewModel.search(s.toString().trim { it <= ' ' })
            }
        }
        searchEditText.addTextChangedListener(textWatcher)
        searchEditText.gravity = Gravity.CENTER
        searchBarStub.addCenterView(searchEditText)

        // 关闭图标
        closeButton = searchBarStub.rightButton
        val leftButton = searchBarStub.leftButton
        // Set to INVISIBLE rather than GONE, so the button still takes part in layout and
        // measureCloseOffset can read its x.
        leftButton.visibility = View.INVISIBLE
        // 布局加载完毕后才计算关闭键的偏移距离
        searchBarStub.post { measureCloseOffset(leftButton) }
        searchButton.setOnClickListener {
            expandSearch(textView, searchBarStub, ANIM_DURATION, it)
        }
        closeButton.setOnClickListener {
            collapseSearch(textView, searchBarStub, ANIM_DURATION, it)
        }
        // importing serves as the "search is open" flag. When true, the expanded state is restored
        // without animation. This post is queued after measureCloseOffset's post, so the offset is
        // already measured when restoreSearchState uses it.
        if (viewModel.importing) {
            searchBarStub.post {
                restoreSearchState(textView, searchBarStub)
            }
        } else {
            // 关闭按钮不可点击
            closeButton.isClickable = false
            // 隐藏搜索文本框
            searchEditText.visibility = View.GONE
        }
        // 列表内容
        val handler = FragmentHandler(this)
        val emptyGuideView = findView<EmptyGuideView>(R.id.empty_guide_view)
        recyclerView = findView(R.id.recyclerView_otp_auth)
        // Any touch on the list hides the keyboard. The event is then handed to the list's own
        // onTouchEvent, whose result decides consumption, so scrolling still works.
        recyclerView.setOnTouchListener { v, event ->
            onRecyclerTouch(v, event)
        }
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        itemAnimator = DefaultItemAnimator()
        recyclerView.itemAnimator = itemAnimator
        val spacing = DensityUtils.dp2px(requireContext(), 12F)
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Adds left, top and right padding of 12dp to each item and no bottom padding.
                // Each gap between rows is therefore one spacing, with 12dp above the first row.
                outRect.set(spacing, spacing, spacing, 0)
            }
        })
        emptyGuideView.setActionListener { onPrivacyClicked(it) }
        recyclerView.setEmptyView(emptyGuideView)
        // The fragment later mutates viewModel.entries directly (add, remove, rename) and follows
        // each change with a matching notify call on this adapter. The two must stay in step.
        adapter = OtpAccountAdapter(viewModel.entries)
        adapter.setActionListener { v, position -> showItemMenu(v, position) }
        adapter.setItemClickListener { v, position ->
            onRefreshClicked(v, position)
        }
        recyclerView.adapter = adapter

        initSpeedDial()
        // Must come after initSpeedDial, because the listener needs the lateinit speedDialView.
        recyclerView.addOnScrollListener(ScrollHideListener(speedDialView))

        viewModel.startTicker(handler)

        // Registered with this fragment as lifecycle owner, so the dispatcher drops the callback
        // when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, backCallback)

        observeViewModel()
    }

    /**
     * Every observer is tied to viewLifecycleOwner, so it stops with the view and is re-added on
     * the next initView.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun observeViewModel() {
        // 视图即将更新
        viewModel.lastUpdate.observe(viewLifecycleOwner) {
            adapter.notifyDataSetChanged()
        }
        // When the view is recreated, this receives the list that onDestroyView pushed back. The
        // adapter is then fully rebound and the ticker restarted.
        viewModel.getEntriesLiveData().observe(viewLifecycleOwner) {
            adapter.notifyDataSetChanged()
            viewModel.resumeTicker()
        }
        viewModel.importState.observe(viewLifecycleOwner) {
            if (it) {
                // A true import state shows a delayed progress dialog; false dismisses it.
                showDialogDelayed(R.string.handling)
            } else {
                dismissDialog()
            }
        }

        // Emits the entries added by an import, which are assumed to be already appended to
        // viewModel.entries. importResult must be set before the emission, or the !! throws.
        viewModel.entryList.observe(viewLifecycleOwner) { entries ->
            val requireActivity = requireActivity()
            val importResult = viewModel.importResult!!
            DialogUtils.showMessage(
                requireActivity,
                getString(
                    R.string.import_result,
                    importResult.total(),
                    importResult.added,
                    importResult.failed
                )
            )
            // 扫码前列表为空，添加一项后才开启显示
            if (viewModel.entries.size == entries.size) {
                viewModel.resumeTicker()
            }
            // New rows start at total minus added. With 5 entries of which 2 are new, rows 3 and 4
            // are inserted and the list scrolls to row 4.
            adapter.notifyItemRangeInserted(viewModel.entries.size - entries.size, entries.size)
            recyclerView.scrollToPosition(adapter.itemCount - 1)
        }
        // Maps import error codes to messages: 256 and 257 show snackbars, 258 shows a confirm
        // dialog. Any other code shows nothing.
        viewModel.errorCode.observe(viewLifecycleOwner) {
            when (it) {
                257 -> {
                    ConfirmDialogUtils.showSnackbar(
                        recyclerView,
                        getString(R.string.no_valid_entry)
                    )
                }
                256 -> {
                    ConfirmDialogUtils.showSnackbar(
                        recyclerView,
                        getString(R.string.decode_error)
                    )
                }
                258 -> {
                    DialogUtils.showConfirm(requireActivity(), R.string.tip_import_otp_empty) { dialog, _ ->
                        dialog.dismiss()
                    }
                }
            }
        }
        // A failed add stops after the error toast. On success the new entry is taken to be the
        // last element. The ticker is resumed only when that entry is the first one in the list.
        viewModel.addResult.observe(viewLifecycleOwner) { result ->
            if (!result) {
                ToastUtils.showError(R.string.tip_add_otp_failure)
                return@observe
            }
            ToastUtils.showSuccess(R.string.tip_add_otp_success)
            if (viewModel.entries.size == 1) {
                viewModel.resumeTicker()
            }
            adapter.notifyItemInserted(viewModel.entries.size - 1)
        }
    }

    /**
     * The ticker is stopped so no further pin refreshes are driven for this view, and the watcher
     * is removed from the field that is about to be discarded.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        recyclerView.stopScroll()
        viewModel.stopTicker()
        searchEditText.removeTextChangedListener(textWatcher)

        // Pushes the current list back into the LiveData. The observer added by the next view
        // receives it as the latest value.
        viewModel.getEntriesLiveData().value = viewModel.entries
    }

    /**
     * Hiding closes the dial without animation and pauses ticking; showing resumes it.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        LogUtils.logWithTag(TAG, "onHiddenChanged->$hidden")
        if (hidden) {
            if (speedDialView.isOpen) {
                speedDialView.close(false)
            }
            viewModel.pauseTicker()
        } else {
            viewModel.resumeTicker()
        }
    }

    override fun onPause() {
        super.onPause()
        viewModel.pauseTicker()
    }

    override fun onRefreshRequested() {
        viewModel.loadDB()
    }

    override fun onNetworkError() {

    }

    /**
     * Resumes only when not hidden, matching onHiddenChanged, so a resumed but hidden fragment
     * does not tick.
     */
    override fun onResume() {
        super.onResume()
        if (!isHidden) {
            viewModel.resumeTicker()
        }
    }

    /**
     * Also used for user deletes. index must be a valid position, or removeAt throws. The ticker
     * pauses while the row is removed and resumes after a fixed 1000 ms; the animator's remove
     * duration is only logged.
     */
    override fun onAuthError(index: Int) {
        viewModel.entries.removeAt(index)
        viewModel.pauseTicker()
        adapter.notifyItemRemoved(index)
        recyclerView.postDelayed({
            viewModel.resumeTicker()
        }, 1000L)
        val removeDuration = itemAnimator!!.removeDuration
        LogUtils.logWithTag(TAG, "getRemoveDuration=$removeDuration")
        ToastUtils.showSuccess(R.string.tip_delete_otp_success)
    }

    override fun scrollToTop() {
        recyclerView.scrollToPosition(0)
    }

    /**
     * Each action id added here is handled in onSpeedDialAction. The overlay is attached only when
     * the layout provides one, and it is raised to elevation 1.
     */
    private fun initSpeedDial() {
        // 添加浮动按钮
        speedDialView = findView(R.id.speedDial_otp_auth)
        // 手动添加
        speedDialView.addActionItem(
            SpeedDialActionItem.Builder(R.id.menu_add_google_auth, R.drawable.ic_keyboard)
                .setLabel(R.string.add_google_auth)
                .setFabImageTintColor(Color.WHITE)
                .setFabBackgroundColor(Color.parseColor("#4caf50"))
                .create()
        )
        // 二维码识别
        speedDialView.addActionItem(
            SpeedDialActionItem.Builder(R.id.menu_import_qr, R.drawable.ic_qr_code)
                .setLabel(R.string.scan_qr_code)
                .setFabImageTintColor(Color.WHITE)
                .setFabBackgroundColor(Color.parseColor("#f59812"))
                .create()
        )
        // 导入
        speedDialView.addActionItem(
            SpeedDialActionItem.Builder(R.id.menu_share_to, R.drawable.ic_share_to_white)
                .setLabel(R.string.import_within_app)
                .setFabImageTintColor(Color.WHITE)
                .setFabBackgroundColor(Color.parseColor("#2296f0"))
                .create()
        )
        ShareUtils.setupSpeedDial(speedDialView)
        val overlayLayout = findView<SpeedDialOverlayLayout>(R.id.overlayLayout)
        if (overlayLayout != null) {
            ViewCompat.setElevation(overlayLayout, 1F)
            speedDialView.overlayLayout = overlayLayout
        }

        speedDialView.setOnChangeListener(object : SpeedDialView.OnChangeListener {
            override fun onMainActionSelected(): Boolean {
                return false
            }

            override fun onToggleChanged(isOpen: Boolean) {
                // Keeps the back callback enabled exactly while the dial is open.
                backCallback.isEnabled = isOpen
            }
        })
        speedDialView.setOnActionSelectedListener { actionItem ->
            onSpeedDialAction(actionItem)
        }
    }

    /**
     * Explains the import steps. The positive button starts the scanner, and the neutral button
     * opens the statement page in the in-app web activity.
     */
    private fun showAddChooser() {
        DialogUtils.builder(requireActivity())
            .setTitle(R.string.tip)
            .setMessage(R.string.tip_import_otp_step)
            .setPositiveButton(R.string.import_within_app) { _, _ ->
                openScanner()
            }
            .setNegativeButton(android.R.string.cancel) { dialog, _ ->
                dialog.dismiss()
            }
            .setNeutralButton(R.string.statement) { _, _ ->
                WebPageActivity.start(
                    requireActivity(),
                    getString(R.string.statement),
                    "https://www.authapp.example/eula/otp-auth.html"
                )
            }
            .show()
    }

    /**
     * The host activity must be MainActivity, or the cast throws. The raw scanned text goes to
     * importFromGoogleAuth, and its outcome comes back through the importState, entryList and
     * errorCode observers.
     */
    private fun openScanner() {
        val mainActivity = requireActivity() as MainActivity
        mainActivity.scanAgentFragment.startScan(false, object :
            ScanAgentFragment.ScanResultCallback {
            override fun onScanned(scanResult: String) {
                LogUtils.logWithTag(TAG, "scanResult->$scanResult")
                viewModel.importFromGoogleAuth(scanResult)
            }
        })
    }

    /**
     * Inflated without a parent because the dialog supplies the container. Each field's watcher
     * clears or sets its error as the user types; the final checks run again in addAccount.
     */
    private fun showAddDialog() {
        val dialogView =
            LayoutInflater.from(requireContext()).inflate(R.layout.view_add_otp, null, false)
        val userNameLayout = dialogView.findViewById<TextInputLayout>(R.id.userName_layout)
        val secretLayout = dialogView.findViewById<TextInputLayout>(R.id.secret_layout)
        val userNameEditText = userNameLayout.editText!!
        val secretEditText = secretLayout.editText!!
        userNameEditText.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (TextUtils.isEmpty(s)) {
                    return
                }
                userNameLayout.isErrorEnabled = false
            }
        })
        secretEditText.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // validateKey returns 0 for a usable key, -2 for too long and -1 for invalid. Any
                // other value only enables the layout.
                val result = OtpAuthUtils.validateKey(s.toString())
                when (result) {
                    0 -> secretLayout.isErrorEnabled = false
                    -2 -> {
                        secretLayout.isEnabled = true
                        secretLayout.error = getString(R.string.otp_secret_too_long)
                    }
                    -1 -> {
                        secretLayout.isEnabled = true
                        secretLayout.error = getString(R.string.otp_secret_invalid)
                    }
                    else -> secretLayout.isEnabled = true
                }
            }
        })
        val spinner = dialogView.findViewById<Spinner>(R.id.type_spinner)
        HttpSpinnerHelper.bind(
            requireContext(), spinner,
            resources.getStringArray(R.array.otp_type)
        )
        val otpProviderView = dialogView.findViewById<ClearEditText>(R.id.otp_provider)

        // The positive button gets a null listener here and is rewired after show(). Tapping Add
        // therefore does not auto-dismiss the dialog, which closes only when addAccount accepts
        // the input. getButton returns null before show().
        val alertDialog =
            DialogUtils.builder(requireActivity())
                .setTitle(R.string.title_add_otp)
                .setPositiveButton(R.string.add, null)
                .setNegativeButton(android.R.string.cancel) { dialog, _ ->
                    dialog.dismiss()
                }
                .setView(dialogView)
                .show()
        alertDialog.getButton(
            AlertDialog.BUTTON_POSITIVE
        ).setOnClickListener {
            addAccount(
                alertDialog,
                userNameLayout,
                secretLayout,
                spinner.selectedItemPosition,
                otpProviderView
            )
        }
    }

    /**
     * The user name is checked for emptiness without trimming, so "  " passes. On any failure the
     * error is shown and the dialog stays open. The result of addRecord arrives through the
     * addResult observer.
     */
    private fun addAccount(
        alertDialog: DialogInterface,
        userNameLayout: TextInputLayout,
        secretLayout: TextInputLayout,
        type: Int,
        otpProviderView: ClearEditText
    ) {
        val userName = userNameLayout.editText!!.text.toString()
        val secret = secretLayout.editText!!.text.toString()
        val otpProvider = otpProviderView.textString
        if (TextUtils.isEmpty(userName)) {
            userNameLayout.isErrorEnabled = true
            userNameLayout.error = getString(R.string.otp_account_name_empty)
            return
        }
        val secretState = OtpAuthUtils.validateKey(secret)
        if (secretState != 0) {
            secretLayout.isEnabled = true
            // Only -2 and -1 set a message. Any other non-zero state still blocks the add, but
            // shows no text.
            when (secretState) {
                -2 -> {
                    secretLayout.error = getString(R.string.otp_secret_too_long)
                }
                -1 -> {
                    secretLayout.error = getString(R.string.otp_secret_invalid)
                }
            }
            return
        }
        userNameLayout.isErrorEnabled = false
        secretLayout.isErrorEnabled = false
        alertDialog.dismiss()
        val entity = OtpAuthEntity()
        // A provider is set only when one was typed; otherwise the entity keeps its default. type
        // is the spinner's selected position in the otp_type array.
        if (!TextUtils.isEmpty(otpProvider)) {
            entity.provider = otpProvider
        }
        entity.secret = secret
        entity.userName = userName
        entity.type = type
        entity.counter = 0
        viewModel.addRecord(entity)
    }

    /**
     * The field is prefilled with the current name and the caret placed at its end. index is fixed
     * when the dialog opens.
     */
    private fun showEditDialog(index: Int) {
        val accountDialog =
            LayoutInflater.from(requireContext())
                .inflate(R.layout.view_account_name, null, false)
        val userNameLayout = accountDialog.findViewById<TextInputLayout>(R.id.account_name_layout)
        val userNameEditText = userNameLayout.editText!!
        val originalName = viewModel.entries[index].userName
        userNameEditText.setText(originalName)
        userNameEditText.setSelection(originalName.length)
        userNameEditText.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.toString().trim { it <= ' ' }.isEmpty()) {
                    return
                }
                userNameLayout.isErrorEnabled = false
            }
        })
        val alertDialog =
            DialogUtils.builder(requireActivity())
                .setTitle(R.string.edit)
                .setView(accountDialog)
                .setNegativeButton(android.R.string.cancel) { dialog, _ ->
                    dialog.dismiss()
                }
                .setPositiveButton(android.R.string.ok, null)
                .show()
        alertDialog.getButton(
            AlertDialog.BUTTON_POSITIVE
        ).setOnClickListener {
            val str = userNameEditText.text.toString().trim { it <= ' ' }
            val uid = viewModel.entries[index].uid
            // The name is trimmed before comparing, so "  alice " against an original "alice"
            // counts as unchanged. Both an empty and an unchanged name are rejected with the same
            // tip.
            if (TextUtils.isEmpty(str) || str == originalName) {
                userNameLayout.isErrorEnabled = true
                userNameLayout.error = getString(R.string.account_name_empty_tip)
                return@setOnClickListener
            }
            viewModel.entries[index].userName = str
            // The in-memory entry is renamed first, then the row is notified with payload 1 so the
            // adapter can bind just that change. The cache is updated by the uid read before the
            // rename.
            adapter.notifyItemChanged(index, 1)
            CredentialCache.getInstance().updateName(uid, str)
            alertDialog.dismiss()
        }
    }

    /**
     * Always returns false. The QR action differs from openScanner: it parses the scan as an
     * otpauth URI itself and shows a decode-error snackbar when parsing gives null.
     */
    private fun onSpeedDialAction(actionItem: SpeedDialActionItem): Boolean {
        when (actionItem.id) {
            R.id.menu_add_google_auth -> {
                showAddDialog()
            }
            R.id.menu_import_qr -> {
                val mainActivity = requireActivity() as MainActivity
                mainActivity.scanAgentFragment.startScan(false, object :
                    ScanAgentFragment.ScanResultCallback {
                    override fun onScanned(scanResult: String) {
                        val uri = OtpAuthUtils.parseOtpAuthUri(scanResult)
                        if (uri != null) {
                            viewModel.parseOtpAuthUri(uri)
                        } else {
                            ConfirmDialogUtils.showSnackbar(
                                recyclerView,
                                getString(R.string.decode_error)
                            )
                        }
                    }
                })
            }
            R.id.menu_share_to -> {
                showAddChooser()
            }
            else -> {}
        }
        return false
    }

    /**
     * Reads both x positions after layout has run, since before layout both are 0 and the offset
     * would be 0.
     */
    private fun measureCloseOffset(leftButton: AppCompatImageView) {
        val (leftX, closeX) = leftButton.x to closeButton.x
        closeButtonOffset = closeX - leftX
    }

    /**
     * Reverses expandSearch. The title fades in, the bar fades out, and the icon slides from
     * wherever it currently is back to 0, so an interrupted expand collapses smoothly. Listeners
     * are cleared first so only hideSearchListener runs at the end.
     */
    private fun collapseSearch(
        textView: TextView,
        searchBarStub: TitleBar,
        duration: Long,
        anchorView: View
    ) {
        viewModel.importing = false
        val pluginSearchShow = animators[0]
        pluginSearchShow.setTarget(textView)
        pluginSearchShow.setPropertyName("alpha")
        pluginSearchShow.setFloatValues(0F, 1F)

        val searchBarHide = animators[1]
        searchBarHide.setTarget(searchBarStub)
        searchBarHide.setPropertyName("alpha")
        searchBarHide.setFloatValues(1F, 0F)

        val searchIconShow = animators[2]
        searchIconShow.setTarget(searchButton)
        searchIconShow.setPropertyName("translationX")
        searchIconShow.setFloatValues(searchButton.translationX, 0F)

        animatorSet.playTogether(animators)
        animatorSet.duration = duration
        animatorSet.removeAllListeners()
        animatorSet.addListener(hideSearchListener)
        animatorSet.start()

        KeyboardUtils.hideSoftInput(searchEditText)
        closeButton.isClickable = false
        // The watcher is still attached, so clearing the text also runs viewModel.search with "".
        searchEditText.setText("")
    }

    /**
     * Applies the final state of expandSearch at once. Setting searchKey fires the watcher, so the
     * filtered list is searched again with the stored key.
     */
    private fun restoreSearchState(
        textView: TextView,
        searchBarStub: TitleBar,
    ) {
        textView.alpha = 0F
        searchBarStub.alpha = 1F
        searchButton.translationX = -closeButtonOffset
        closeButton.isClickable = true
        searchEditText.visibility = View.VISIBLE
        searchEditText.setText(viewModel.searchKey)
        searchButton.isClickable = false
    }

    /**
     * The title fades out, the bar fades in, and the icon slides from 0 to -closeButtonOffset. The
     * search button is disabled at once so repeated taps cannot restart the animation; the close
     * button becomes clickable only when the animation ends.
     */
    private fun expandSearch(
        textView: TextView,
        searchBarStub: TitleBar,
        duration: Long,
        anchorView: View
    ) {
        viewModel.importing = true
        val pluginSearchHide = animators[0]
        pluginSearchHide.setTarget(textView)
        pluginSearchHide.setPropertyName("alpha")
        pluginSearchHide.setFloatValues(1F, 0F)

        val searchBarShow = animators[1]
        searchBarShow.setTarget(searchBarStub)
        searchBarShow.setPropertyName("alpha")
        searchBarShow.setFloatValues(0F, 1F)

        val searchIconHide = animators[2]
        searchIconHide.setTarget(searchButton)
        searchIconHide.setPropertyName("translationX")
        searchIconHide.setFloatValues(0F, -closeButtonOffset)

        animatorSet.playTogether(animators)
        animatorSet.duration = duration
        animatorSet.removeAllListeners()
        animatorSet.addListener(showSearchListener)
        animatorSet.start()

        searchButton.isClickable = false
    }

    private fun onRecyclerTouch(v: View, event: MotionEvent): Boolean {
        val searchEditText = searchEditText
        KeyboardUtils.hideSoftInput(searchEditText)
        return recyclerView.onTouchEvent(event)
    }

    private fun onPrivacyClicked(v: View) {
        WebPageActivity.start(
            requireActivity(),
            getString(R.string.privacy_policy),
            "https://www.authapp.example/eula/otp-auth.html"
        )
    }

    /**
     * The popup is anchored to the tapped view. The position captured here is the one used when an
     * item is picked.
     */
    private fun showItemMenu(v: View, index: Int) {
        val popupMenu = PopupMenu(requireContext(), v, Gravity.END)
        val menu = popupMenu.menu
        popupMenu.menuInflater.inflate(R.menu.menu_otp_item, menu)
        popupMenu.setOnMenuItemClickListener { menuItem ->
            onItemMenuSelected(index, menuItem)
        }
        popupMenu.show()
    }

    /**
     * Delete asks for confirmation, removes the account from the cache by uid, then reuses
     * onAuthError to drop the row. Copy copies the entry's current pin. Returns true only for
     * these three items.
     */
    private fun onItemMenuSelected(index: Int, menuItem: MenuItem): Boolean {
        val entry = viewModel.entries[index]
        when (menuItem.itemId) {
            R.id.action_delete -> {
                DialogUtils.showConfirm(requireActivity(), R.string.confirm_delete) { _, _ ->
                    CredentialCache.getInstance().remove(entry.uid)
                    onAuthError(index)
                }
                return true
            }
            R.id.action_copy -> {
                ClipboardUtils.copy(entry.pin, getString(R.string.tip_copy_success))
                return true
            }
            R.id.action_edit -> {
                showEditDialog(index)
                return true
            }
        }
        return false
    }

    /**
     * Recomputes one entry's code. When the result is empty it only logs; otherwise it refreshes
     * that row with payload 3.
     */
    private fun onRefreshClicked(v: View, position: Int) {
        val pin = viewModel.computeCodeAt(position)
        if (TextUtils.isEmpty(pin)) {
            LogUtils.logWithTag(
                TAG,
                "OnRefreshIconClickListener->generatePIN==null"
            )
            return
        }
        adapter.notifyItemChanged(position, 3)
    }

    /**
     * Runs when the expand animation ends. The field is made visible before the keyboard is
     * requested for it. backupEntries here and refreshEntries in hideSearchListener bracket each
     * search session.
     */
    private val showSearchListener = object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            closeButton.isClickable = true
            searchEditText.visibility = View.VISIBLE
            viewModel.backupEntries()
            KeyboardUtils.showSoftInput(searchEditText)
        }
    }
    /**
     * Runs when the collapse animation ends. It re-enables the search button, hides the field and
     * calls refreshEntries.
     */
    private val hideSearchListener = object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            searchButton.isClickable = true
            searchEditText.visibility = View.GONE
            viewModel.refreshEntries()
        }
    }
}
