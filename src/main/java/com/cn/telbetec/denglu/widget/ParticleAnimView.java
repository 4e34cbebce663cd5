/*
 * Draws 16 circles drifting across the view and connects pairs of them with lines that become more
 * opaque as the circles get closer. Every onMeasure gives each particle a new random position,
 * radius and velocity. start posts an UpdateTask that moves each particle, wraps it around the
 * edges, invalidates the view and reposts itself after 5ms. The loop stops on stop or on detaching
 * from the window. onDraw reads the shared particle list and reuses one Paint and one Line,
 * changing the alpha for each shape it draws.
 */
package com.cn.telbetec.denglu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.cn.telbetec.denglu.R;

import java.util.ArrayList;

@SuppressWarnings("FieldCanBeLocal")
public class ParticleAnimView extends View {
    private int width;
    private int height;
    private Paint paint;
    private Line line;
    private final int particleCount = 16;
    private ArrayList<Particle> particles;
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the view, so the
     * update task runs on that thread.
     */
    private Handler handler = new Handler();
    private Runnable updateTask;
    private int color;

    public ParticleAnimView(Context context) {
        this(context, null);
    }

    public ParticleAnimView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ParticleAnimView(Context context, @Nullable AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void drawParticle(Canvas canvas, Particle particle) {
        // The cast applies to radius before doubling. Radii from 10 to 35 give alphas from 20 to
        // 70 out of 255, so larger circles draw more opaque.
        paint.setAlpha((int) particle.radius * 2);
        canvas.drawCircle(particle.x, particle.y, particle.radius, paint);
    }

    private void drawLine(Canvas canvas, Line line) {
        // Line alpha is capped at 0.2 in onDraw, so the largest value here is 0.2 × 500 = 100.
        paint.setAlpha((int) (line.alpha * 500));
        canvas.drawLine(line.startX, line.startY, line.endX, line.endY, paint);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        final TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.ParticleAnimView);
        // Index 0 of R.styleable.ParticleAnimView is the color. When it is absent, a mid gray is
        // used.
        color = typedArray.getColor(0,
                Color.parseColor("#8b8b8b"));
        typedArray.recycle();
        paint = new Paint();
        paint.setColor(color);
        paint.setStrokeWidth(1.5f);
        line = new Line();
        particles = new ArrayList<>(particleCount);
        for (int i = 0; i < particleCount; i++) {
            particles.add(new Particle());
        }

        updateTask = new UpdateTask();
    }

    private float randomRange(float heightOrWidth, float pos) {
        // floor(random × (max − min + 1) + min) gives a whole number from min to max inclusive;
        // the first argument is the upper bound and the second the lower. For example,
        // randomRange(10, -10) gives -10…10, which onMeasure divides by 10 to get a speed of
        // -1.0…1.0 px per step.
        return (float) Math.floor(((Math.random()) * ((heightOrWidth)
                - (pos) + 1)) + (pos));
    }

    public void stop() {
        handler.removeCallbacks(updateTask);
    }

    public void start() {
        // Each call posts one more self-reposting chain of updateTask. stop removes every pending
        // post of that Runnable.
        handler.post(updateTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes pending posts so the self-reposting task does not keep invalidating a view that
        // is no longer attached.
        handler.removeCallbacks(updateTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < particleCount; i++) {
            drawParticle(canvas, particles.get(i));
        }

        // Each pair (a, a+c) with a+c below 16 is visited once. When c is 0 the particle is paired
        // with itself: the distance is 0, the division gives Infinity, the clamp caps it at 0.2,
        // and a zero-length line is drawn.
        for (int a = 0; a < particleCount; a++) {
            for (int c = 0; c < particleCount; c++) {
                if (a + c < particleCount) {
                    float disX = Math.abs(particles.get(a + c).x - particles.get(a).x);
                    float disY = Math.abs(particles.get(a + c).y - particles.get(a).y);
                    // The value is 70 / distance − 0.009. For example, a distance of 700px gives
                    // 0.091, which draws with alpha 45. Any distance under 350px reaches the 0.2
                    // cap, and the value stays positive for distances under about 7778px.
                    float direction = (float) ((10 / (float) Math.sqrt(disX * disX + disY * disY) * 7) - 0.009);
                    if (direction >= 0.2) {
                        direction = 0.2f;
                    }
                    if (direction > 0) {
                        line.startX = particles.get(a).x;
                        line.startY = particles.get(a).y;
                        line.endX = particles.get(a + c).x;
                        line.endY = particles.get(a + c).y;
                        line.alpha = direction;
                        drawLine(canvas, line);
                    }
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Every measure pass randomizes all particles again, so a relayout restarts the scene from
        // new positions.
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        for (Particle particle : particles) {
            particle.x = randomRange(width, 0f);
            particle.y = randomRange(height, 0f);
            // Radii from 10 to 35 px. Velocities are tenths from -1.0 to 1.0, and zero is
            // possible, in which case a particle stays still on that axis.
            particle.radius = randomRange(35, 10);
            particle.velocityX = randomRange(10, -10) / 10f;
            particle.velocityY = randomRange(10, -10) / 10f;
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    @Nullable
    @Override
    protected Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    /**
     * Takes a color resource id, not a color value. The raw id is kept in color while the paint
     * receives the resolved color.
     */
    public void setColor(@ColorRes int color) {
        this.color = color;
        paint.setColor(ContextCompat.getColor(getContext(), color));
    }

    private class UpdateTask implements Runnable {
        @Override
        public void run() {
            for (int a = 0; a < particleCount; a++) {
                Particle particle = particles.get(a);
                particle.x += particle.velocityX;
                particle.y += particle.velocityY;

                // Wraps around the edges: a particle leaving past the width reappears at 0, and
                // one going below 0 reappears at the width. The same applies vertically.
                if (particle.x > width) {
                    particle.x = 0;
                } else if (particle.x < 0) {
                    particle.x = width;
                }

                if (particle.y > height) {
                    particle.y = 0;
                } else if (particle.y < 0) {
                    particle.y = height;
                }
            }
            invalidate();
            // Reposting this task keeps the loop running until removeCallbacks is called from stop
            // or onDetachedFromWindow.
            handler.postDelayed(this, 5);
        }
    }

    /**
     * One instance, overwritten for each pair drawn in onDraw, so no objects are allocated while
     * drawing.
     */
    private static class Line {
        float startX;
        float startY;
        float endX;
        float endY;
        float alpha;
    }

    private static class Particle {
        float x;
        float y;
        float radius;
        float velocityX;
        float velocityY;
    }
}
