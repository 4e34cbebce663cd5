/*
 * Lets the user set a new account name, but only after a server-side status check allows it. On
 * start the activity fetches a CheckStatus, or reuses one already held in the ViewModel.
 * applyUserStatus then shows the input group only when both safetyDetect and canModifyPwd are
 * true. Typing a valid name sends an availability query whose answer enables or disables the
 * confirm button. Confirming opens a dialog, submits the change, and on success finishes with
 * RESULT_OK.
 */
package com.cn.telbetec.denglu.ui.user.info

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.cn.zenlenix.app.BaseActivity2
import com.cn.zenlenix.widget.ToolbarHelper
import com.cn.telbetec.denglu.R
import com.cn.telbetec.denglu.data.net.UserAccountApi
import com.cn.telbetec.denglu.entity.CheckStatus
import com.cn.telbetec.denglu.widget.SimpleTextWatcher
import com.google.android.material.textfield.TextInputLayout
import app.util.ColorUtil
import app.util.DensityUtils
import app.util.DrawableUtils
import app.util.ValidateUtils
import app.util.ToastUtils
import dialog.DialogUtils
import viewmodel.ChangeUserNameVM
import observer.ApiObserver
import rx.ErrorConsumer3

class ChangeUserNameAT : BaseActivity2() {
    private lateinit var etUserName: EditText
    private lateinit var usernameInput: TextInputLayout
    private lateinit var group: Group
    private lateinit var button: Button
    private lateinit var checkStatusIcon: AppCompatImageView
    private lateinit var checkStatusText: TextView
    private lateinit var checkStateViewBg: GradientDrawable
    /**
     * Holds the fetched CheckStatus and the loaded flag so they outlive the activity instance
     * across recreation.
     */
    private lateinit var viewModel: ChangeUserNameVM

    override fun createToolbarHelper(): ToolbarHelper {
        return ToolbarHelper.Builder()
            .setTransparent(true)
            .build()
    }

    override fun configureWindow() {
        addUiFlags(UiConfig.STATUS_LIGHT_COMPAT, UiConfig.AUTO_RESIZE)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_change_user_name
    }

    override fun initView(savedInstanceState: Bundle?) {
        // ViewModelProvider(this) hands back the same ViewModel after a configuration change,
        // which is what lets the cached status below be reused.
        val viewModel = ViewModelProvider(this).get(ChangeUserNameVM::class.java)
        this.viewModel = viewModel

        toolbarHelper.setTitle(getString(R.string.set_user_name_rule))
        findViewById<TextView>(R.id.tv_tip_change_username)
            .background = DrawableUtils.createRoundedDrawable(5f, ContextCompat.getColor(applicationContext, R.color.cobalt_blue))
        // The rounded 5dp corner is converted to pixels; the stroke is 1px wide and grey.
        checkStateViewBg = GradientDrawable().apply {
            cornerRadius = DensityUtils.dp2px(applicationContext, 5f).toFloat()
            setStroke(1, Color.parseColor("#999999"))
            findViewById<FrameLayout>(R.id.check_view_wrap).background = this
        }
        checkStatusIcon = findViewById(R.id.imv_check_status)
        checkStatusText = findViewById(R.id.tv_check_status)
        usernameInput = findViewById(R.id.input_change_username)
        etUserName = findViewById(R.id.et_new_username)
        button = findViewById(R.id.btn_confirm)
        etUserName.addTextChangedListener(
            object : SimpleTextWatcher() {
                override fun afterTextChanged(s: Editable?) {
                    val username = s.toString().trim()
                    // Only names that pass isAccountName reach the server. Invalid text leaves the
                    // previous error and button state as they were. Each valid keystroke starts
                    // its own request, and earlier requests are not cancelled here.
                    if (ValidateUtils.isAccountName(username)) {
                        // Clears an error left by onConfirmClick or by an earlier "already used"
                        // answer.
                        if (usernameInput.isErrorEnabled) {
                            usernameInput.isErrorEnabled = false
                        }
                        checkUsernameAvailability(username)
                    }
                }
            }
        )
        group = findViewById(R.id.group_change_username)
        // The input and the confirm button share this group, so one visibility switch hides or
        // shows both. It starts GONE until applyUserStatus allows editing.
        group.referencedIds = intArrayOf(R.id.input_change_username, R.id.btn_confirm)
        group.visibility = View.GONE
        button.setOnClickListener(
            this::onConfirmClick
        )
        // Reuse a status fetched earlier instead of checking again
        val status = viewModel.getCheckStatus()
        // Both the flag and a non-null status are required to skip the request. Otherwise loaded
        // is reset and the status is fetched again.
        if (viewModel.loaded && status != null) {
            applyUserStatus(status)
        } else {
            viewModel.loaded = false
            checkUserStatus()
        }
    }

