/*
 * Provides login suggestions to other apps and saves what users type there as accounts, running on
 * the platform's autofill service callbacks. onFillRequest hands the newest screen structure to
 * buildFillResponse on an IO thread, which stores the built response in fillResponse for the
 * main-thread subscriber to pass back. onSaveRequest rebuilds the username and password from the
 * client state that buildFillResponse attached, stores them through the account DAO, and reports
 * the outcome by toast. Both flows run only when an account exists, and every Rx subscription goes
 * into one CompositeDisposable that onDestroy clears.
 */
package com.cn.telbetec.denglu.ui.autofill

import android.annotation.TargetApi
import android.app.PendingIntent
import android.app.assist.AssistStructure
import android.content.Intent
import android.content.IntentSender
import android.os.Build
import android.os.Bundle
import android.os.CancellationSignal
import android.service.autofill.AutofillService
import android.service.autofill.FillCallback
import android.service.autofill.FillRequest
import android.service.autofill.FillResponse
import android.service.autofill.SaveCallback
import android.service.autofill.SaveInfo
import android.service.autofill.SaveRequest
import android.view.autofill.AutofillId
import android.widget.RemoteViews

import app.autofill.AutofillHelper
import app.autofill.AutofillSaveInfo

import app.database2.DataCenter

import app.util.AppContextHolder
import app.util.LogUtils
import app.util.ToastUtils

import com.cn.zenlenix.config.AppKVs
import com.cn.telbetec.denglu.R
import com.cn.telbetec.denglu.function.autofill.AutofillParams
import com.cn.telbetec.denglu.ui.main.IRefreshReceiver

import io.reactivex.rxjava3.core.Observable

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

import rx.ErrorConsumer3

import io.reactivex.rxjava3.schedulers.Schedulers

@TargetApi(Build.VERSION_CODES.O)
class AutofillServiceSub : AutofillService() {

    /**
     * Holds every fill and save subscription so onDestroy can drop them together.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()
    /**
     * Written on the IO thread by buildFillResponse and read on the main thread by onFillRequest's
     * subscriber, so the subscriber only reads it when buildFillResponse returned true.
     */
    private var fillResponse: FillResponse? = null

    protected fun addDisposable(disposable: Disposable?) {
        if (disposable != null) disposables.add(disposable)
    }

    protected fun clearDisposables() {
        disposables.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        clearDisposables()
    }

