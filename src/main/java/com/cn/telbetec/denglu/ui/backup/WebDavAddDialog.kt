/*
 * Shows a full-height bottom sheet for entering a WebDav account, with a dropdown of preset
 * providers that fills the server address from a parallel array of addresses. It shares
 * WebDavPanelVM with the hosting activity. editIndex decides what is prefilled when the sheet
 * opens, changes as the user picks a provider, is stored with the new account and is reset to -1
 * on dismiss. A new account is saved to DataCenter first and only then added to the view model. A
 * global layout listener keeps the input area between the title and the buttons when the soft
 * keyboard resizes the window.
 */
package com.cn.telbetec.denglu.ui.backup

import adapter.SuggestArrayAdapter
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver.OnGlobalLayoutListener
import android.view.WindowManager
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import com.cn.zenlenix.dialog.BaseBottomDialog
import com.cn.telbetec.denglu.R
import com.cn.telbetec.denglu.entity.WebDavAccount
import com.google.android.material.textfield.TextInputLayout
import app.database2.DataCenter
import app.util.ToastUtils

class WebDavAddDialog : BaseBottomDialog() {
    /**
     * Scoped to the activity, so editIndex and the account list outlive this dialog instance.
     */
    private lateinit var viewModel: WebDavPanelVM
    private lateinit var providerTextView: AutoCompleteTextView      // 预设提供商
    private lateinit var serverAddressView: EditText    // 服务器地址
    private lateinit var userNameView: EditText     // 用户
    private lateinit var passwordView: EditText    // 密码

    /**
     * Kept in step with the provider name array, so a dropdown position picks the matching
     * address.
     */
    private lateinit var providerAddressArray: Array<String>
    private lateinit var inputCustomName: TextInputLayout
    private lateinit var customNameView: EditText    // 服务器自定义名称
    private lateinit var inputContainer: ScrollView
    /**
     * Last measured height of the input area, refreshed on every layout pass by the listener
     * below.
     */
    private var inputContainerHeight = 0
    /**
     * Held in a field so onDestroyView can remove the same instance it added.
     */
    private lateinit var inputContainerOnGlobalLayoutListener: OnGlobalLayoutListener

    override fun getLayoutId(): Int = R.layout.content_add_webdav

    override fun isFullHeight(): Boolean {
        return true
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(requireActivity()).get(WebDavPanelVM::class.java)
        // ADJUST_RESIZE shrinks the window when the keyboard opens, and the resulting layout pass
        // runs the listener below.
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // 添加WebDav
        inputContainer = view.findViewById(R.id.input_container_webdav_panel)
        customNameView = view.findViewById(R.id.et_customName)
        inputCustomName = view.findViewById(R.id.input_webdav_add_customName)
        passwordView = view.findViewById(R.id.et_password)
        userNameView = view.findViewById(R.id.et_username)
        serverAddressView = view.findViewById(R.id.et_server_address)
        providerTextView = view.findViewById(R.id.autoCompleteText_webdav_provider)
        val providerNameArray = resources.getStringArray(R.array.webdav_provider_names)
        providerAddressArray = resources.getStringArray(R.array.webdav_provider_address)
        providerTextView.setDropDownBackgroundResource(R.drawable.bg_autocomplete_dropdown)
        val adapter = SuggestArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, providerNameArray)
        providerTextView.setAdapter(adapter)
        providerTextView.dropDownAnchor = R.id.input_webdav_provider
        val editIndex = viewModel.editIndex
        // Prefill needs editIndex to be a valid index into both the name array and the address
        // array; -1, the value set on dismiss, skips it.
        if (editIndex >= 0) {
            providerTextView.setText(providerNameArray[editIndex])
            serverAddressView.setText(providerAddressArray[editIndex])
        }
        // For index 7 the custom name field is shown and the view scrolls to the bottom in a
        // posted call, because fullScroll needs the laid-out content.
        if (editIndex == 7) {
            inputCustomName.visibility = View.VISIBLE
            inputContainer.post {
                inputContainer.fullScroll(View.FOCUS_DOWN)
            }
        } else {
            inputCustomName.visibility = View.GONE
        }

