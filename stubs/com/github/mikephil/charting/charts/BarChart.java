// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.BarChart (JitPack only): draws one
// bar per entry, scaled to the left axis, with its value text above it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;

public class BarChart extends BarLineChartBase<BarData> {
    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Pixels per x unit so that the visible x range fills the content width. */
    private float xScale() {
        float range = getVisibleXRange();
        return range <= 0f ? 0f : mViewPortHandler.contentWidth() / range;
    }

    private RectF barRect(BarEntry e) {
        RectF content = mViewPortHandler.getContentRect();
        float scale = xScale();
        float half = mData.getBarWidth() / 2f;
        float yRange = mAxisLeft.getAxisMaximum() - mAxisLeft.getAxisMinimum();
        float top = yRange <= 0f ? content.top
                : content.bottom - (e.getY() * mPhaseY - mAxisLeft.getAxisMinimum()) / yRange * content.height();
        float left = content.left + (e.getX() - half - mXAxis.getAxisMinimum()) * scale;
        float right = content.left + (e.getX() + half - mXAxis.getAxisMinimum()) * scale;
        return new RectF(left, top, right, content.bottom);
    }

    @Override
    protected void drawData(Canvas canvas) {
        Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        float density = getResources().getDisplayMetrics().density;
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            BarDataSet set = mData.getDataSetByIndex(s);
            valuePaint.setColor(set.getValueTextColor());
            valuePaint.setTextSize(set.getValueTextSize() * density);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                RectF r = barRect(e);
                boolean highlighted = mHighlight != null && mHighlight.getDataSetIndex() == s && mHighlight.getX() == e.getX();
                mPaint.setColor(highlighted ? Color.DKGRAY : set.getColor(i));
                // Highlighted bars are filled dark gray in this stub, while MPAndroidChart draws
                // the bar in its set color and lays a translucent rectangle in the set's highlight
                // color over it.
                canvas.drawRect(r, mPaint);
                if (set.isDrawValuesEnabled()) {
                    canvas.drawText(set.formatValue(e.getY()), r.centerX(), r.top - 4f * density, valuePaint);
                }
            }
        }
    }

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            BarDataSet set = mData.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                RectF r = barRect(e);
                if (x >= r.left && x <= r.right) {
                    return new Highlight(e.getX(), e.getY(), s);
                }
            }
        }
        return null;
    }
}
