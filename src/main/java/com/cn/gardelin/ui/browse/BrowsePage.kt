/*
 * Two calls a host makes on an overlay panel: ask whether it is on screen, then close it.
 */
package com.cn.gardelin.ui.browse

/**
 * A panel laid over the browser page (tabs, menu, search). The host offers the back key to a
 * showing panel first, which then closes itself.
 */
interface BrowsePage {
    fun isShowing(): Boolean

    fun dismiss()
}
