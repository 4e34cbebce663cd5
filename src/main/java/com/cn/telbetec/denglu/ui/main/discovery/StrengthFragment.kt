/*
 * Shows a pie chart of account groups from a SecurityAnalysisVM, with a list of accounts below it
 * that is filtered by the selected slice. initView sets up the chart, formatter and list, then
 * observeData starts the analysis and observes its results. When a slice is selected, the entry's
 * Int data goes to selectScoreGroup and the adapter is refreshed. The view model is scoped to the
 * host activity, so any fragment of that activity gets the same instance.
 */
package com.cn.telbetec.denglu.ui.main.discovery

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.util.LogUtils
import com.cn.zenlenix.app.BaseFragment2
import com.cn.zenlenix.widget.BaseRecyclerView
import com.cn.telbetec.denglu.R
import com.cn.telbetec.denglu.ui.account.login.AccountDetail_LoginAT
import com.cn.telbetec.denglu.ui.adapter.AccountLoginAdapter
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.formatter.PercentFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener

class StrengthFragment : BaseFragment2() {
    private lateinit var analysisVM: SecurityAnalysisVM
    private lateinit var pieChart: PieChart
    private lateinit var formatter: PercentSignFormatter
    private lateinit var recyclerView: BaseRecyclerView
    private lateinit var adapter: AccountLoginAdapter

    private fun setupChart(mChart: PieChart) {

        mChart.setNoDataText(getString(R.string.hint_null))
        mChart.description.setEnabled(false)
        mChart.setUsePercentValues(true)
        mChart.setDrawCenterText(true)
        mChart.setCenterText(getString(R.string.login_account))
        mChart.setHoleColor(Color.TRANSPARENT)
        mChart.setExtraBottomOffset(-10F)
        mChart.setDrawEntryLabels(false)
        val l = mChart.legend
        l.setEnabled(true)
        l.setTextSize(13F)
        l.setFormSize(10F)
        l.setForm(Legend.LegendForm.CIRCLE)
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL)
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER)
        // selecting a slice filters the account list by that slice's level
        mChart.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            override fun onNothingSelected() {}

            @SuppressLint("NotifyDataSetChanged")
            override fun onValueSelected(e: Entry, h: Highlight) {
                // Entry data has no fixed type, so only entries that carry an Int filter the list
                // and other taps do nothing.
                val xVal = e.data
                if (xVal is Int) {
                    analysisVM.selectScoreGroup(xVal)
                    // The adapter was given analysisVM.scoreAccounts when it was created, so this
                    // refresh shows the new group only if selectScoreGroup changes that same list.
                    adapter.notifyDataSetChanged()
                }
            }
        })
    }

    private fun observeData() {
        // analyze runs before the observers are added, but LiveData still passes its latest value
        // to each new observer.
        analysisVM.analyze()

        analysisVM.pieLive.observe(this) { dataSet ->
            dataSet.setValueTextColor(Color.BLACK)
            dataSet.setAutomaticallyDisableSliceSpacing(true)
            dataSet.setValueTextSize(12f)
            dataSet.notifyDataSetChanged()
            dataSet.setSliceSpace(3f)
            dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE)  //指示线在外部
            val data = PieData(dataSet).apply {
                // formatter is a lateinit set in initView before observeData is called, so it is
                // ready whenever this observer runs.
                setValueFormatter(formatter)

            }
            pieChart.data = data
            // The entry-count check skips highlighting when the data set is empty, because
            // getEntryForIndex would fail on index -1.
            if (dataSet.getEntryCount() > 0) {
                val last = dataSet.getEntryForIndex(dataSet.getEntryCount() - 1)
                LogUtils.logWithTag("StrengthFragment", last.toString())
                pieChart.highlightValue(0f, last.y, 0)
            }
            pieChart.invalidate()

        }

        analysisVM.sizeLive.observe(this) { it ->
            if (it != null && it == 1) {
                pieChart.animateY(800)
            }
        }
    }

    override fun getLayoutId() = R.layout.fragment_security_strength

    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        analysisVM = ViewModelProvider(requireActivity()).get(SecurityAnalysisVM::class.java)

        pieChart = view.findViewById(R.id.pie_chart)

        setupChart(pieChart)
        formatter = PercentSignFormatter(pieChart)

        recyclerView = view.findViewById(R.id.recyclerView_chart)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        // This cast throws a ClassCastException unless the host activity is a
        // SecurityAnalysisActivity.
        adapter = AccountLoginAdapter(analysisVM.scoreAccounts, requireActivity() as SecurityAnalysisActivity)
        recyclerView.adapter = adapter
        adapter.setOnItemClickListener { _, position ->
            AccountDetail_LoginAT.start(requireActivity(), adapter.getAccount(position).uid, position)
        }
        observeData()

    }

    /**
     * Returns mFormat's text for the value with "%" added directly after it, and the value is a
     * percentage because the chart uses percent values.
     */
    class PercentSignFormatter(chart: PieChart) : PercentFormatter(chart) {
        override fun getFormattedValue(value: Float): String {
            return mFormat.format(value) + "%"
        }
    }
}
