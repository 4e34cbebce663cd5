/*
 * One shared map holds, for each view id, the elapsed-realtime time of the last tap that was let
 * through.
 */
package com.cn.gardelin.ui.tab

import android.os.SystemClock

/** Drops repeated taps on the same view (by id) that come within [INTERVAL_MS] of the last one. */
object ClickGuard {
    private const val INTERVAL_MS = 500L
    private val lastClicks = HashMap<Int, Long>()

    @JvmStatic
    fun isThrottled(viewId: Int): Boolean {
        val now = SystemClock.elapsedRealtime()
        val last = lastClicks[viewId]
        // Example: taps at 1000 and 1300 ms; the second is throttled and not recorded, so a tap at
        // 1500 passes, since 500 is not under 500.
        if (last != null && now - last < INTERVAL_MS) {
            return true
        }
        lastClicks[viewId] = now
        return false
    }
}
