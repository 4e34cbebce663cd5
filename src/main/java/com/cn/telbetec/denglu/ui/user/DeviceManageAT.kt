/*
 * Screen that lists the current user's login devices and lets the user remove, log out or rename
 * each one. initView wires the list, swipe refresh and adapter menu, then observes the view
 * model's LiveData before asking for the first load. Menu actions go through a confirm or input
 * dialog to view model calls. Results come back through those observers: loading drives the
 * refresh spinner, devices replaces the list, changedPosition removes one row, two error streams
 * go to separate ErrorConsumer3 instances, and actionFinished shows or dismisses a blocking
 * loading dialog.
 */
package com.cn.telbetec.denglu.ui.user

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cn.zenlenix.app.BaseActivity2
import com.cn.zenlenix.widget.BaseRecyclerView
import com.cn.zenlenix.widget.EmptyGuideView
import com.cn.zenlenix.widget.ToolbarHelper
import com.cn.telbetec.denglu.R
import com.cn.telbetec.denglu.entity.DeviceInfo
import com.cn.telbetec.denglu.widget.SimpleTextWatcher
import com.google.android.material.textfield.TextInputLayout
import dialog.DialogUtils
import app.util.DensityUtils
import app.util.DrawableUtils
import rx.ErrorConsumer3
import adapter.DeviceManageAdapter
import app.database2.UserDao

class DeviceManageAT : BaseActivity2() {

    private lateinit var viewModel: DeviceManageVM
    private lateinit var adapter: DeviceManageAdapter
    private lateinit var errorLoader: ErrorConsumer3
    private lateinit var errorOperate: ErrorConsumer3
    /**
     * Holds at most one blocking dialog for device actions. showLoading replaces it, and
     * onLoadingChanged(false) dismisses it and sets it back to null.
     */
    private var loadingDialog: Dialog? = null


    override fun createToolbarHelper(): ToolbarHelper {
        return ToolbarHelper.Builder().setTransparent(true).build()
    }

    override fun configureWindow() {
        // View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        addUiFlags(UiConfig.STATUS_LIGHT_COMPAT)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_device_manage
    }

