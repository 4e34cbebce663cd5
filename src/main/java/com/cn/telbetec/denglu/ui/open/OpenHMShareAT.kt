/*
 * Shows one stored login account, looked up by the uid passed in the "accountUid" extra, with its
 * password masked behind an eye toggle. initView binds the views, masks the summary text and
 * starts an asynchronous lookup whose result fills the title and summary. The toggle flips
 * passwordVisible and applies it through updatePasswordVisibility, and the flag is saved and
 * restored when the activity is recreated. Callers enter through start, which supplies the extra.
 */
package com.cn.telbetec.denglu.ui.open

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import app.database2.DataCenter
import com.cn.zenlenix.app.BaseActivity2
import com.cn.zenlenix.widget.ToolbarHelper
import com.cn.telbetec.denglu.R
import com.cn.telbetec.denglu.entity.LoginAccount
import rx.ErrorConsumer3

class OpenHMShareAT : BaseActivity2() {

    lateinit var infoTitle: TextView
    lateinit var infoSummary: TextView
    lateinit var visibleSwitch: AppCompatImageView

    private var passwordVisible = false

    /**
     * Assigned only when the lookup returns a non-null account; reading it before then throws.
     */
    lateinit var accountInfo: LoginAccount

    private fun getAccountDetail(accountUid: String) {
        // The subscription is handed to addDisposable, and lookup errors are passed to
        // ErrorConsumer3.
        addDisposable(DataCenter.getLoginAccountDao().findByUidAsync(accountUid)
            .subscribe({
                if (it != null) {
                    accountInfo = it
                    // For example, account name "Mail" with user name "ann" shows "Mail : ann".
                    // The summary receives the password, masked by the transformation unless
                    // visibility has been turned on.
                    infoTitle.text = it.accountName + " : " + it.userName
                    infoSummary.text = it.password
                }
            }, ErrorConsumer3()))
    }

    override fun createToolbarHelper(): ToolbarHelper {
        return ToolbarHelper.Builder().build()
    }

    override fun configureWindow() {
        addUiFlags(UiConfig.WHITE_NAVIGATION)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        passwordVisible = savedInstanceState.getBoolean("isPasswordVisible", false)
        // Uses visibleSwitch and infoSummary, so this relies on initView having assigned them
        // first.
        updatePasswordVisibility(passwordVisible)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("isPasswordVisible", passwordVisible)
        super.onSaveInstanceState(outState)
    }

    override fun getLayoutId(): Int = R.layout.layout_hm_shared_detail

    override fun initView(savedInstanceState: Bundle?) {
        infoTitle = findViewById(R.id.tv_title)
        infoSummary = findViewById(R.id.tv_summary)
        infoSummary.transformationMethod = PasswordTransformationMethod.getInstance()

        visibleSwitch = findViewById(R.id.imv_visible)
        visibleSwitch.setOnClickListener {
            passwordVisible = !passwordVisible
            updatePasswordVisibility(passwordVisible)
        }

        findViewById<Button>(R.id.hm_shared_detail_first_button).setOnClickListener {

        }
        findViewById<Button>(R.id.hm_shared_detail_second_button).setOnClickListener {

        }

        // A missing extra ends setup with IllegalArgumentException before any lookup starts.
        val accountUid = intent.getStringExtra("accountUid") ?: throw IllegalArgumentException("accountUid can not be null!")
        getAccountDetail(accountUid)
    }

    private fun updatePasswordVisibility(visible: Boolean) {
        // true shows the closed-eye icon and plain text; false shows the open-eye icon and hides
        // the characters.
        if (visible) {
            visibleSwitch.setImageResource(R.drawable.ic_eye_closed)
            infoSummary.transformationMethod = HideReturnsTransformationMethod.getInstance()
        } else {
            visibleSwitch.setImageResource(R.drawable.ic_eye_open)
            infoSummary.transformationMethod = PasswordTransformationMethod.getInstance()
        }
    }


    companion object {

        @JvmStatic
        fun start(context: Context, accountUid: String) {
            context.startActivity(Intent(context, OpenHMShareAT::class.java).also {
                it.putExtra("accountUid", accountUid)
            })
        }
    }
}
