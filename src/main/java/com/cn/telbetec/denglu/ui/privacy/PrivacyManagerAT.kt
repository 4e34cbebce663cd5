/*
 * Shows five certificate cards in a list, but only the identity card at index 1 responds to taps.
 * Tapping that card asks for confirmation and then opens PrivacyCtIdAT, and its add button opens
 * PrivacyCtIdAT directly. When the screen is created, and again when request 546 returns
 * RESULT_OK, row 1 is filled from IdentityCertStore. The items list is the same list the adapter
 * displays, so the code edits the entries in place and then redraws only that row.
 */
package com.cn.telbetec.denglu.ui.privacy

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cn.zenlenix.app.BaseActivity2
import com.cn.zenlenix.widget.BaseRecyclerView
import com.cn.zenlenix.widget.ToolbarHelper
import com.cn.telbetec.denglu.R
import com.cn.telbetec.denglu.entity.PrivacyItemUI

import adapter.PrivacyItemAdapter

import app.util.DensityUtils
import app.util.ToastUtils

import dialog.DialogUtils

import store.IdentityCertStore

import kotlin.jvm.JvmStatic

class PrivacyManagerAT : BaseActivity2() {

    /**
     * The list order matters, because index 1 is hard-coded as the identity row in initView, the
     * click listener and onActivityResult; reordering the list means updating all of those places.
     * Only the first entry passes the fifth argument.
     */
    private val items: ArrayList<PrivacyItemUI> = arrayListOf(
        PrivacyItemUI(
            Color.parseColor("#6eace5"),
            "学生认证",
            "123456",
            R.drawable.ic_student_certificate,
            true
        ),
        PrivacyItemUI(
            Color.parseColor("#56b46e"),
            "身份认证",
            "***********",
            R.drawable.ic_id_card_certificate
        ),
        PrivacyItemUI(
            Color.parseColor("#ec5756"),
            "学历认证",
            "***********",
            R.drawable.ic_academic_certificate
        ),
        PrivacyItemUI(
            Color.parseColor("#fbd326"),
            "驾照认证",
            "***********",
            R.drawable.ic_driver_certificate
        ),
        PrivacyItemUI(
            Color.parseColor("#6eace5"),
            "健康认证",
            "***********",
            R.drawable.ic_health_certificate
        )
    )
    private lateinit var adapter: PrivacyItemAdapter
    private lateinit var recyclerView: BaseRecyclerView

    companion object Launcher {
        @JvmStatic
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, PrivacyManagerAT::class.java))
        }
    }

    /**
     * Builds a toolbar that is transparent and flattened.
     */
    override fun createToolbarHelper(): ToolbarHelper = ToolbarHelper.Builder().setTransparent(true).setFlatten(true).build()

    override fun configureWindow() {
        addUiFlags(UiConfig.WHITE_NAVIGATION, UiConfig.STATUS_LIGHT_COMPAT)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 546 is the request code that PrivacyCtIdAT.start uses, and RESULT_OK arrives only after
        // a score of at least 700 followed by OK.
        if (requestCode == 546 && resultCode == Activity.RESULT_OK) {
            // Changes the object the adapter already holds, so notifyItemChanged(1) is enough to
            // redraw that row.
            items[1].summary = IdentityCertStore.getSummary()
            items[1].hasAdd = true
            adapter.notifyItemChanged(1)
        }
    }

    override fun getLayoutId(): Int = R.layout.at_privacy_manager

    override fun initView(savedInstanceState: Bundle?) {
        recyclerView = findViewById(R.id.recyclerView_privacy_manager)
        toolbarHelper.setTitle(getString(R.string.label_privacy_certificate_manager))
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
        // Spacing is given in dp and converted to pixels before it reaches SpacingDecoration.
        recyclerView.addItemDecoration(SpacingDecoration(DensityUtils.dp2px(applicationContext, 16f)))
        adapter = PrivacyItemAdapter(items)
        recyclerView.adapter = adapter
        adapter.setOnItemActionListener(object : PrivacyItemAdapter.OnItemActionListener {
            override fun onItemClick(position: Int) {
                // Taps on any other position do nothing; on the identity row, PrivacyCtIdAT opens
                // only if the dialog is confirmed.
                if (position == 1) {
                    DialogUtils.showConfirmDialog(
                        this@PrivacyManagerAT,
                        "当前本地已存在身份认证信息，是否重新认证？",
                        "重新认证"
                    ) { _, _ ->
                        PrivacyCtIdAT.start(this@PrivacyManagerAT)
                    }

                }
            }

            override fun onAddClick(position: Int) {
                // The toast appears for every position, but only position 1 opens PrivacyCtIdAT.
                ToastUtils.show("添加了${items[position].title}")
                if (position == 1) {
                    PrivacyCtIdAT.start(this@PrivacyManagerAT)
                }
            }
        })
        // Runs after the adapter is attached, so the notifyItemChanged call redraws a row that is
        // already bound.
        if (IdentityCertStore.isCertified()) {
            items[1].summary = IdentityCertStore.getSummary()
            items[1].hasAdd = true
            adapter.notifyItemChanged(1)
        }
    }

    /**
     * Adds a margin on the left, right and bottom only. Example: with a spacing of 48 px, each
     * item gets 48 px on those sides, so neighbouring items are 48 px apart and the first item
     * gets no gap above it.
     */
    class SpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect, view: View,
            parent: RecyclerView, state: RecyclerView.State
        ) {
            outRect.left = spacing
            outRect.right = spacing
            outRect.bottom = spacing
        }
    }

}
