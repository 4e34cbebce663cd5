/*
 * Stores and loads a custom server address in encrypted preferences, and checks that a server
 * answers before it is used for scan login. readConfig loads the stored URL and flag into savedUrl
 * and configured, then publishes them through configResult. testConnect builds a URL from the
 * current protocol and posts an echo request to it. saveConfig and clearConfig write the store and
 * re-point the shared ScanLoginApi service. Results, errors and the loading flag reach the UI only
 * through the LiveData fields.
 */
package com.cn.telbetec.denglu.ui.open

import androidx.lifecycle.MutableLiveData
import app.api.OpenServiceProvider
import app.api.ScanLoginApi
import base.BaseViewModel
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import app.crypto.TeeKeyStore
import rx.RxTransformers
import app.util.AppContextHolder

class OpenMeConfigVM : BaseViewModel() {
    companion object {
        /**
         * The preference file name and keys are opaque strings; changing any of them hides values
         * already stored under the old ones.
         */
        private const val SP_NAME = "qwquwerjfh78"
        private const val KEY_CONFIGURED = "1"
        private const val KEY_URL = "0"
        private const val KEY_HOST = "2"
    }

    private var savedUrl: String? = null
    var configured = false
    /**
     * 0 selects https in buildUrl; any other value selects http.
     */
    var protocol = 0
    var defaultEnabled = true

    val testResult = MutableLiveData<Boolean>()
    val error = MutableLiveData<Throwable>()
    val loading = MutableLiveData<Boolean>()
    val configResult = MutableLiveData<Pair<Boolean, String>>()

    /**
     * The result is scheme, domain, colon, port and a trailing slash, so protocol 1 with port 8080
     * gives http, the domain, ":8080" and "/".
     */
    private fun buildUrl(port: String, domain: String): String {
        return if (protocol == 0) {
            "https://$domain:$port/"
        } else {
            "http://$domain:$port/"
        }
    }

    fun readConfig() {
        val d = Observable.just(0)
            .map {
                // The store is opened inside map so that, with subscribeOn(io), the disk read runs
                // off the main thread.
                val sp = TeeKeyStore.openEncryptedPrefs(AppContextHolder.getContext(), SP_NAME)
                savedUrl = sp.getString(KEY_URL, "")
                configured = sp.getBoolean(KEY_CONFIGURED, false)
                // savedUrl is cached here so a later saveConfig can compare against it; unset keys
                // yield the empty default and false.
                Pair(configured, savedUrl!!)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ configResult.value = it }, { error.value = it })
        addDisposable(d)
    }

    fun testConnect(port: String, domain: String) {
        val d = Observable.just(0)
            .map { buildUrl(port, domain) }
            .doOnSubscribe { loading.postValue(true) }
            .doOnError { loading.postValue(false) }
            .doFinally { loading.postValue(false) }
            .compose(RxTransformers.beforeRequest())
            .flatMap { url ->
                OpenServiceProvider().createOpenService(url, domain).postOpenTest(mapOf("request" to "hello,open"))
            }
            .compose(RxTransformers.afterRequest())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ testResult.value = it == "hello,denglu1" }, { error.value = it })
        addDisposable(d)
    }

    fun saveConfig(port: String, domain: String): Boolean {
        val url = buildUrl(port, domain)
        // savedUrl is set by readConfig and by each save, so if neither has happened, every save
        // counts as a change.
        val unchanged = url == savedUrl
        if (unchanged) return false

        configured = true

        val sp = TeeKeyStore.openEncryptedPrefs(AppContextHolder.getContext(), SP_NAME)
        sp.edit().putString(KEY_URL, url).putString(KEY_HOST, domain).putBoolean(KEY_CONFIGURED, true).apply()
        savedUrl = url
        // The shared login service is re-pointed at the new URL and domain right after they are
        // stored.
        ScanLoginApi.getInstance().service.initService(url, domain)
        return true
    }

    fun clearConfig() {
        configured = false

        val sp = TeeKeyStore.openEncryptedPrefs(AppContextHolder.getContext(), SP_NAME)
        // The URL is cleared too, so a later readConfig returns "" rather than the old address;
        // savedUrl in memory is cleared the same way.
        sp.edit().putBoolean(KEY_CONFIGURED, false).putString(KEY_URL, "").apply()
        savedUrl = ""
        // The shared login service goes back to its default setup, matching the cleared store.
        ScanLoginApi.getInstance().service.initDefaultService()
    }
}