    /**
     * Returns true only when a response was built into fillResponse; the caller then sends it, and
     * on false it sends null.
     */
    private fun buildFillResponse(structure: AssistStructure, request: FillRequest): Boolean {
        val packageName = structure.activityComponent.packageName
        val appSignature = AppContextHolder.getAppSignature(applicationContext, packageName)
        val extras = Bundle()//返回的client state会自动保留，可以在onSaveRequest回调中重新拿到
        val pair = AutofillParams()
        AutofillHelper.parseStructure(structure, pair)
        pair.appSignature = appSignature
        pair.packageName = packageName
        // With nothing parsed there is no field to fill or save, so no response is built.
        if (pair.isPairEmpty) {
            LogUtils.logAutofill("autofillPair->empty")
            return false
        }
        val builder = FillResponse.Builder()

        //处理多屏保存
        if (pair.usernameId != null && pair.passwordId == null) {//用户名AutofillId缓存到client state(extras)
            // First screen of a split login shows only a username field, so its AutofillId is kept
            // in client state for the next request to pick up.
            LogUtils.logAutofill("handleFillRequest#多屏保存->setClientState for usernameId")
            extras.putParcelable("usernameId", pair.usernameId)
            builder.setClientState(extras)
        } else if (pair.usernameId == null/*next page*/ && pair.passwordId != null) {
            LogUtils.logAutofill("handleFillRequest#多屏保存->passwordId != null")
            // Second screen shows only a password field; the username id comes from the client
            // state the platform returns from the earlier response.
            val clientState = request.clientState
            if (clientState != null) {
                LogUtils.logAutofill("handleFillRequest#多屏保存->requestClientState != null")
                val cachedId: AutofillId? = clientState.getParcelable("usernameId")
                if (cachedId != null) {
                    LogUtils.logAutofill("handleFillRequest#多屏保存->cachedUsernameId != null")
                    // Copies the earlier state forward, then adds passwordId, so onSaveRequest
                    // finds both ids but no multi_screen flag and takes its two-screen path.
                    extras.putAll(clientState)
                    pair.usernameId = cachedId//用户名为缓存的用户名，此次拿到的是空
                    extras.putParcelable("passwordId", pair.passwordId)
                    builder.setClientState(extras).setSaveInfo(SaveInfo.Builder(SaveInfo.SAVE_DATA_TYPE_USERNAME or SaveInfo.SAVE_DATA_TYPE_PASSWORD,
                            arrayOf(pair.usernameId, pair.passwordId)).build())
                } else {
                    // Without the cached id no SaveInfo is set, so nothing will be offered for
                    // saving.
                    LogUtils.logAutofill("handleFillRequest#多屏保存->cachedUsernameId == null")
                }
            } else {
                LogUtils.logAutofill("handleFillRequest#多屏保存->requestClientState == null")
            }
        } else {
            // Any other combination of ids is treated as a single screen.
            LogUtils.logAutofill("handleFillRequest#非多屏保存->username&&password != null")
            extras.putParcelable("usernameId", pair.usernameId)
            extras.putParcelable("passwordId", pair.passwordId)
            // Tells onSaveRequest that both values sit in the same, newest structure.
            extras.putBoolean("multi_screen", false)
            builder.setClientState(extras).setSaveInfo(SaveInfo.Builder(SaveInfo.SAVE_DATA_TYPE_USERNAME or SaveInfo.SAVE_DATA_TYPE_PASSWORD,
                    arrayOf(pair.usernameId, pair.passwordId)).build())
        }

        // Stored accounts are offered only when at least two text fields were found, so a form
        // with a single field (textFieldCount 1) gets only the save setup above.
        if (pair.textFieldCount >= 2) {
            // When this setting is on, suggestions are locked behind an authentication step
            // instead of being listed directly.
            val guardEnabled = AppKVs.getInstance().isAutofillSaveEnabled()
            val matchAccounts = DataCenter.getLoginAccountDao().findAutofillData(packageName)
            LogUtils.logAutofill("matchAccounts->" + if (matchAccounts.isEmpty()) "空" else "非空")
            if (matchAccounts.isNotEmpty()) {//有数据
                val inlinePresentationSpecs = AutofillHelper.getInlinePresentationSpecs(request)
                if (!guardEnabled) {//没有开启安全守护
                    LogUtils.logAutofill("没有开启验证，直接setData")
                    AutofillHelper.addDatasets(matchAccounts, pair, baseContext, builder, inlinePresentationSpecs)
                } else {//需要验证
                    LogUtils.logAutofill("开启验证，set auth")
                    val name = this.packageName
                    // Header shown in place of the suggestions; its text receives the match count,
                    // so 3 stored accounts fill 3 into the string.
                    val rv = RemoteViews(name, R.layout.autofill_auth_header)
                    rv.setImageViewResource(R.id.autofillAuthIcon, R.mipmap.ic_round_logo)
                    rv.setTextViewText(R.id.authTxt, getString(R.string.autofill_auth_header_txt, matchAccounts.size))
                    rv.setTextViewText(R.id.authBtn, getString(R.string.autofill_auth_header_button))

                    // The pair, the matching accounts and the inline specs travel in the extras so
                    // AutofillAuthActivity can build the datasets after the user passes.
                    extras.putParcelable("com.denglu1.autofill.extra.pair", pair)
                    extras.putParcelableArrayList("com.denglu1.autofill.extra.dataList", matchAccounts)
                    extras.putParcelableArrayList("com.denglu1.autofill.extra.inlinePresentationSpecList", if (inlinePresentationSpecs != null) ArrayList(inlinePresentationSpecs) else null)

                    val intent = Intent(this, AutofillAuthActivity::class.java)
                            .putExtra(android.view.autofill.AutofillManager.EXTRA_CLIENT_STATE, extras)
                    builder.setClientState(extras)

                    // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same
                    // request code, so the activity always receives the extras of this request.
                    val authIntentSender: IntentSender = PendingIntent.getActivity(
                            this,
                            1111,
                            intent,
                            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    ).intentSender
                    // Tapping any of the pair's fields launches the authentication activity rather
                    // than filling.
                    builder.setAuthentication(pair.autofillIds, authIntentSender, rv)
                }
            } else {//无数据
                LogUtils.logAutofill("no match data !")
            }
        }
        try {
            // If the builder's contents are rejected, build throws IllegalStateException and the
            // method reports false.
            fillResponse = builder.build()
            return true
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
        return false
    }

    override fun onFillRequest(request: FillRequest, cts: CancellationSignal, callback: FillCallback) {
        LogUtils.logAutofill("onFillRequest")
        // Without an account there is nothing to offer, so the request is answered with no
        // response.
        if (!AppKVs.getMultiKVs().hasAccount()) {
            callback.onSuccess(null)
            return
        }
        LogUtils.logAutofill(request.toString())
        LogUtils.logAutofill("doFillRequest")
        // A request rejected by shouldAutofill emits nothing, and defaultIfEmpty turns that into
        // false so the callback still gets onSuccess(null); errors reach onFailure before the
        // error consumer.
        val task = Observable
                .just(request)
                .filter { request1 -> AutofillHelper.shouldAutofill(request1.fillContexts) }
                .map { request1 -> request1.fillContexts[request1.fillContexts.size - 1].structure }
                .map { structure -> buildFillResponse(structure, request) }
                .defaultIfEmpty(false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { e -> callback.onFailure(e.message) }
                .subscribe({ available -> callback.onSuccess(if (available) fillResponse else null) }, ErrorConsumer3(false))
        addDisposable(task)
    }

    /**
     * Saves the submitted username and password, or shows a toast when they cannot be assembled.
     */
    override fun onSaveRequest(request: SaveRequest, callback: SaveCallback) {
        LogUtils.logAutofill("onSaveRequest")
        // Returns before any parsing when no account exists.
        if (!AppKVs.getMultiKVs().hasAccount()) {
            return
        }
        LogUtils.logAutofill("doSaveRequest")
        // Parsing runs on the IO thread, the DAO save on the computation thread, and the callback
        // and toasts on the main thread.
        val task = Observable
                .just(request)
                .filter { request1 -> AutofillHelper.shouldAutofill(request1.fillContexts) }
                .map { request1: SaveRequest ->
                    val fillContexts = request1.fillContexts
                    val clientState = request1.clientState
                    val saveInfo = AutofillSaveInfo()
                    // The package and signature are taken from the first screen, which is the only
                    // one in a single-screen save.
                    saveInfo.appPkgName = fillContexts[0].structure.activityComponent.packageName
                    saveInfo.appSignature = AppContextHolder.getAppSignature(applicationContext, saveInfo.appPkgName)
                    saveInfo.appName = AutofillHelper.getAppLabel(AppContextHolder.getContext(), saveInfo.appPkgName)
                    //解析pair
                    if (clientState != null) {
                        val usernameId: AutofillId? = clientState.getParcelable("usernameId")
                        val passwordId: AutofillId? = clientState.getParcelable("passwordId")
                        // A response from the first screen of a split login carries only
                        // usernameId, so the save is marked not prepared and stops here.
                        if (usernameId == null || passwordId == null) {
                            saveInfo.prepared = false
                            LogUtils.logAutofill("clientState!=null->双Id空终止流程")
                            return@map saveInfo
                        }
                        // The missing key defaults to true, which selects the two-screen path for
                        // state copied forward from the first screen.
                        if (!clientState.getBoolean("multi_screen", true)) {
                            //不是多页面保存
                            LogUtils.logAutofill("clientState!=null->isMultiScreen->false省去重复解析操作")
                            val structure = fillContexts[fillContexts.size - 1].structure
                            saveInfo.username = AutofillHelper.findAutofillValue(structure, usernameId)
                            saveInfo.password = AutofillHelper.findAutofillValue(structure, passwordId)
                            LogUtils.logAutofill(saveInfo.toString())
                        } else {
                            LogUtils.logAutofill("clientState!=null->isMultiScreen->true")
                            // Username is read from the first screen and password from the second,
                            // so this path needs at least two fill contexts.
                            saveInfo.username = AutofillHelper.findAutofillValue(fillContexts[0].structure, usernameId)
                            saveInfo.password = AutofillHelper.findAutofillValue(fillContexts[1].structure, passwordId)
                        }
                    } else {
                        // Without client state the newest structure is parsed again and the typed
                        // values are read from it directly.
                        LogUtils.logAutofill("clientState==null->重复解析save")
                        val structure = fillContexts[fillContexts.size - 1].structure
                        val pair = AutofillParams()
                        AutofillHelper.parseStructure(structure, pair)//重新解析
                        saveInfo.username = pair.username
                        saveInfo.password = pair.password
                        if (!pair.hasAutofillValues()) {
                            LogUtils.logAutofill("onSaveRequest--->autofillPairTextEmpty")
                            saveInfo.prepared = false
                        }
                    }
                    saveInfo
                }
                .observeOn(Schedulers.computation())
                .map { saveInfo: AutofillSaveInfo ->
                    if (saveInfo.isComplete) DataCenter.getLoginAccountDao().saveAutofill(saveInfo) else -1
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result: Int ->
                    if (result == -2) {
                        // -2, -3 and -4 come from saveAutofill and confirm the save; -1 means the
                        // info was incomplete and the callback is not called.
                        callback.onSuccess()
                        ToastUtils.show(R.string.alert_account_not_changed)
                    } else if (result == -1) {
                        ToastUtils.show("解析失败，账号信息不完整，无法保存！")
                    } else if (result == -3) {
                        // After an update or a new save, a refresh broadcast is sent so account
                        // lists reload.
                        callback.onSuccess()
                        ToastUtils.show(R.string.alert_account_updated)
                        IRefreshReceiver.sendRefreshBroadcast(this, 0)
                    } else if (result == -4) {
                        callback.onSuccess()
                        ToastUtils.show(R.string.alert_account_saved)
                        IRefreshReceiver.sendRefreshBroadcast(this, 0)
                    }
                }, ErrorConsumer3(false))
        addDisposable(task)
    }
}
