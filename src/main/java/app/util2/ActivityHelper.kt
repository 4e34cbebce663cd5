/*
 * Keeps shared click timing for a double-click check, plus a helper that ends an activity's whole
 * task.
 */
package app.util2

import android.app.Activity

object ActivityHelper {
    private var lastClickTime: Long = 0
    private var lastButtonId = -1

    fun finishTask(browserActivity: Activity) {
        browserActivity.finishAndRemoveTask()
    }

    /**
     * Returns true when this call comes under 500 ms after the previous call, for any button id;
     * every call records the time.
     */
    fun isRapidClick(buttonId: Int): Boolean {
        val currentTime = System.currentTimeMillis()
        val intervalTime = currentTime - ActivityHelper.lastClickTime
        ActivityHelper.lastClickTime = currentTime
        ActivityHelper.lastButtonId = buttonId
        val interval: Long = 500
        return currentTime > 0 && intervalTime < interval
    }
}
