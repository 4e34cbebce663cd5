/*
 * Mutable holder of one tab's state. The constructor sets every field except icon, which starts as
 * null and is filled in later.
 */
package com.cn.gardelin.entity

import android.graphics.Bitmap

/**
 * One browser tab: its page, the fragment tag it is shown under, whether it is the selected tab,
 * and the site icon once one is known.
 */
class TabBean(var url: String?, var title: String?, var tag: String, var selected: Boolean) {
    var icon: Bitmap? = null
}
