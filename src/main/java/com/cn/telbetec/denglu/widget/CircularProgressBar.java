/*
 * An image view that shows a spinning CircularProgressDrawable over a white circular background.
 * From Lollipop the circle gets elevation; below that it uses a software-drawn shadow oval,
 * padding, and a measured size larger by strokeWidth on each side. The background color, color
 * scheme and arrow flag come from attributes or setters and are applied to the drawable again on
 * every layout, which also starts the drawable when the view is visible. setVisibility starts or
 * stops the animation. Attaching or detaching removes the queued show and hide runnables, which
 * reset their flags and startTime when they run.
 */
package com.cn.telbetec.denglu.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.Animation;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.cn.telbetec.denglu.R;

/**
 * 支持低版本,支持设置颜色方案
 */
public class CircularProgressBar extends AppCompatImageView {
    private CircularProgressDrawable progressDrawable;
    private int backgroundColor;
    /**
     * Replaced in init by a single color read from the attributes.
     */
    private int[] colorScheme = {Color.BLACK};
    private boolean arrowEnabled;
    private Animation.AnimationListener animationListener;
    private int strokeWidth;

    public CircularProgressBar(Context context) {
        super(context);
        init(context, null, 0);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }


    private boolean supportsElevation() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }


    private void init(Context context, AttributeSet attrs, int defStyle) {
        final TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.CircularProgressBar, defStyle, 0);
        final float density = getContext().getResources().getDisplayMetrics().density;

        // Background of the progress drawable itself, not of the white circle; the scheme color on
        // the next line uses the same default value.
        backgroundColor = a.getColor(0, 0xFFFAFAFA);
        colorScheme = new int[]{a.getColor(1, 0xFFFAFAFA)};
        arrowEnabled = a.getBoolean(2, false);

        // Sizes scale with screen density; for example, density 2 gives a 3px shadow drop and a
        // 7px stroke after int truncation.
        int shadowYOffset = (int) (1.75f * density);
        int shadowXOffset = (int) (0.0f * density);
        strokeWidth = (int) (3.5f * density);
        // set progress background
        ShapeDrawable circle;
        if (supportsElevation()) {
            circle = new ShapeDrawable(new OvalShape());
            ViewCompat.setElevation(this, 4f * density);
        } else {
            OvalShape oval = new ShadowOvalShape(strokeWidth);
            circle = new ShapeDrawable(oval);
            // For devices < 21 (aka not Lollipop)
            setLayerType(ViewCompat.LAYER_TYPE_SOFTWARE, circle.getPaint());
            circle.getPaint().setShadowLayer(strokeWidth, shadowXOffset, shadowYOffset,
                    0x1E000000);
            // Padding reserves room on every side for the shadow ring drawn around the circle.
            setPadding(strokeWidth, strokeWidth, strokeWidth, strokeWidth);
        }
        circle.getPaint().setColor(Color.WHITE);
        ViewCompat.setBackground(this, circle);
        a.recycle();
        progressDrawable = new CircularProgressDrawable(getContext());
        // Calls super because this class's own setImageDrawable does nothing.
        super.setImageDrawable(progressDrawable);
    }




    public boolean isArrowEnabled() {
        return arrowEnabled;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (progressDrawable != null) {
            // Becoming visible always stops and then restarts the drawable, so the spin starts
            // fresh; any other visibility stops it.
            progressDrawable.setVisible(visibility == VISIBLE, false);
            if (visibility != VISIBLE) {
                progressDrawable.stop();
            } else {
                if (progressDrawable.isRunning()) {
                    progressDrawable.stop();
                }
                progressDrawable.start();
            }
        }
    }

    @Override
    public int getVisibility() {
        return super.getVisibility();
    }

    @Override
    public void onAnimationStart() {
        super.onAnimationStart();
        if (animationListener != null) {
            animationListener.onAnimationStart(getAnimation());
        }
    }

    @Override
    public void onAnimationEnd() {
        super.onAnimationEnd();
        if (animationListener != null) {
            animationListener.onAnimationEnd(getAnimation());
        }
    }


    public void setBackgroundColorRes(int colorRes) {
        setBackgroundColor(ContextCompat.getColor(getContext(), colorRes));
    }

    @Override
    public void setBackgroundColor(int color) {
        // Changes only the paint of the circle background; if the background has been replaced by
        // something other than a ShapeDrawable, the call has no effect, and the progress
        // drawable's own background color is not touched.
        if (getBackground() instanceof ShapeDrawable) {
            ((ShapeDrawable) getBackground()).getPaint().setColor(color);
        }
    }

    /**
     * Sets the colors used in the progress animation.
     * <p>
     * 颜色方案
     *
     * @param colors ints specifying the desired colors
     */
    public void setColorSchemeColors(@NonNull @ColorInt int... colors) {
        // Stored so that onLayout reapplies the same colors on every later layout.
        colorScheme = colors;
        if (progressDrawable != null) {
            progressDrawable.setColorSchemeColors(colors);
        }
    }

    /**
     * 颜色资源
     * Sets the color resources used in the progress animation from color resources.
     *
     * @param colorResIds color resource ids
     */
    public void setColorSchemeResources(int... colorResIds) {
        // Each id is resolved with Resources.getColor and the resulting array goes through
        // setColorSchemeColors.
        final Resources res = getResources();
        int[] colorRes = new int[colorResIds.length];
        for (int i = 0; i < colorResIds.length; i++) {
            colorRes[i] = res.getColor(colorResIds[i]);
        }
        setColorSchemeColors(colorRes);
    }

    @Override
    public final void setImageResource(@DrawableRes int resId) {
        // Intentionally empty. Use progressDrawable instead.
    }

    @Override
    public final void setImageDrawable(Drawable drawable) {
        // Intentionally empty. Use progressDrawable instead.
    }

    /**
     * Unlike the other two image setters, this one reaches ImageView and replaces the spinner
     * until the next onLayout puts progressDrawable back.
     */
    @Override
    public final void setImageURI(Uri uri) {
        super.setImageURI(uri);
    }

    public void setArrowEnabled(boolean enable) {
        this.arrowEnabled = enable;
    }

    public void setAnimationListener(Animation.AnimationListener listener) {
        animationListener = listener;
    }

    /**
     * -1 means the view is not shown through showRunnable; otherwise this holds the wall-clock
     * time at which showRunnable made it visible.
     */
    long startTime = -1;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clearing on both attach and detach keeps a show or hide queued earlier from running
        // later against this view.
        cancelPendingCallbacks();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelPendingCallbacks();
    }

    private void cancelPendingCallbacks() {
        removeCallbacks(hideRunnable);
        removeCallbacks(showRunnable);
    }


    /**
     * Hides the view and resets hideRequested and startTime; setVisibility(GONE) also stops the
     * drawable.
     */
    private final Runnable hideRunnable = () -> {
        hideRequested = false;
        startTime = -1;
        setVisibility(GONE);
    };

    private final Runnable showRunnable = () -> {
        showScheduled = false;
        // A queued show does nothing if isCancelled was set before it ran, but it still clears
        // showScheduled.
        if (!this.isCancelled) {
            startTime = System.currentTimeMillis();
            setVisibility(VISIBLE);
        }
    };

    boolean hideRequested = false;

    boolean showScheduled = false;
    boolean isCancelled = false;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!supportsElevation()) {
            // Below Lollipop, adds strokeWidth twice to each dimension for the shadow; for
            // example, 48px measured with a 7px stroke becomes 62px.
            setMeasuredDimension(getMeasuredWidth() + strokeWidth * 2, getMeasuredHeight() + strokeWidth * 2);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        float density = getContext().getResources().getDisplayMetrics().density;
        progressDrawable.setBackgroundColor(backgroundColor);
        progressDrawable.setColorSchemeColors(colorScheme);
        progressDrawable.setStyle(CircularProgressDrawable.DEFAULT);
        if (isArrowEnabled()) {
            progressDrawable.setArrowScale(1.0f);
            progressDrawable.setArrowEnabled(true);
        }
        // Clearing first matters because ImageView ignores a set call with the drawable it already
        // holds, so this forces the drawable to be attached again.
        super.setImageDrawable(null);
        super.setImageDrawable(progressDrawable);
        progressDrawable.setAlpha(255);
        // Only starts here; stopping is left to setVisibility.
        if (getVisibility() == VISIBLE) {
            progressDrawable.start();
        }
    }

    /**
     * Draws the shadow by hand for versions without elevation: a radial gradient circle with the
     * white fill circle on top.
     */
    private class ShadowOvalShape extends OvalShape {

        private RadialGradient gradient;
        private Paint shadowPaint = new Paint();

        ShadowOvalShape(int strokeWidth) {
            // Writes the enclosing view's strokeWidth, which both updateGradient and draw read.
            CircularProgressBar.this.strokeWidth = strokeWidth;
            updateGradient((int) rect().width());
        }

        private void updateGradient(int diameter) {
            int radius = diameter / 2;
            // Centred at half the diameter with a radius of strokeWidth, fading from translucent
            // black to transparent.
            gradient = new RadialGradient(radius, radius, strokeWidth, new int[]{
                    0x3d000000, Color.TRANSPARENT}, null, Shader.TileMode.CLAMP); // BLACK and Transparent
            shadowPaint.setShader(gradient);
        }

        @Override
        public void draw(Canvas canvas, Paint paint) {
            final int viewWidth = CircularProgressBar.this.getWidth();
            final int viewHeight = CircularProgressBar.this.getHeight();
            int viewRadius = viewWidth / 2;
            // The shadow circle uses half the view width as radius, and the fill circle is
            // strokeWidth smaller, so a strokeWidth-wide shadow ring shows around the fill.
            canvas.drawCircle(viewRadius, viewHeight / 2, viewRadius, shadowPaint);
            canvas.drawCircle(viewRadius, viewHeight / 2, viewRadius - strokeWidth, paint);
        }

        @Override
        protected void onResize(float width, float height) {
            super.onResize(width, height);
            // The gradient centre depends on the diameter, so it is rebuilt on every resize.
            updateGradient((int) width);
        }
    }
}