    override fun initView(savedInstanceState: Bundle?) {
        toolbarHelper.setTitle(getString(R.string.toolbar_key_device_manage))
        // The provider is scoped to this activity, so the view model and its LiveData survive a
        // configuration change.
        viewModel = ViewModelProvider(this).get(DeviceManageVM::class.java)
        findViewById<TextView>(R.id.tv_refresh).background = DrawableUtils.createRoundedDrawable(
            5f,
            ContextCompat.getColor(applicationContext, R.color.app_color)
        )
        findViewById<BaseRecyclerView>(R.id.recycler_view).apply {
            // BaseRecyclerView shows this guide view when the list has no items.
            setEmptyView(this@DeviceManageAT.findViewById<EmptyGuideView>(R.id.empty_guide_view))
            layoutManager = LinearLayoutManager(this@DeviceManageAT)
            addItemDecoration(
                SpacingItemDecoration(
                    DensityUtils.dp2px(applicationContext, 16f),
                    DensityUtils.dp2px(applicationContext, 12f)
                )
            )
            this@DeviceManageAT.adapter = DeviceManageAdapter()
            setAdapter(this@DeviceManageAT.adapter)
            // Maps the menu id the adapter reports for a row to its action. Remove and log out ask
            // for confirmation first, rename opens an input dialog, and any other id is ignored.
            this@DeviceManageAT.adapter.itemActionListener = { id, item, position ->
                when (id) {
                    R.id.menu_device_deny -> confirmRemoveDevice(item, position)
                    R.id.menu_device_logout -> confirmLogoutDevice(item, position)
                    R.id.menu_device_edit -> showRenameDialog(item, position)
                }
            }
        }
        val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).apply {
            setProgressBackgroundColorSchemeResource(R.color.common_background)
            setColorSchemeColors(Color.WHITE)
            // Pull-to-refresh reloads with loadList(false), while the first load in initView
            // passes true.
            setOnRefreshListener { refreshDevices() }
        }
        viewModel.loading.observe(this) { show ->
            setRefreshingState(swipeRefreshLayout, show)
        }
        viewModel.devices.observe(this) { list ->
            updateList(list)
        }
        viewModel.changedPosition.observe(this) { index ->
            onItemRemoved(index)
        }
        // List-loading errors and device-action errors each get their own consumer instance.
        errorLoader = ErrorConsumer3(this)
        viewModel.listError.observe(this) { throwable -> onLoadError(throwable) }
        errorOperate = ErrorConsumer3(this)
        viewModel.actionError.observe(this) { throwable -> onOperateError(throwable) }
        viewModel.actionFinished.observe(this) { loading ->
            onLoadingChanged(loading)
        }
        // Runs after all observers are registered, so the first loading state and result reach the
        // views.
        viewModel.loadList(true)
    }

    private fun refreshDevices() {
        viewModel.loadList(false)
    }

    private fun setRefreshingState(swipeRefreshLayout: SwipeRefreshLayout, loading: Boolean) {
        swipeRefreshLayout.isRefreshing = loading
    }

    private fun updateList(list: List<DeviceInfo>) {
        adapter.submitList(list)
    }

    private fun onItemRemoved(position: Int) {
        // -1 means no row was removed, so the adapter is not notified.
        if (position != -1) {
            adapter.notifyItemRemoved(position)
        }
    }

    private fun onLoadError(throwable: Throwable) {
        errorLoader.accept(throwable)
    }

    private fun onOperateError(throwable: Throwable) {
        errorOperate.accept(throwable)
    }

    private fun onLoadingChanged(loading: Boolean) {
        if (loading) {
            showLoading()
        } else {
            loadingDialog?.dismiss()
            loadingDialog = null
        }
    }

    private fun confirmRemoveDevice(item: DeviceInfo, position: Int) {
        DialogUtils.showConfirm(this, R.string.dialog_remove_device) { _: DialogInterface, _: Int ->
            removeDevice(
                item,
                position
            )
        }
    }

    private fun removeDevice(item: DeviceInfo, position: Int) {
        viewModel.deleteLoginDevice(item.id, position)
    }

    private fun confirmLogoutDevice(item: DeviceInfo, position: Int) {
        DialogUtils.showConfirm(this, R.string.dialog_logout_device) { _: DialogInterface, _: Int ->
            logoutDevice(
                item,
                position
            )
        }
    }

    private fun logoutDevice(item: DeviceInfo, position: Int) {
        // A device without a udid is skipped even after the user confirms, and the view model is
        // not called.
        item.udid?.let { udid ->
            viewModel.logoutLoginDevice(udid, position)
        }
    }

    private fun showLoading() {
        // Dismisses any existing loading dialog before creating a new one, so two never stack when
        // actionFinished reports true twice.
        loadingDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
            loadingDialog = null
        }
        loadingDialog = DialogUtils.createLoadingDialog(this, R.string.toast_loading)
    }

    private fun showRenameDialog(item: DeviceInfo, position: Int) {
        val contentView = LayoutInflater.from(this)
            .inflate(R.layout.dialog_content_device_rename, null, false)
        val media = contentView.findViewById<TextInputLayout>(R.id.input_device_name)
        val editText = media.editText
        editText?.setText(item.name)
        // Puts the cursor after the prefilled name; for example, the name "Phone" gives selection
        // index 5.
        editText?.setSelection(item.name.length)
        // Clears the "empty" error as soon as the field holds non-blank text again.
        editText?.addTextChangedListener(ErrorClearingWatcher(media))
        val dialog = DialogUtils.builder(this)
            .setTitle(R.string.action_device_rename)
            .setNegativeButton(android.R.string.cancel) { dialog2: DialogInterface, which: Int ->
                dismissDialog(
                    dialog2,
                    which
                )
            }
            .setPositiveButton(R.string.dialog_btn_ok, null)
            .setView(contentView)
            .show()
        // getButton only returns the button once the dialog is shown, which is why this runs after
        // show().
        dialog?.getButton(AlertDialog.BUTTON_POSITIVE)
            ?.setOnClickListener { view: View? ->
                onRenameConfirm(
                    editText,
                    media,
                    item,
                    position,
                    dialog,
                )
            }
    }

    private fun onRenameConfirm(
        editText: EditText?, media: TextInputLayout, deviceInfo: DeviceInfo, position: Int,
        dialog: AlertDialog
    ) {
        // The name is trimmed, so input of only spaces counts as empty and shows the error instead
        // of renaming.
        val newName = editText?.text.toString().trim()
        if (TextUtils.isEmpty(newName)) {
            media.isErrorEnabled = true
            media.error = getString(R.string.input_error_empty)
        } else {
            // The dialog closes only after a non-blank name is handed to the view model, together
            // with the row position.
            viewModel.renameLoginDevice(deviceInfo.id, position, newName)
            dialog.dismiss()
        }
    }

    private fun dismissDialog(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    /**
     * Gives every row the same left and right inset and a bottom gap but no top gap. initView
     * passes 16dp and 12dp, converted to pixels.
     */
    private class SpacingItemDecoration(private val spacing: Int, private val bottomSpacing: Int) :
        RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            outRect.set(spacing, 0, spacing, bottomSpacing)
        }
    }

    private class ErrorClearingWatcher(private val layout: TextInputLayout) :
        SimpleTextWatcher() {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Only hides the error for non-blank text, so clearing the field again leaves an error
            // that is already shown.
            if (!TextUtils.isEmpty(s.toString().trim())) {
                layout.isErrorEnabled = false
            }
        }
    }

    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            // The screen opens only when a current user exists. Otherwise a "not logged in"
            // message dialog is shown in the calling activity.
            if (!UserDao.isNoCurrentUser()) {
                activity.startActivity(Intent(activity, DeviceManageAT::class.java))
            } else {
                DialogUtils.builder(activity)
                    .setMessage(R.string.login_tips_not)
                    .show()
            }
        }
    }

}
