/*
 * Shows one privacy item, either a student number or an identity record, and on confirm sends its
 * summary with a scan result to ScanLoginApi.verifyPrivacy. initView picks a PrivacyItemUI from
 * the authType extra, paints the card from it and requires the scanResult extra. For identity
 * without authorization, confirm starts disabled and the add button opens PrivacyCtIdAT.
 * onActivityResult fills in the summary and re-enables confirm once that flow returns OK.
 * AuthSuccessCallback shows a toast and closes the screen when the request finishes.
 */
package com.cn.telbetec.denglu.ui.privacy

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import app.api.ScanLoginApi
import com.cn.zenlenix.app.BaseActivity2
import com.cn.zenlenix.widget.ToolbarHelper
import com.cn.telbetec.denglu.R
import com.cn.telbetec.denglu.entity.PrivacyItemUI
import com.cn.telbetec.denglu.entity.ScanResult
import com.google.android.material.button.MaterialButton
import ctid.CtIdAuth
import observer.ApiObserver
import app.util.ToastUtils

class PrivacyAuthAT : BaseActivity2() {

    private lateinit var summary: TextView
    private lateinit var mConfirmTv: AppCompatTextView
    private lateinit var mCancelTv: AppCompatTextView
    /**
     * scanResult and model are set in initView and read later by the confirm click and by
     * onActivityResult.
     */
    private lateinit var scanResult: ScanResult
    private lateinit var model: PrivacyItemUI

    override fun createToolbarHelper(): ToolbarHelper {
        return ToolbarHelper.Builder()
            .setTransparent(true)
            .setNavigationIcon(R.drawable.ic_back_black_24dp)
            .build()
    }

    override fun configureWindow() {
        addUiFlags(UiConfig.SLIDE_BACK, UiConfig.SUPPORT_MULTI_WINDOW)
        addUiFlags(UiConfig.STATUS_LIGHT_COMPAT, UiConfig.WHITE_NAVIGATION)
    }

    override fun initView(savedInstanceState: Bundle?) {
        mConfirmTv = findViewById(R.id.tv_confirm_login_confirm)
        mCancelTv = findViewById(R.id.tv_cancel_login_confirm)
        toolbarHelper.toolbar.setTitle("隐私授权")
        val container: CardView = findViewById(R.id.cardView)
        val titleView = findViewById<TextView>(R.id.tv_title)
        summary = findViewById(R.id.tv_summary)
        val iconView = findViewById<AppCompatImageView>(R.id.imv_icon)
        // The icon gets a white oval background drawn in code.
        val iconDrawable = GradientDrawable()
        iconDrawable.shape = GradientDrawable.OVAL
        val iconBg = ContextCompat.getColor(applicationContext, R.color.white)
        iconDrawable.setColor(ColorStateList.valueOf(iconBg))
        iconView.background = iconDrawable
        val addButton = findViewById<MaterialButton>(R.id.button_add)
        val addView = findViewById<TextView>(R.id.tv_detail_holder)

        // An absent extra falls back to 0, the student number item.
        val authType = intent.getIntExtra("authType", 0)
        // 根据参数判断当前打开的为 学号验证 还是 身份证验证
        model = when (authType) {
            0 -> {
                // 学号验证
                PrivacyItemUI(Color.parseColor("#6eace5"), "学号认证", "123456", R.drawable.stus_card_icon, true)
            }

            1 -> {
                // 身份证验证
                if (CtIdAuth.isAuthorized()) {
                    // 用户已取得授权
                    PrivacyItemUI(Color.parseColor("#56b46e"), "身份认证", CtIdAuth.getIdentity(), R.drawable.id_card_icon, true)
                } else {
                    // 没有授权，点击添加按钮跳转到授权页
                    mConfirmTv.isEnabled = false
                    // The result of this flow is expected back in onActivityResult under request
                    // code 546.
                    addButton.setOnClickListener { PrivacyCtIdAT.start(this) }
                    PrivacyItemUI(Color.parseColor("#56b46e"), "身份认证", "*********", R.drawable.id_card_icon, false)
                }
            }

            else -> {
                // Any other authType throws before the card is filled.
                throw IllegalStateException("unknown auth type")
            }
        }

        container.setCardBackgroundColor(model.accentColor)
        titleView.text = model.title
        summary.text = model.summary
        // An icon of 0 leaves the layout's own image in place.
        if (model.icon != 0) {
            iconView.setImageResource(model.icon)
        }
        // hasAdd true shows the detail holder; the unauthorized identity item has false, so its
        // add button shows instead.
        if (model.hasAdd) {
            addButton.visibility = View.GONE
            addView.visibility = View.VISIBLE
        } else {
            addButton.visibility = View.VISIBLE
            addView.visibility = View.GONE
        }

        mCancelTv.setOnClickListener { finish() }

        scanResult = intent.getParcelableExtra("scanResult")
            ?: throw IllegalArgumentException("uuid can not be NULL")
        mConfirmTv.setOnClickListener {
            // Each tap sends a new request, and model.summary is read at tap time, so an identity
            // filled in by onActivityResult is what gets sent.
            val disposable = ScanLoginApi.getInstance()
                .verifyPrivacy(scanResult, model.summary)
                .subscribeWith(AuthSuccessCallback(this))
            addDisposable(disposable)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes, and results other than RESULT_OK, leave the summary masked and
        // confirm disabled.
        if (requestCode == 546 && resultCode == RESULT_OK) {
            val fullName = CtIdAuth.getIdentity()
            // Both the model and the view are updated so the shown text matches what confirm
            // sends.
            model.summary = fullName
            summary.text = fullName
            mConfirmTv.isEnabled = true
        }
    }

    /**
     * The callback holds the activity in a field so it can close the screen after the request.
     */
    private class AuthSuccessCallback(
        private val activity: PrivacyAuthAT
    ) : ApiObserver<Void>(activity, 2131886798) {
        /**
         * The success toast and finish run from onFinished, the base class's end-of-request hook,
         * not from onSuccess.
         */
        override fun onFinished() {
            super.onFinished()
            ToastUtils.show("授权成功")
            activity.finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_privacy_authorization
    }

    companion object {
        @JvmStatic
        fun start(activity: Activity, scanResult: ScanResult, authType: Int) {
            // The keys match what initView reads; authType has to be 0 or 1 or initView throws.
            val starter = Intent(activity, PrivacyAuthAT::class.java)
                .putExtra("scanResult", scanResult)
                .putExtra("authType", authType)
            activity.startActivity(starter)
        }
    }
}
