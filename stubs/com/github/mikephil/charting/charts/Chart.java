// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.Chart (JitPack only, not on Maven
// Central): a View that holds chart data, a legend and a description, draws a "no data" text when it
// has no data, highlights a tapped value and reports it to its listener. Subclasses draw the data.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {
    protected T mData;
    protected final Description mDescription = new Description();
    protected final Legend mLegend = new Legend();
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected OnChartValueSelectedListener mSelectionListener;
    protected Highlight mHighlight;
    protected String mNoDataText = "No chart data available.";
    protected float mExtraBottomOffset = 0f;
    /** Animation phase 0..1 that scales the drawn values. */
    protected float mPhaseY = 1f;
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        super(context);
        init();
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextSize(12f * getResources().getDisplayMetrics().density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(T data) {
        mData = data;
        mHighlight = null;
        if (data != null) {
            data.notifyDataChanged();
        }
        notifyDataSetChanged();
        invalidate();
    }

    public T getData() {
        return mData;
    }

    /** Recomputes what depends on the data (axis ranges); subclasses extend it. */
    public void notifyDataSetChanged() {
    }

    public boolean isEmpty() {
        return mData == null || mData.getEntryCount() <= 0;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        mSelectionListener = l;
    }

    public void setExtraBottomOffset(float offset) {
        mExtraBottomOffset = offset;
    }

    public float getExtraBottomOffset() {
        return mExtraBottomOffset;
    }

    public Highlight getHighlighted() {
        return mHighlight;
    }

    /** Highlights the entry nearest x in the given data set and reports it to the listener, as a tap does. */
    public void highlightValue(float x, int dataSetIndex) {
        highlightValue(x, Float.NaN, dataSetIndex);
    }

    public void highlightValue(float x, float y, int dataSetIndex) {
        Entry e = null;
        if (mData == null || mData.getDataSetByIndex(dataSetIndex) == null) {
            mHighlight = null;
        } else {
            mHighlight = new Highlight(x, y, dataSetIndex);
            e = entryAt(mData.getDataSetByIndex(dataSetIndex), x);
        }
        if (mSelectionListener != null) {
            if (e == null) {
                mSelectionListener.onNothingSelected();
            } else {
                mSelectionListener.onValueSelected(e, mHighlight);
            }
        }
        invalidate();
    }

    /** Grows the values from 0 to their size over the given time. */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            mPhaseY = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void animateX(int durationMillis) {
        // Here animateX only reruns animateY, growing the values from zero; MPAndroidChart's
        // animateX animates a separate x phase so the data appears from left to right.
        animateY(durationMillis);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float legendSpace = mLegend.isEnabled() ? mLegend.getTextSize() * 2f * getResources().getDisplayMetrics().density : 0f;
        mViewPortHandler.setContent(getPaddingLeft(), getPaddingTop(),
                w - getPaddingRight(), Math.max(getPaddingTop(), h - getPaddingBottom() - legendSpace - mExtraBottomOffset));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isEmpty()) {
            if (mNoDataText != null && !mNoDataText.isEmpty()) {
                canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mTextPaint);
            }
            return;
        }
        // The description is never drawn in this stub, while MPAndroidChart draws its text in the
        // bottom right corner when it is enabled.
        drawData(canvas);
        drawLegend(canvas);
    }

    protected abstract void drawData(Canvas canvas);

    /** Index of the data set entry under the point, or null. */
    protected abstract Highlight getHighlightByTouchPoint(float x, float y);

    /**
     * Only the legend labels are drawn, joined by spaces in one centered line, while
     * MPAndroidChart draws a colored form beside each label.
     */
    protected void drawLegend(Canvas canvas) {
        if (!mLegend.isEnabled() || mLegend.getEntries().length == 0) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        Paint p = new Paint(mTextPaint);
        p.setTextSize(mLegend.getTextSize() * density);
        float y = getHeight() - getPaddingBottom() - p.getTextSize() / 2f;
        float x = getWidth() / 2f;
        StringBuilder text = new StringBuilder();
        for (com.github.mikephil.charting.components.LegendEntry e : mLegend.getEntries()) {
            if (e.label == null) {
                continue;
            }
            if (text.length() > 0) {
                text.append("   ");
            }
            text.append(e.label);
        }
        canvas.drawText(text.toString(), x, y, p);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEmpty() || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        // Every ACTION_UP picks a highlight here and nothing pans or zooms; in MPAndroidChart a
        // touch listener handles drag and zoom gestures and highlights only on a tap.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Highlight h = getHighlightByTouchPoint(event.getX(), event.getY());
            mHighlight = h;
            invalidate();
            if (mSelectionListener != null) {
                if (h == null) {
                    mSelectionListener.onNothingSelected();
                } else {
                    DataSet<? extends Entry> set = mData.getDataSetByIndex(h.getDataSetIndex());
                    Entry e = entryAt(set, h.getX());
                    if (e != null) {
                        mSelectionListener.onValueSelected(e, h);
                    }
                }
            }
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** The entry of the set whose x is nearest to the given x. */
    protected Entry entryAt(DataSet<? extends Entry> set, float x) {
        Entry best = null;
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            if (best == null || Math.abs(e.getX() - x) < Math.abs(best.getX() - x)) {
                best = e;
            }
        }
        return best;
    }
}
