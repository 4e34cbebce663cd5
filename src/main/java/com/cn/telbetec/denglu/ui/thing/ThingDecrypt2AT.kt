/*
 * Variant of the decryption screen that uses the decrypted password to open the target account
 * through PluginSource.openPlugin, passing the user name and website. It does not return the
 * password to the caller. Starter passes the password under "cipherText", which the parent
 * requires, and the whole account under "targetAccount". The screen finishes after either success
 * or failure of the plugin request.
 */
package com.cn.telbetec.denglu.ui.thing

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import observer.ApiObserver
import com.cn.telbetec.denglu.R
import com.cn.telbetec.denglu.data.net.PluginSource
import com.cn.telbetec.denglu.entity.LoginAccount
import app.util.ToastUtils

class ThingDecrypt2AT : ThingDecryptAT() {

    private lateinit var targetAccount: LoginAccount

    override fun initView(bundle: Bundle?) {
        super.initView(bundle)
        // super.initView runs first, so a missing "cipherText" fails before this missing-account
        // check is reached.
        targetAccount = intent.getParcelableExtra<LoginAccount>("targetAccount")
                ?: throw IllegalArgumentException("targetAccount can not be empty!")
    }

    override fun returnResult(result: String) {
        // Hides the screen content while the plugin request runs; ApiObserver is given the
        // loading_wait string.
        findViewById<View>(android.R.id.content).visibility = View.INVISIBLE
        addDisposable(PluginSource.getInstance()
                .openPlugin(targetAccount.userName, result, targetAccount.website)
                .subscribeWith(object : ApiObserver<Void>(this, R.string.loading_wait) {
                    override fun onSuccessNoData() {
                        super.onSuccessNoData()
                        ToastUtils.showSuccess(R.string.success_open_account)
                        finish()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // Finishes after the base observer has handled the error, so the screen
                        // never stays open after a failed open.
                        finish()
                    }
                }))
    }

    companion object Starter {
        fun start(activity: Activity, targetAccount: LoginAccount) {
            val intent = Intent(activity, ThingDecrypt2AT::class.java)
            // The parent reads "cipherText" in initView, so the password must be passed under
            // that key as well.
            intent.putExtra("cipherText", targetAccount.password)
            intent.putExtra("targetAccount", targetAccount)
            activity.startActivity(intent)
        }
    }
}
