/*
 * Shows a horizontal row of card picture presets to choose from, with a confirm button that opens
 * ThingActionAT. initView finds the views, fills CardPreviewAdapter with pairs of drawable and
 * label plus the screen width, adds spacing between items, and sends each item tap to the
 * adapter's selectItem.
 */
package com.cn.telbetec.denglu.ui.thing

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapter.CardPreviewAdapter
import app.util.DensityUtils
import com.cn.zenlenix.app.BaseActivity2
import com.cn.zenlenix.widget.ToolbarHelper
import com.cn.telbetec.denglu.R
import com.google.android.material.button.MaterialButton

class ThingCardAT : BaseActivity2() {
    private lateinit var mThingCardRv: RecyclerView
    private lateinit var mConfirmBtn: MaterialButton
    private lateinit var mSelectPicBtn: MaterialButton

    override fun createToolbarHelper(): ToolbarHelper {
        return ToolbarHelper.Builder().setTransparent(true).build()
    }

    override fun configureWindow() {
        addUiFlags(UiConfig.WHITE_NAVIGATION, UiConfig.STATUS_LIGHT_COMPAT, UiConfig.AUTO_RESIZE)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_thing_card
    }

    override fun initView(savedInstanceState: Bundle?) {
        mThingCardRv = findViewById(R.id.recyclerView_thing_card)
        mConfirmBtn = findViewById(R.id.btn_confirm)
        mSelectPicBtn = findViewById(R.id.btn_select_pic)
        toolbarHelper.setTitle("设置工卡图片")
        // A horizontal, non-reversed list, so the items scroll sideways in the order listed.
        mThingCardRv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        val list = arrayListOf(
            R.drawable.card_head to "人像",
            R.drawable.card_sence to "风景",
        )
        // The screen width in pixels is passed along with the pairs of drawable and label.
        val adapter = CardPreviewAdapter(list, resources.displayMetrics.widthPixels)
        mThingCardRv.adapter = adapter
        // 10dp is converted to pixels once and captured by the decoration below.
        val spacing = DensityUtils.dp2px(applicationContext, 10f)
        // 除最后一项外，每项右侧留出间距
        mThingCardRv.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val itemAdapter = parent.adapter ?: return
                val pos = parent.getChildAdapterPosition(view)
                // With two items, position 0 gets the right gap and position 1 gets none. A view
                // not yet bound reports NO_POSITION (-1), which also passes this check and gets
                // the gap.
                if (pos < itemAdapter.itemCount - 1) {
                    outRect.set(0, 0, spacing, 0)
                }
            }
        })
        adapter.setOnItemClickListener { itemView, pos ->
            adapter.selectItem(pos, itemView)
        }
        mConfirmBtn.setOnClickListener {
            // Opens ThingActionAT with the value 14.
            ThingActionAT.start(this, 14)
        }
        mSelectPicBtn.setOnClickListener {
        }
    }

    companion object
}
