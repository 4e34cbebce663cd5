// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.PieChart (JitPack only): draws one
// slice per entry of the data set (sized by its share of the total), a hole with a centre text, and
// the slice values.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;

public class PieChart extends Chart<PieData> {
    private boolean mUsePercentValues = false;
    private boolean mDrawCenterText = true;
    private CharSequence mCenterText = "";
    private int mHoleColor = Color.WHITE;
    /**
     * Stays at 50 here, as no setter changes it; MPAndroidChart sets it through setHoleRadius.
     */
    private float mHoleRadiusPercent = 50f;
    private boolean mDrawEntryLabels = true;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    public boolean isUsePercentValuesEnabled() {
        return mUsePercentValues;
    }

    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    public void setCenterText(CharSequence text) {
        mCenterText = text == null ? "" : text;
    }

    public CharSequence getCenterText() {
        return mCenterText;
    }

    public void setHoleColor(int color) {
        mHoleColor = color;
    }

    public void setDrawEntryLabels(boolean enabled) {
        mDrawEntryLabels = enabled;
    }

    private RectF circleBox() {
        RectF content = mViewPortHandler.getContentRect();
        float radius = Math.min(content.width(), content.height()) / 2f * 0.8f;
        return new RectF(content.centerX() - radius, content.centerY() - radius,
                content.centerX() + radius, content.centerY() + radius);
    }

    /** Sweep angle of entry i, in degrees. */
    private float sweepOf(PieDataSet set, int i, float sum) {
        return sum <= 0f ? 0f : set.getEntryForIndex(i).getY() / sum * 360f * mPhaseY;
    }

    @Override
    protected void drawData(Canvas canvas) {
        PieDataSet set = mData.getDataSet();
        float sum = mData.getYValueSum();
        RectF box = circleBox();
        float density = getResources().getDisplayMetrics().density;
        Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setColor(set.getValueTextColor());
        valuePaint.setTextSize(set.getValueTextSize() * density);
        float angle = 270f;
        float radius = box.width() / 2f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = sweepOf(set, i, sum);
            boolean highlighted = mHighlight != null && (int) mHighlight.getX() == i;
            mPaint.setColor(set.getColor(i));
            RectF slice = highlighted ? new RectF(box.left - 6 * density, box.top - 6 * density,
                    box.right + 6 * density, box.bottom + 6 * density) : box;
            // The slice space is taken off the sweep as degrees here, while MPAndroidChart uses it
            // as a gap in pixels between slices.
            canvas.drawArc(slice, angle, Math.max(0f, sweep - set.getSliceSpace()), true, mPaint);
            PieEntry e = set.getEntryForIndex(i);
            double mid = Math.toRadians(angle + sweep / 2f);
            float r = set.getYValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE ? radius * 1.15f : radius * 0.75f;
            float value = mUsePercentValues && sum > 0f ? e.getY() / sum * 100f : e.getY();
            String text = set.formatValue(value);
            // Label and value are joined into one text here, while MPAndroidChart draws the entry
            // label and the value with separate paints.
            if (mDrawEntryLabels && e.getLabel() != null) {
                text = e.getLabel() + " " + text;
            }
            if (set.isDrawValuesEnabled() && sweep > 0f) {
                canvas.drawText(text, box.centerX() + (float) Math.cos(mid) * r,
                        box.centerY() + (float) Math.sin(mid) * r, valuePaint);
            }
            angle += sweep;
        }
        mPaint.setColor(mHoleColor);
        canvas.drawCircle(box.centerX(), box.centerY(), radius * mHoleRadiusPercent / 100f, mPaint);
        if (mDrawCenterText && mCenterText.length() > 0) {
            canvas.drawText(mCenterText.toString(), box.centerX(), box.centerY(), mTextPaint);
        }
    }

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        RectF box = circleBox();
        float dx = x - box.centerX();
        float dy = y - box.centerY();
        if (Math.sqrt(dx * dx + dy * dy) > box.width() / 2f) {
            return null;
        }
        float touchAngle = (float) Math.toDegrees(Math.atan2(dy, dx));
        // angle measured clockwise from the top, where the first slice starts
        float fromTop = (touchAngle + 90f + 360f) % 360f;
        PieDataSet set = mData.getDataSet();
        float sum = mData.getYValueSum();
        float start = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = sweepOf(set, i, sum);
            if (fromTop >= start && fromTop < start + sweep) {
                return new Highlight(i, set.getEntryForIndex(i).getY(), 0);
            }
            start += sweep;
        }
        return null;
    }

    /** A pie entry's x is not its position: the highlight's x is the slice index. */
    @Override
    protected com.github.mikephil.charting.data.Entry entryAt(
            com.github.mikephil.charting.data.DataSet<? extends com.github.mikephil.charting.data.Entry> set, float x) {
        int i = (int) x;
        return i >= 0 && i < set.getEntryCount() ? set.getEntryForIndex(i) : null;
    }
}