        providerTextView.setOnItemClickListener { _, _, position, _ ->
            if (position != viewModel.editIndex) {
                viewModel.editIndex = WebDavPanelVM.toEditIndex(position)
                // For 7 the address is cleared for typing and gets focus; otherwise the preset
                // address is filled in and focus moves on to the user name.
                if (viewModel.editIndex == 7) {
                    serverAddressView.setText("")
                    inputCustomName.visibility = View.VISIBLE
                    serverAddressView.requestFocus()
                    inputContainer.post {
                        inputContainer.fullScroll(View.FOCUS_DOWN)
                    }
                } else {
                    serverAddressView.setText(providerAddressArray[position])
                    inputCustomName.visibility = View.GONE
                    userNameView.requestFocus()
                }
            }
        }

        // 关闭
        val btnClose = view.findViewById<Button>(R.id.btn_webdav_cancel)
        BaseBottomDialog.applyRoundedButtonStyle(btnClose)
        btnClose.setOnClickListener {
            dismiss()
        }
        // 添加WebDav账户
        view.findViewById<Button>(R.id.btn_webdav_add).setOnClickListener {
            val u = userNameView.text.toString().trim()
            val p = passwordView.text.toString().trim()
            val addr = serverAddressView.text.toString().trim()
            val name = customNameView.text.toString().trim()
            val webdav = WebDavAccount(viewModel.editIndex, name, u, p, addr, 0)
            // The account is stored first; on failure a toast is shown, the dialog stays open with
            // the entered values and the view model is left unchanged.
            if (!DataCenter.getInstance().addWebDavAccount(webdav)) {
                ToastUtils.show(R.string.failure_webdav_account)
                return@setOnClickListener
            }
            viewModel.addItem(webdav)
            dismiss()
        }

        // 确认键高度超过软键盘后收缩输入区域高度
        val tvTitle = view.findViewById<TextView>(R.id.title_webdav)
        inputContainerOnGlobalLayoutListener = OnGlobalLayoutListener {
            inputContainerHeight = inputContainer.height
            val params = inputContainer.layoutParams as ConstraintLayout.LayoutParams
            val oldHeight = params.height
            val oldConstrained = params.constrainedHeight
            // Example: a title bottom at 200 and a close button top at 900 leave 700 px free. An
            // 800 px input area then becomes WRAP_CONTENT with constrainedHeight, so it is held to
            // its constraints and scrolls, while a 600 px area keeps a fixed 600.
            val freeHeight = btnClose.top - tvTitle.bottom
            if (freeHeight < inputContainerHeight) {
                params.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
                params.constrainedHeight = true
            } else {
                params.height = inputContainerHeight
                params.constrainedHeight = false
            }
            // a new layout pass only when the height rule changed, else each pass would ask for the next
            if (params.height != oldHeight || params.constrainedHeight != oldConstrained) {
                inputContainer.requestLayout()
            }
        }
        inputContainer.viewTreeObserver.addOnGlobalLayoutListener(inputContainerOnGlobalLayoutListener)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Resetting to -1 makes the next opening skip the prefill of provider and address.
        viewModel.editIndex = -1
    }

    override fun onDestroyView() {
        // Removal runs before super while the view still exists; an observer that is no longer
        // alive cannot be used.
        if (inputContainer.viewTreeObserver.isAlive) {
            inputContainer.viewTreeObserver.removeOnGlobalLayoutListener(inputContainerOnGlobalLayoutListener)
        }
        super.onDestroyView()
    }

    companion object {
        private const val T_WEBDAV_ADD = "WebDavAddDialog"
        fun show(fragmentManager: FragmentManager) {
            // Committing a transaction after state is saved would throw, so the call does nothing
            // then.
            if (fragmentManager.isStateSaved) return
            val fragment = fragmentManager.findFragmentByTag(T_WEBDAV_ADD)
            // Works as a toggle: an existing dialog under this tag is removed, unless it is
            // already being removed, instead of a second one being shown.
            if (fragment is WebDavAddDialog) {
                if (!fragment.isRemoving) {
                    fragmentManager.beginTransaction().remove(fragment).commit()
                }
            } else {
                WebDavAddDialog().show(fragmentManager, T_WEBDAV_ADD)
            }
        }
    }
}
