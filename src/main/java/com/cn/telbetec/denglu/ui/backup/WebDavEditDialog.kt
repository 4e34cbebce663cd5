/*
 * Shows a full-height bottom dialog for editing one saved WebDAV account, and hands the edited
 * copy with its list position to the activity-scoped WebDavPanelVM. The companion show puts the
 * account and position into the arguments; initView reads them back, fills the fields and wires
 * the buttons. On save, a new account is built that keeps only the original uid, its trimmed
 * inputs are checked for blanks, and it is passed to editItem only when a field differs. After the
 * first layout, measureInputContainer fixes a maximum height for the scroll area and installs a
 * layout listener that adjusts it; onDestroyView removes that listener.
 */
package com.cn.telbetec.denglu.ui.backup

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ScrollView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import app.util.LogUtils
import app.util.ToastUtils
import com.cn.zenlenix.dialog.BaseBottomDialog
import com.cn.telbetec.denglu.R
import com.cn.telbetec.denglu.entity.WebDavAccount
import com.google.android.material.textfield.TextInputLayout

class WebDavEditDialog : BaseBottomDialog() {

    private lateinit var viewModel: WebDavPanelVM

    private lateinit var webDavAccount: WebDavAccount
    private lateinit var serverAddressView: EditText
    private lateinit var userNameView: EditText
    private lateinit var passwordView: EditText
    private lateinit var customNameView: EditText
    private lateinit var inputCustomName: TextInputLayout

    private lateinit var inputContainer: ScrollView
    private lateinit var pointTopView: View
    private lateinit var pointBottomView: View
    /**
     * Stays 0 until measureInputContainer runs, which is also when the listener that reads it is
     * registered.
     */
    private var maxInputHeight: Int = 0
    private lateinit var inputContainerOnGlobalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener

    override fun isFullHeight(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_edit_webdav
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(requireActivity()).get(WebDavPanelVM::class.java)
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        pointTopView = view.findViewById(R.id.point_top_webdav_add_new)
        pointBottomView = view.findViewById(R.id.point_bottom_webdav_add_new)
        inputContainer = view.findViewById(R.id.input_container_webdav_panel)
        // Kept in a field so that onDestroyView can remove this same instance.
        inputContainerOnGlobalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener { updateInputContainerHeight() }

        customNameView = view.findViewById(R.id.et_customName)
        inputCustomName = view.findViewById(R.id.input_webdav_add_customName)
        passwordView = view.findViewById(R.id.et_password)
        userNameView = view.findViewById(R.id.et_username)
        serverAddressView = view.findViewById(R.id.et_server_address)

        // Both arguments are required, and -1 marks a missing position, so a dialog created
        // without the companion show fails at this point.
        val arg = arguments ?: throw IllegalArgumentException("WebDavEditDialog arg is null")
        val account = arg.getParcelable<WebDavAccount>("WebDavAccount")
                ?: throw IllegalArgumentException("WebDavEditDialog WebDavAccount is null")
        webDavAccount = account
        val editPosition = arg.getInt("Position", -1)
        if (editPosition == -1) {
            throw IllegalArgumentException("WebDavEditDialog editPosition is not set")
        }

        // The custom name field shows only when the account already has a non-blank providerName,
        // and onSaveClick checks that name only while it is visible.
        if (webDavAccount.providerName.isNullOrBlank()) {
            inputCustomName.visibility = View.GONE
        } else {
            inputCustomName.visibility = View.VISIBLE
            customNameView.setText(webDavAccount.providerName)
        }
        userNameView.setText(webDavAccount.username)
        passwordView.setText(webDavAccount.password)
        serverAddressView.setText(webDavAccount.address)
        // Puts the cursor after the existing address text.
        serverAddressView.setSelection(webDavAccount.address.length)
        serverAddressView.requestFocus()

        view.findViewById<Button>(R.id.button_cancel).also {
            BaseBottomDialog.applyRoundedButtonStyle(it)
            it.setOnClickListener {
                onCancelClick()
            }
        }
        view.findViewById<Button>(R.id.button_save).setOnClickListener {
            onSaveClick(editPosition)
        }
        view.findViewById<View>(R.id.start_point_input_top).also { startView ->
            val endView = view.findViewById<View>(R.id.start_point_input_bottom)
            // Posting waits until the view has been laid out, so the anchors' top and bottom
            // positions are real values rather than 0.
            startView.post {
                measureInputContainer(startView, endView)
            }
        }
    }

