/*
 * Every call builds a different address for the same home page: only the part after '#' changes.
 */
package com.cn.gardelin.ui.tab

import java.util.concurrent.atomic.AtomicInteger

/**
 * Names new tabs. A tab's page fragment is found by this name, so each call gives a new one; the
 * page itself opens at the home page or the address the browser was launched with.
 */
object UrlProvider {
    const val HOME_URL = "file:///android_asset/home.html"
    private val counter = AtomicInteger()

    @JvmStatic
    fun defaultUrl(): String = HOME_URL + "#tab" + counter.incrementAndGet() + "-" + System.currentTimeMillis()
}
