/*
 * Shows a bar chart of repeated-password groups from the activity-scoped SecurityAnalysisVM above
 * a list of key accounts, or an empty guide when there are no bars. initView configures the chart
 * and its selection listener, builds the list adapter over the view model's keyAccounts, then
 * starts analysis and observation. Each data load highlights the first bar, which calls the
 * listener, so the listener has to be set before data arrives. Picking a bar whose entry carries a
 * String passes it to selectPasswordGroup and refreshes the list, and tapping a row opens the
 * account detail screen with that row's uid and position.
 */
package com.cn.telbetec.denglu.ui.main.discovery

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.cn.zenlenix.app.BaseFragment2
import com.cn.zenlenix.widget.BaseRecyclerView
import com.cn.zenlenix.widget.EmptyGuideView
import com.cn.telbetec.denglu.R
import com.cn.telbetec.denglu.ui.account.login.AccountDetail_LoginAT
import com.cn.telbetec.denglu.ui.adapter.AccountLoginAdapter
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.LegendEntry
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener

class RepeatFragment : BaseFragment2() {

    private lateinit var mAnalysisVM: SecurityAnalysisVM
    private lateinit var mBarChart: BarChart
    private lateinit var mAdapter: AccountLoginAdapter
    private lateinit var mEmptyView: EmptyGuideView

    /**
     * Screen pixels reserved for each bar when there are several; the visible x range is capped at
     * content width divided by this.
     */
    private val pixelsPerBar = 50F // 每个条的宽度，决定了能看到几个
    /**
     * Width in x-axis units, applied only when there is exactly one bar so it doesn't stretch
     * across the chart.
     */
    private val barWidth = 0.2F // 条形宽度
    private val valueFormatter = WholeNumberFormatter()

    override fun getLayoutId() = R.layout.fragment_security_analysis

    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        // Scoped to the activity, so this fragment and SecurityAnalysisActivity share one view
        // model and the page index the activity pushes into sizeLive reaches this fragment.
        mAnalysisVM = requireActivity().run {
            ViewModelProvider(this).get(SecurityAnalysisVM::class.java)
        }
        mBarChart = view.findViewById(R.id.bar_chart)
        setupChart(mBarChart)
        view.findViewById<BaseRecyclerView>(R.id.rcv).run {
            layoutManager = LinearLayoutManager(requireContext())
            // The adapter receives the view model's keyAccounts; the chart listener calls
            // notifyDataSetChanged after each group selection so the list shows the selected
            // group.
            adapter = AccountLoginAdapter(mAnalysisVM.keyAccounts, requireActivity() as SecurityAnalysisActivity).also {
                mAdapter = it
            }
            mAdapter.setOnItemClickListener { _, position ->
                AccountDetail_LoginAT.start(requireActivity(), mAdapter.getAccount(position).uid, position)
            }
        }
        mEmptyView = findView(R.id.emptyView_repeat_password)

        observeData()
    }

    private fun observeData() {
        // Analysis starts before observing; LiveData still hands the latest value to the new
        // observer.
        mAnalysisVM.analyze()
        // 数据观察者
        mAnalysisVM.barLive.observe(
            this
        ) { dataSet ->
            val cnt = dataSet.entryCount
            // No bars: hide the chart and show the empty guide instead.
            if (cnt == 0) {
                mBarChart.visibility = View.GONE
                mEmptyView.visibility = View.VISIBLE
            } else {
                mBarChart.visibility = View.VISIBLE
                mEmptyView.visibility = View.GONE
                // Posted so it runs after the chart has just become visible, when the viewport
                // width used below is measured.
                mBarChart.post {
                    mBarChart.axisLeft.run {
                        setAxisMinimum(0f)
                        // The y axis runs from 0 to the largest repeat count, e.g. maxRepeat 4
                        // gives 0..4.
                        setAxisMaximum(0 + mAnalysisVM.maxRepeat.toFloat())
                        // Truncates the current granularity to a whole step, e.g. 2.5 becomes 2,
                        // so axis labels fall on whole counts.
                        setGranularity(granularity.toInt().toFloat())
                        valueFormatter = this@RepeatFragment.valueFormatter
                    }
                    dataSet.valueFormatter = valueFormatter
                    dataSet.setValueTextSize(11f)

                    val entryCount = dataSet.entryCount
                    val legend = mBarChart.legend
                    // 设置图例来显示数量
                    legend.setCustom(arrayOf(LegendEntry().apply {
                        // A single custom legend entry with no form shows only the bar count text.
                        label = buildLegendLabel(entryCount)
                        this.form = Legend.LegendForm.NONE // 不显示图形
                    }))
                    mBarChart.data = BarData(dataSet)

                    if (entryCount == 1) {
                        mBarChart.data.barWidth = barWidth
                    } else {
                        // For example, a 1000 px content width gives 1000 / 50 = 20 bars at most
                        // on screen; the rest are reached by dragging.
                        val count = (mBarChart.viewPortHandler.contentWidth() / pixelsPerBar).toInt()
                        if (mBarChart.visibleXRange > count) {
                            mBarChart.setVisibleXRangeMaximum(count.toFloat())
                        }
                    }
                    // Highlights x = 0 in the first data set; the chart then calls
                    // onValueSelected, so the first group is selected and the list filled on every
                    // load.
                    mBarChart.highlightValue(0f, 0)
                    mBarChart.invalidate()
                }
            }
        }
        // sizeLive holds the page index set by the activity; when it becomes 0, the bars animate
        // in over 800 ms.
        mAnalysisVM.sizeLive.observe(this) {
            if (it == 0) {
                mBarChart.run {
                    animateY(800)
                }
            }
        }
    }

    private fun setupChart(chart: BarChart) {
        chart.setNoDataText(null)
        chart.apply {
            setDoubleTapToZoomEnabled(false) // 双击不进行缩放
            setPinchZoom(false) // 分别在x轴和y轴上缩放
            setScaleEnabled(true)
            setDragEnabled(true)
            description.isEnabled = false
            extraBottomOffset = 10f

            // 配置X轴
            xAxis.apply {
                setDrawGridLines(false)
                position = XAxis.XAxisPosition.BOTTOM
            }
            // 配置图例
            legend.apply {
                isEnabled = true
                textSize = 13f
                formSize = 10f
                form = Legend.LegendForm.CIRCLE
                // 图例方向：水平
                orientation = Legend.LegendOrientation.HORIZONTAL
                horizontalAlignment = Legend.LegendHorizontalAlignment.CENTER
            }
            // 配置右侧Y轴不可见
            axisRight.isEnabled = false
            setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
                @SuppressLint("NotifyDataSetChanged")
                override fun onValueSelected(e: Entry, h: Highlight) {
                    // Entries without String data are ignored, leaving the list unchanged.
                    if (e.data is String) {
                        mAnalysisVM.selectPasswordGroup(e.data as String)
                        mAdapter.notifyDataSetChanged()
                    }
                }

                override fun onNothingSelected() {
                }
            })
        }
    }

    // 构建图例标签文本
    private fun buildLegendLabel(entryCount: Int): String {
        return getString(R.string.legend_repeat_chart, entryCount)
    }
}
