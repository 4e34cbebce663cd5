/*
 * Hosts the authentication dialog for an autofill request and, once the user passes, turns the
 * data in the request's client-state bundle into a FillResponse returned as the authentication
 * result. onCreate shows AuthenticateDialog2 with this activity as its PatternListener. A correct
 * pattern or biometric success calls onPatternCorrect, which builds the response. Too many
 * attempts just finish the activity with no result set. The activity also finishes whenever it
 * stops, so leaving it abandons the authentication.
 */
package com.cn.telbetec.denglu.ui.autofill

import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.service.autofill.FillResponse
import android.view.WindowManager
import android.view.autofill.AutofillManager
import android.widget.inline.InlinePresentationSpec
import androidx.appcompat.app.AppCompatActivity
import app.autofill.AutofillHelper
import app.patternlock.PatternListener
import app.util.KeyboardUtils
import app.util.LogUtils
import com.cn.telbetec.denglu.function.autofill.AutofillData
import com.cn.telbetec.denglu.function.autofill.AutofillParams

@TargetApi(Build.VERSION_CODES.O)
class AutofillAuthActivity : AppCompatActivity(), PatternListener {
    companion object

    /**
     * 填充认证结果给对应的Activity
     */
    private fun deliverAutofillResult() {
        // The data list, params and inline presentation specs are all read from this one bundle
        // under fixed keys.
        val clientState =
            intent.getParcelableExtra<Bundle>(AutofillManager.EXTRA_CLIENT_STATE)
        LogUtils.logAutofill("$clientState")
        if (clientState != null) {
            LogUtils.logAutofill("onAuthComplete:clientState not null")
            val autofillDataList = clientState.getParcelableArrayList<AutofillData>("com.denglu1.autofill.extra.dataList")
            val autofillParams =
                clientState.getParcelable<AutofillParams>("com.denglu1.autofill.extra.pair")
            val specList =
                clientState.getParcelableArrayList<InlinePresentationSpec>("com.denglu1.autofill.extra.inlinePresentationSpecList")
            LogUtils.logAutofill("autofillDataList->$autofillDataList")
            LogUtils.logAutofill("autofillDataList->$autofillParams")
            // A result is set only when params exist and the list has at least one entry;
            // otherwise the activity finishes with the default canceled result and autofill gets
            // no datasets.
            if (autofillParams != null && !autofillDataList.isNullOrEmpty()) {
                val responseBuilder = FillResponse.Builder()
                // specList may be null and is passed through as is; the helper adds datasets built
                // from the list and params to the builder.
                AutofillHelper.addDatasets(
                    autofillDataList,
                    autofillParams,
                    baseContext,
                    responseBuilder,
                    specList
                )
                val response = responseBuilder.build()
                val fillIntent = Intent()
                // The original client state bundle goes back in the result intent next to the
                // built response.
                fillIntent.putExtra(AutofillManager.EXTRA_CLIENT_STATE, clientState)
                fillIntent.putExtra(AutofillManager.EXTRA_AUTHENTICATION_RESULT, response)//将验证后的FillResponse构建好返回
                setResult(Activity.RESULT_OK, fillIntent)
            }
        }
        finish()
    }

    override fun onPatternCorrect() {//验证成功时回调
        LogUtils.logAutofill("AutofillAuthActivity:onSucceed");
        deliverAutofillResult()
        finish()
    }

    /**
     * Finishing without setResult leaves the default canceled result, so no datasets are
     * delivered.
     */
    override fun onTooManyAttempts() {//验证失败或者取消验证
        LogUtils.logAutofill("AutofillAuthActivity:onError");
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);//不要弹出软键盘
        val dialog = AuthenticateDialog2.newInstance()
        // The listener must be set before showing, because the dialog passes it to PatternUiHelper
        // while it builds its view.
        dialog.authListener = this
        dialog.showSafely(supportFragmentManager, "authenticateDialog")
    }

    override fun onResume() {//设置软键盘不能弹出
        super.onResume()
        KeyboardUtils.hideSoftInputForActivity(this)
    }

    override fun onStop() {
        super.onStop()
        LogUtils.logAutofill("AutofillAuthActivity:onStop");
        KeyboardUtils.controlImeInsets(this)
        // Finishing on stop ends the authentication once the activity leaves the foreground, so
        // the user cannot come back to it later.
        finish()
    }
}
