/*
 * A view that fills a pie wedge whose size follows a phase value. setPhase validates and stores
 * the phase and requests a redraw, and onDraw turns the phase into an arc that ends at the top of
 * the view. Colors come from XML or the theme accent, set to alpha 125.
 */
package com.cn.telbetec.denglu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.FloatRange;
import androidx.core.graphics.ColorUtils;

import com.leinardi.android.speeddial.R;

/**
 * A circular timer thing that fills circles looking like a radar sweep
 */
public class CountdownView extends View {

    private final Paint strokePaint;
    private final Paint fillPaint;
    private final RectF bounds;

    /**
     * The phase starts at 1, so a fresh view draws a full disc.
     */
    private float phase;

    public CountdownView(Context context) {
        this(context, null);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);

        int tintColor = 0;

        TypedArray ta = context.obtainStyledAttributes(attrs, com.cn.telbetec.denglu.R.styleable.CountdownView);
        // styleable index 0: tint color
        tintColor = ta.getColor(0, tintColor);
        ta.recycle();

        // A tint of 0 is the default passed to getColor and means none was given in XML, so the
        // theme's colorAccent is used instead.
        if (tintColor == 0) {
            TypedValue out = new TypedValue();
            getContext().getTheme().resolveAttribute(R.attr.colorAccent, out, true);
            tintColor = out.data;
        }

        tintColor = ColorUtils.setAlphaComponent(tintColor, 125);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStrokeWidth(0);
        strokePaint.setStyle(Paint.Style.STROKE);

        strokePaint.setColor(tintColor);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(tintColor);

        bounds = new RectF();

        phase = 1f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Android measures angles clockwise from 3 o'clock, so 270 is 12 o'clock and the wedge
        // always ends there. For example, phase 0.25 gives a 90-degree sweep from 180 to 270,
        // phase 1 gives a full 360-degree sweep from -90, and phase 0 draws nothing.
        float angleDiff = phase * 360f;
        float startAngle = 270f - angleDiff;

        bounds.set(
                1, 1,
                getWidth() - 1, getHeight() - 1);

        if (startAngle < 360f) {
            canvas.drawArc(bounds, startAngle, angleDiff, true, fillPaint);
        } else {
            canvas.drawOval(bounds, fillPaint);
        }
    }

    /**
     * Set the phase of the countdown, from 0 (closed) to 1 (open)
     */
    public void setPhase(@FloatRange(from = 0.0, to = 1.0) float phase) {
        if (phase < 0f || phase > 1f) throw new IllegalArgumentException("phase: " + phase);
        this.phase = phase;
        invalidate();
    }

}