    /**
     * doOnSubscribe shows the pending state and disables retry on the tip. doOnError shows the
     * failure and makes the tip clickable, so a tap calls this method again and starts a fresh
     * subscription.
     */
    private fun checkUserStatus() {
        addDisposable(
            UserAccountApi.getInstance().checkStatus
                .doOnSubscribe {
                    val tip = getString(R.string.tip_checking_userStatus)
                    setCheckStatusView(R.color.tip, R.drawable.ic_dots, tip)
                    checkStatusText.setOnClickListener(null)
                    checkStatusText.isClickable = false
                }
                .doOnError {
                    val tip = getString(R.string.tip_checking_failed)
                    setCheckStatusView(R.color.red, R.drawable.ic_cloud_fault_circle, tip)
                    checkStatusText.isClickable = true
                    checkStatusText.setOnClickListener {
                        checkUserStatus()
                    }
                }
                .subscribeWith(
                    object : ApiObserver<CheckStatus>(this) {
                        override fun onNext(status: CheckStatus) {
                            // loaded and the status are stored before the UI is updated, so a
                            // recreated activity can skip the request.
                            viewModel.loaded = true
                            viewModel.setCheckStatus(status)
                            applyUserStatus(status)
                        }
                    }
                )
        )
    }

    private fun checkUsernameAvailability(username: String) {
        addDisposable(
            UserAccountApi.getInstance().checkUserNameAvailable(username)
                .subscribe(this::updateUsernameState, ErrorConsumer3(false))
        )
    }

    /**
     * Here exist true means the name is taken: the button is disabled and an error is shown. With
     * false the error is cleared and the button enabled.
     */
    private fun updateUsernameState(exist: Boolean) {
        button.isEnabled = !exist
        if (exist) {
            usernameInput.error = getString(R.string.email_is_already_use)
        } else {
            usernameInput.isErrorEnabled = false
        }
    }

    private fun onConfirmClick(v: View) {
        val username = etUserName.text.toString().trim()

        // The name is checked again because the button may still be enabled from an earlier valid
        // name after the text changed to an invalid one.
        if (!ValidateUtils.isAccountName(username)) {
            usernameInput.error = getString(R.string.email_hint)
            return
        }

        // The dialog text includes the trimmed name, and the change request is sent only from the
        // dialog's callback.
        DialogUtils.showConfirm(this, getString(R.string.confirm_set_username_tip, username)) { _, _ ->
            changeUserName(username)
        }
    }

    /**
     * The icon is tinted with the status colour and the text colour is derived from it through
     * ColorUtil.tintColors, so each status state sets icon, colour and tip together.
     */
    private fun setCheckStatusView(@ColorRes colorId: Int, @DrawableRes drawableId: Int, tip: String) {
        val color = ContextCompat.getColor(applicationContext, colorId)
        checkStatusIcon.imageTintList = ColorStateList.valueOf(color)
        checkStatusIcon.setImageResource(drawableId)
        checkStatusText.setTextColor(ColorUtil.tintColors(color))
        checkStatusText.text = tip
    }

    private fun applyUserStatus(status: CheckStatus) {
        // There are three outcomes. safetyDetect false gives the caution "danger" tip.
        // safetyDetect true with canModifyPwd false gives the red "not ok" tip. Both true gives
        // the primary-colour "ok" tip and shows the input group.
        if (status.safetyDetect) {
            if (status.canModifyPwd) {
                group.visibility = View.VISIBLE
                val tip = getString(R.string.tip_userStatus_ok)
                setCheckStatusView(R.color.colorPrimary, R.drawable.ic_check_of_shield, tip)
            } else {
                group.visibility = View.GONE
                val tip = getString(R.string.tip_userStatus_not_ok)
                setCheckStatusView(R.color.red, R.drawable.ic_lightning, tip)
            }
        } else {
            group.visibility = View.GONE
            val tip = getString(R.string.tip_userStatus_danger)
            setCheckStatusView(R.color.caution, R.drawable.ic_shield_error, tip)
        }
    }

    /**
     * The request is subscribed through an ApiObserver given the changing_username string. On a
     * false result the activity stays open, so the user can try again.
     */
    private fun changeUserName(username: String) {
        addDisposable(
            UserAccountApi.getInstance().changeUserName(username)
                .subscribeWith(
                    object : ApiObserver<Boolean>(this, R.string.changing_username) {
                        override fun onNext(success: Boolean) {
                            handleResult(success)
                        }

                        private fun handleResult(success: Boolean) {
                            if (success) {
                                ToastUtils.showSuccess(
                                    R.string.successfully_set_username)
                                // The result must be set before finish() so the caller receives
                                // RESULT_OK.
                                setResult(Activity.RESULT_OK)
                                finish()
                            } else {
                                ToastUtils.showError(
                                    R.string.failed_to_set_username)
                            }
                        }
                    }
                )
        )
    }

    companion object {
        @JvmStatic
        fun start(activity: Activity, requestCode: Int) {
            // The caller gets the result in onActivityResult under requestCode. It sees RESULT_OK
            // only after a successful change.
            activity.startActivityForResult(Intent(activity, ChangeUserNameAT::class.java), requestCode)
        }
    }
}
