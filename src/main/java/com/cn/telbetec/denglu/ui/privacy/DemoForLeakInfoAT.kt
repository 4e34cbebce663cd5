/*
 * Collects a description for a given name and origin and submits it as a leak report, closing the
 * screen on success. initView requires the name and origin extras that start puts in the Intent,
 * shows them, and wires the button to submitAuthorization. submitAuthorization checks the
 * description before calling LeakSearchApi and registers the request's disposable with the
 * activity.
 */
package com.cn.telbetec.denglu.ui.privacy

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import app.api.LeakSearchApi
import com.cn.zenlenix.app.BaseActivity2
import com.cn.zenlenix.entity.ResponseEntity
import com.cn.telbetec.denglu.R
import com.cn.telbetec.denglu.widget.ClearEditText
import observer.ApiObserver
import app.util.ToastUtils

class DemoForLeakInfoAT : BaseActivity2() {
    private lateinit var descView: ClearEditText

    override fun initView(savedInstanceState: Bundle?) {
        toolbarHelper.toolbar.setTitle("隐私授权")

        // Missing extras throw here, so this screen has to be opened through start or with both
        // extras set.
        val name = intent.getStringExtra("name") ?: throw IllegalArgumentException("参数错误，name不能为空")
        val origin = intent.getStringExtra("origin") ?: throw IllegalArgumentException("参数错误，origin不能为空")

        findViewById<ClearEditText>(R.id.demo_for_leak_name).setText(name)
        findViewById<ClearEditText>(R.id.demo_for_leak_url).setText(origin)

        descView = findViewById(R.id.et_description)
        findViewById<Button>(R.id.demo_for_leak_auth).setOnClickListener {
            submitAuthorization(name, origin, descView.textString)
        }
    }

    private fun submitAuthorization(name: String, origin: String, description: String?) {
        // Null and empty text both stop here, so no request goes out without a description;
        // whitespace-only text still passes.
        if (description.isNullOrEmpty()) {
            ToastUtils.showError("description can not be empty!")
            return
        }
        val disposable = LeakSearchApi.getInstance().reportLeak(name, origin, description)
            .subscribeWith(object : ApiObserver<ResponseEntity<Void>>(this@DemoForLeakInfoAT, 2131886798) {
                override fun onFinished() {
                    super.onFinished()
                }

                override fun onSuccess(value: ResponseEntity<Void>) {
                    super.onSuccess(value)
                    // A server-side refusal arrives through onSuccess with isSuccess false, and
                    // its msg is shown while the screen stays open.
                    if (value.isSuccess) {
                        ToastUtils.showSuccess("授权成功！")
                        finish()
                    } else {
                        ToastUtils.showError(value.msg)
                    }
                }
            })
        addDisposable(disposable)
    }

    override fun getLayoutId(): Int {
        return R.layout.demo_for_leak_info
    }

    override fun configureWindow() {
        addUiFlags(UiConfig.WHITE_NAVIGATION, UiConfig.STATUS_LIGHT_COMPAT)
    }

    companion object {
        @JvmStatic
        fun start(context: Activity, name: String, origin: String) {
            val starter = Intent(context, DemoForLeakInfoAT::class.java)
                .putExtra("name", name)
                .putExtra("origin", origin)
            context.startActivity(starter)
        }
    }
}
