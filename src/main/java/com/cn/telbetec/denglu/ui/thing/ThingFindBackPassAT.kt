/*
 * Shows the activity_find_thing layout with an empty initView, so it adds no behavior beyond
 * BaseActivity2.
 */
package com.cn.telbetec.denglu.ui.thing

import android.os.Bundle
import com.cn.zenlenix.app.BaseActivity2
import com.cn.telbetec.denglu.R

class ThingFindBackPassAT : BaseActivity2() {
    override fun getLayoutId() = R.layout.activity_find_thing

    override fun initView(bundle: Bundle?) {

    }
}
