/*
 * One page of the coupon list, created through newInstance with its coupon type stored in the
 * arguments under "CouponType". A pull to refresh shows the indicator, and a delayed callback on
 * handler hides it two seconds later.
 */
package com.cn.telbetec.denglu.ui.member

import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cn.zenlenix.app.BaseFragment2
import com.cn.telbetec.denglu.R

class CouponFragment : BaseFragment2() {

    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructs
     * the fragment.
     */
    private val handler = Handler()

    private lateinit var refreshLayout: SwipeRefreshLayout

    companion object {

        fun newInstance(couponType: Int): CouponFragment {
            val args = Bundle().apply {
                putInt("CouponType", couponType)
            }
            return CouponFragment().apply {
                arguments = args
            }
        }

        // Stops the refresh indicator after a fixed delay
        private fun onRefreshRequested(fragment: CouponFragment) {
            fragment.handler.postDelayed({ finishRefresh(fragment) }, 2000L)
        }

        private fun finishRefresh(fragment: CouponFragment) {
            fragment.refreshLayout.isRefreshing = false
        }
    }

    override fun getLayoutId() = R.layout.layout_common_list

    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        val refreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.refreshLayout_coupon)
        // Must be set before any refresh callback runs, since finishRefresh reads this lateinit
        // field.
        this.refreshLayout = refreshLayout
        refreshLayout.setOnRefreshListener { onRefreshRequested(this) }
    }
}
