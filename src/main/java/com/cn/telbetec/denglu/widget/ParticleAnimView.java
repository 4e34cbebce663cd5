package com.cn.telbetec.denglu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Random;

/**
 * Small dots drifting upward behind a screen's content; the animation runs while resumed and
 * stops on pauseAnim, so it does not draw while the screen is hidden.
 */
public class ParticleAnimView extends View {
    private static final int COUNT = 40;
    private final float[] x = new float[COUNT];
    private final float[] y = new float[COUNT];
    private final float[] speed = new float[COUNT];
    private final float[] radius = new float[COUNT];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private boolean running = true;
    private boolean seeded;

    public ParticleAnimView(@NonNull Context context) {
        this(context, null);
    }

    public ParticleAnimView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.argb(0x40, 0x41, 0x70, 0xfa));
    }

    private void seed(int w, int h) {
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < COUNT; i++) {
            x[i] = random.nextFloat() * w;
            y[i] = random.nextFloat() * h;
            speed[i] = (0.3f + random.nextFloat()) * density;
            radius[i] = (1f + random.nextFloat() * 3f) * density;
        }
        seeded = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            seed(w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!seeded) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        for (int i = 0; i < COUNT; i++) {
            canvas.drawCircle(x[i], y[i], radius[i], paint);
            if (running) {
                y[i] -= speed[i];
                if (y[i] < -radius[i]) {
                    // back in at the bottom, somewhere else along the width
                    y[i] = h + radius[i];
                    x[i] = random.nextFloat() * w;
                }
            }
        }
        if (running) {
            postInvalidateOnAnimation();
        }
    }

    public void pauseAnim() {
        running = false;
    }

    public void resumeAnim() {
        if (!running) {
            running = true;
            postInvalidateOnAnimation();
        }
    }
}