    // Wraps the input area when the space between the anchor views is smaller than the measured height
    private fun updateInputContainerHeight() {
        val inputRootParams = inputContainer.layoutParams
        // For example, a bottom anchor top of 1000 and a top anchor bottom of 600 give 400; with
        // maxInputHeight 600 the container switches to wrap content.
        val absoluteContainerHeight = pointBottomView.top - pointTopView.bottom
        if (absoluteContainerHeight < maxInputHeight) {
            inputRootParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        } else {
            inputRootParams.height = maxInputHeight
        }
    }

    private fun onCancelClick() {
        dismiss()
    }

    private fun onSaveClick(position: Int) {
        // Only uid is copied from the original; the address, username, password and, when shown,
        // the name come from the inputs.
        val cloneAccount = WebDavAccount()
        cloneAccount.uid = webDavAccount.uid
        LogUtils.logErrorWithTag("WebDavEditDialog", "cloneAccount->\n$cloneAccount")

        val username = userNameView.text.toString().trim()
        val password = passwordView.text.toString().trim()
        val address = serverAddressView.text.toString().trim()
        // When the name field is hidden, providerName keeps the value set by the WebDavAccount
        // constructor.
        if (inputCustomName.visibility == View.VISIBLE) {
            cloneAccount.providerName = customNameView.text.toString().trim()
            if (cloneAccount.providerName.isNullOrBlank()) {
                ToastUtils.show(R.string.cloud_backup_webdav_tip_empty)
                return
            }
        }
        cloneAccount.address = address
        cloneAccount.username = username
        cloneAccount.password = password

        // A blank field shows a toast and returns without dismissing, so the user can correct the
        // input.
        if (username.isBlank() || password.isBlank() || address.isBlank()) {
            ToastUtils.show(R.string.cloud_backup_webdav_tip_empty)
            return
        }

        // Nothing is sent to the view model when no field changed, but the dialog closes either
        // way.
        if (isAccountChanged(webDavAccount, cloneAccount)) {
            viewModel.editItem(cloneAccount, position)
        }
        dismiss()
    }

    private fun measureInputContainer(startView: View, endView: View) {
        val inputRootParams = inputContainer.layoutParams
        // For example, a startView bottom of 900 and an endView top of 300 give a maximum of 600
        // pixels.
        maxInputHeight = startView.bottom - endView.top
        inputRootParams.height = maxInputHeight
        inputContainer.viewTreeObserver.addOnGlobalLayoutListener(inputContainerOnGlobalLayoutListener)
    }

    /**
     * Compares address, providerName, password and username in that order, stopping at the first
     * difference; uid is not compared.
     */
    private fun isAccountChanged(oldItem: WebDavAccount, newItem: WebDavAccount): Boolean {
        return if (oldItem.address != newItem.address) {
            true
        } else if (oldItem.providerName != newItem.providerName) {
            true
        } else if (oldItem.password != newItem.password) {
            true
        } else {
            oldItem.username != newItem.username
        }
    }

    override fun onDestroyView() {
        // Calls on a ViewTreeObserver that is no longer alive throw IllegalStateException, so
        // removal is skipped in that case.
        if (inputContainer.viewTreeObserver.isAlive) {
            inputContainer.viewTreeObserver.removeOnGlobalLayoutListener(inputContainerOnGlobalLayoutListener)
        }
        super.onDestroyView()
    }

    companion object {
        fun show(fragmentManager: FragmentManager, webDavAccount: WebDavAccount, editPosition: Int) {
            // Returns before committing a transaction after the state is saved, since that commit
            // would throw.
            if (fragmentManager.isStateSaved) {
                return
            }
            // remove if exist
            val fragment = fragmentManager.findFragmentByTag("WebDavEditDialog")
            // Works as a toggle: if a dialog with this tag exists it is only removed and no new
            // one is shown, so a second call closes the open editor.
            if (fragment is WebDavEditDialog) {
                if (!fragment.isRemoving) {
                    fragmentManager.beginTransaction().remove(fragment).commit()
                }
            } else {
                WebDavEditDialog().apply {
                    arguments = Bundle().apply {
                        // These keys must match the ones initView reads.
                        putInt("Position", editPosition)
                        putParcelable("WebDavAccount", webDavAccount)
                    }
                }.show(fragmentManager, "WebDavEditDialog")
            }
        }
    }
}
