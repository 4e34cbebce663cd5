/*
 * Animates two filled sine waves. While the view is attached, an endless linear animator sweeps a
 * phase from 0 to 2π every 3 seconds and invalidates each frame. Each wave is filled from its
 * curve down to the bottom edge, the second offset by a quarter cycle and drawn in another
 * translucent colour. The animator is built on attach and cancelled on detach, so no animation
 * runs while detached.
 */
package com.cn.telbetec.denglu.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Two translucent sine waves that run across the bottom of the view while it is attached to a
 * window (the background of the biometric unlock screen).
 */
public class WaveView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private ValueAnimator animator;
    private float phase;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // One full cycle, so each restart from 0 joins seamlessly with the previous end because
        // sin(2π) equals sin(0).
        animator = ValueAnimator.ofFloat(0f, (float) (2 * Math.PI));
        animator.setDuration(3000L);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            phase = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
            // Cleared so the next attach builds a fresh animator, with the phase picking up from
            // 0.
            animator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawWave(canvas, phase, Color.argb(0x40, 0x1E, 0x6F, 0xD9));
        // Adding π/2 shifts the second wave by a quarter wavelength.
        drawWave(canvas, phase + (float) (Math.PI / 2), Color.argb(0x30, 0x12, 0xA3, 0x7C));
    }

    private void drawWave(Canvas canvas, float wavePhase, int color) {
        final int width = getWidth();
        final int height = getHeight();
        // Before layout the size is 0 and there is nothing to draw.
        if (width == 0 || height == 0) {
            return;
        }
        // The curve swings one eighth of the height around the middle. For example, height 400
        // gives baseline 200, amplitude 50, and a curve between 150 and 250.
        final float amplitude = height / 8f;
        final float baseline = height / 2f;
        // The one path is reused for every wave and frame, and reset clears the previous shape.
        path.reset();
        // Starting at the bottom-left corner lets the closed path cover the area under the curve.
        path.moveTo(0, height);
        for (int x = 0; x <= width; x += 4) {
            // x / width runs from 0 to 1, so exactly one wavelength spans the width. The curve is
            // sampled every 4 px, and the closing line reaches the right edge.
            final double angle = 2 * Math.PI * x / width + wavePhase;
            path.lineTo(x, (float) (baseline + amplitude * Math.sin(angle)));
        }
        path.lineTo(width, height);
        path.close();
        paint.setColor(color);
        canvas.drawPath(path, paint);
    }
}
