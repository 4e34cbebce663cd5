/*
 * Shows the paged transaction history for one address passed in the start intent, backed by
 * DynTxRecordsVM. The activity sets the view model's queryAddress before observing its paged list,
 * then feeds each PagedList into TxRecordAdapter. The swipe layout is not a pull-to-refresh
 * control: it only shows progress and is switched off once loading ends. Errors from the first
 * page show the empty view's retry action, and errors from later pages show a separate retry
 * button. Each of these calls back into the data source that the view model saved.
 */
package com.cn.telbetec.denglu.ui.account.wallet.dyn

import adapter.TxRecordAdapter
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cn.zenlenix.app.BaseActivity2
import com.cn.zenlenix.widget.BaseRecyclerView
import com.cn.zenlenix.widget.EmptyGuideView
import com.cn.zenlenix.widget.ToolbarHelper
import com.cn.telbetec.denglu.R
import dialog.DialogUtils
import app.util.ColorUtil
import app.util.DensityUtils
import rx.ErrorConsumer3

class DynTxRecordsAT : BaseActivity2() {

    private lateinit var viewModel: DynTxRecordsVM
    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var afterRetryButton: TextView
    private lateinit var errorConsumerActivity: ErrorConsumer3

    override fun getLayoutId() = R.layout.activity_dyn_tx_records

    /**
     * The refresh menu item does not reload; it only shows a message and consumes the click. Any
     * other item returns false so it is passed on.
     */
    override fun createToolbarHelper(): ToolbarHelper {
        return ToolbarHelper.Builder()
            .setMenu(R.menu.menu_record) { item ->
                if (item.itemId == R.id.refresh) {
                    DialogUtils.showMessage(this@DynTxRecordsAT, R.string.refresh_after_retry)
                    true
                } else {
                    false
                }
            }
            .build()
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The screen cannot work without an address, so a missing extra fails fast instead of
        // querying with nothing.
        val address = intent.getStringExtra("address") ?: throw IllegalStateException("target Address is null")
        viewModel = ViewModelProvider(this)[DynTxRecordsVM::class.java]

        toolbarHelper.setTitle(getString(R.string.transactions))

        refreshLayout = findViewById(R.id.refreshLayout_transfer_records)
        afterRetryButton = findViewById(R.id.btn_after_retry)
        errorConsumerActivity = ErrorConsumer3(this)
        val emptyView: EmptyGuideView = findView(R.id.empty_view)
        // The retry action hides itself, then turns the spinner back on before replaying the saved
        // initial request. The button stays hidden until a loadError arrives, so the data source
        // already exists when it can be clicked.
        emptyView.setAction(getString(R.string.hint_retry)) { view ->
            view.visibility = View.GONE
            refreshLayout.apply {
                isEnabled = true
                isRefreshing = true
            }
            viewModel.dataSourceRetryAction.retryInitial()
        }
        emptyView.setActionButtonVisible(false)
        refreshLayout = findView(R.id.refreshLayout_transfer_records)
        // Once loading turns false, swiping is disabled, so the user can never start a
        // pull-to-refresh gesture.
        viewModel.loading.observe(this, Observer {
            refreshLayout.isRefreshing = it
            if (!it) {
                refreshLayout.isEnabled = false
            }
        })

        val backgroundShape = GradientDrawable()
        backgroundShape.shape = GradientDrawable.RECTANGLE
        // The 45dp radius is larger than a normal button's half-height, which gives the retry
        // button a pill shape.
        backgroundShape.cornerRadius = DensityUtils.dp2px(applicationContext, 45f).toFloat()
        backgroundShape.setColor(
            ColorUtil.mixColor(
                Color.WHITE,
                ContextCompat.getColor(applicationContext, R.color.material_grey_100)
            )
        )
        afterRetryButton.background = backgroundShape
        afterRetryButton.visibility = View.GONE

        val recyclerView: BaseRecyclerView = findView(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(applicationContext)
        val spacing = DensityUtils.dp2px(applicationContext, 10f)
        recyclerView.addItemDecoration(SpacingItemDecoration(spacing))
        val recordAdapter = TxRecordAdapter(address)
        recyclerView.adapter = recordAdapter
        // The empty view appears whenever the adapter has no items, and this includes the time
        // before the first page arrives.
        recyclerView.setEmptyView(emptyView)

        viewModel.totalCount.observe(this, Observer {
            // With a total of 25, for example, the title reads as the transactions string followed
            // by "(25)".
            toolbarHelper.setTitle(getString(R.string.transactions) + "($it)")
        })

        // This must be set before getTxRecords is observed, because every page load reads
        // queryAddress.
        viewModel.queryAddress = address
        viewModel.getTxRecords().observe(this, Observer {
            recordAdapter.submitList(it)
        })
        // Null is the initial value and is ignored; only a real error stops the spinner and shows
        // the retry action.
        viewModel.loadError.observe(this, Observer {
            if (it != null) {
                refreshLayout.isRefreshing = false
                refreshLayout.isEnabled = false
                errorConsumerActivity.accept(it)
                emptyView.setActionButtonVisible(true)
            }
        })

        // Hides itself first so a second tap cannot queue a duplicate retry while the request is
        // running.
        afterRetryButton.setOnClickListener {
            afterRetryButton.visibility = View.GONE
            viewModel.dataSourceRetryAction.retryAfter()
        }
        // refreshError carries failures from pages after the first, so recovery retries only that
        // page and keeps the loaded list.
        viewModel.refreshError.observe(this, Observer {
            if (it != null) {
                refreshLayout.isRefreshing = false
                refreshLayout.isEnabled = false
                errorConsumerActivity.accept(it)
                afterRetryButton.visibility = View.VISIBLE
            }
        })
    }

    private class SpacingItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // Items get side and top gaps but no bottom gap, so two neighbouring items are
            // separated by exactly one spacing.
            outRect.set(spacing, spacing, spacing, 0)
        }
    }

    companion object {
        @JvmStatic
        fun start(activity: Activity, address: String) {
            val intent = Intent(activity, DynTxRecordsAT::class.java)
            intent.putExtra("address", address)
            activity.startActivity(intent)
        }
    }
}
