// Stand-in for MPAndroidChart's com.github.mikephil.charting.formatter.PercentFormatter (JitPack only):
// formats a value with one decimal and a percent sign when the pie chart shows percent values.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.charts.PieChart;

import java.text.DecimalFormat;

public class PercentFormatter extends ValueFormatter {
    public DecimalFormat mFormat;
    private PieChart pieChart;

    public PercentFormatter() {
        mFormat = new DecimalFormat("###,###,##0.0");
    }

    public PercentFormatter(PieChart pieChart) {
        this();
        this.pieChart = pieChart;
    }

    @Override
    public String getFormattedValue(float value) {
        // Always appends the percent sign, and the chart given is never read.
        return mFormat.format(value) + " %";
    }
}
