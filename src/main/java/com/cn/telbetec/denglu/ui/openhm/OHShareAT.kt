/*
 * Shows one stored login account's name, user name and password, with a switch that masks or
 * reveals the password. `launch` puts the account uid into the intent. `initView` binds the views,
 * reads that uid and starts an asynchronous lookup whose result fills the two text views. The
 * visibility flag is saved with the instance state and reapplied when the screen is recreated.
 */
package com.cn.telbetec.denglu.ui.openhm

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.cn.zenlenix.app.BaseActivity2
import com.cn.zenlenix.widget.ToolbarHelper
import com.cn.telbetec.denglu.R
import com.cn.telbetec.denglu.entity.LoginAccount

import kotlin.jvm.JvmStatic

import app.database2.DataCenter

import rx.ErrorConsumer3

class OHShareAT : BaseActivity2() {
    /**
     * Assigned only when the lookup returns a non-null account, so reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var account: LoginAccount

    /**
     * Starts false to match the masked transformation that initView applies.
     */
    private var isPasswordVisible = false
    lateinit var infoTitle: TextView
    lateinit var infoSummary: TextView
    lateinit var visibleSwitch: AppCompatImageView

    private fun loadAccount(accountUid: String) {
        // The subscription is handed to addDisposable, and lookup errors go to ErrorConsumer3
        // instead of reaching showAccount.
        addDisposable(DataCenter.getLoginAccountDao().findByUidAsync(accountUid)
            .subscribe({ showAccount(it) }, ErrorConsumer3()))
    }

    private fun showAccount(account: LoginAccount?) {
        // A null result leaves both text views unchanged.
        if (account != null) {
            this.account = account
            // For example, account name "Home" and user name "ann" display as "Home : ann".
            infoTitle.text = account.accountName + " : " + account.userName
            infoSummary.text = account.password
        }
    }

    private fun toggleVisibility(view: View) {
        // Each click flips the flag and reapplies it, so the password alternates between shown and
        // masked.
        isPasswordVisible = !isPasswordVisible
        applyPasswordVisibility(isPasswordVisible)
    }

    private fun applyPasswordVisibility(visible: Boolean) {
        if (visible) {
            visibleSwitch.setImageResource(R.drawable.ic_password_visible)
            // This method only hides carriage returns, so the password appears as readable text.
            infoSummary.transformationMethod = HideReturnsTransformationMethod.getInstance()
        } else {
            visibleSwitch.setImageResource(R.drawable.ic_password_invisible)
            // Replaces every character of the password with a dot.
            infoSummary.transformationMethod = PasswordTransformationMethod.getInstance()
        }
    }

    override fun configureWindow() {
        addUiFlags(UiConfig.WHITE_NAVIGATION)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Android calls this after onStart, so the restored flag overrides the masked default that
        // was set when the views were bound.
        isPasswordVisible = savedInstanceState.getBoolean("isPasswordVisible", false)
        applyPasswordVisibility(isPasswordVisible)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Uses the same key that onRestoreInstanceState reads.
        outState.putBoolean("isPasswordVisible", isPasswordVisible)
        super.onSaveInstanceState(outState)
    }

    override fun getLayoutId(): Int = R.layout.activity_open_huawei_share

    override fun initView(savedInstanceState: Bundle?) {
        infoTitle = findViewById<TextView>(R.id.tv_title)
        infoSummary = findViewById<TextView>(R.id.tv_summary)
        infoSummary.transformationMethod = PasswordTransformationMethod.getInstance()
        visibleSwitch = findViewById(R.id.imv_visible)
        visibleSwitch.setOnClickListener { view -> this.toggleVisibility(view) }
        findViewById<Button>(R.id.primary_button).setOnClickListener { view -> this.onPrimaryClick(view) }
        findViewById<Button>(R.id.secondary_button).setOnClickListener { view -> this.onSecondaryClick(view) }
        // A missing extra fails immediately, before any lookup starts.
        val accountUid = intent.getStringExtra("accountUid")
            ?: throw IllegalArgumentException("accountUid can not be null!")
        loadAccount(accountUid)
    }

    protected override fun createToolbarHelper(): ToolbarHelper {
        return ToolbarHelper.Builder().build()
    }

    private fun onPrimaryClick(view: View) {
    }

    private fun onSecondaryClick(view: View) {
    }

    companion object {
        @JvmStatic
        fun launch(context: Context, accountUid: String) {
            // Builds the intent with the uid extra that initView requires.
            val intent = Intent(context, OHShareAT::class.java)
            intent.putExtra("accountUid", accountUid)
            context.startActivity(intent)
        }
    }
}
