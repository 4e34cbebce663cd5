/*
 * Draws a vertical letter index bar at the right edge of the view and turns touches on it into
 * letter selections. onMeasure fixes the bar rectangle. drawLetters spreads the letters evenly
 * inside it and stores the row height, which dispatchTouchEvent divides the touch y by to find an
 * index. A ValueAnimator drives animationProgress toward 1 on press and toward 0 on release.
 * onDraw uses that value to grow a bulging indicator out of the right edge and to slide in a
 * bubble showing the chosen letter. Selection changes reach the caller through
 * OnLetterChangeListener, either on finger move or when the press animation completes.
 */
package com.cn.telbetec.denglu.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;

import com.cn.telbetec.denglu.R;

import app.util.DensityUtils;

import java.util.Arrays;
import java.util.List;

public class IndexBarView extends View {
    /**
     * Fallback list used until setLetters is called; its order defines the index a touch maps to,
     * so index 2 is "A".
     */
    private final static String[] defaultLetters = {"☆", "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "↑"};
    private OnLetterChangeListener listener;
    /**
     * Current letter list, read by both drawing and the touch-to-index mapping; its size sets how
     * many rows the bar is divided into.
     */
    private List<String> letters;
    private TextPaint textPaint;
    private Paint backgroundPaint;
    private Paint bubblePaint;
    /**
     * Reused path for the edge indicator; drawIndicator resets it at the start of every call.
     */
    private Path indicatorPath;
    /**
     * Bar rectangle in view coordinates, created and set in onMeasure, so drawing and touch
     * handling rely on a measure pass having happened first.
     */
    private RectF bounds;

    /**
     * 背景颜色
     */
    private int backgroundColor;
    /**
     * 边界颜色
     */
    private int strokeColor;
    /**
     * 字母颜色
     */
    private int letterColor;
    /**
     * 字母大小
     */
    private int letterSize;
    /**
     * 被选中字母的颜色
     */
    private int selectedLetterColor;
    /**
     * 被选中的字母的大小
     */
    private int selectedLetterSize;
    /**
     * 气泡文字颜色
     */
    private int bubbleTextColor;
    /**
     * 气泡文字大小
     */
    private int bubbleTextSize;
    /**
     * 气泡半径
     */
    private int bubbleRadius;
    /**
     * 气泡背景色
     */
    private int bubbleColor;
    /**
     * 指示器的颜色
     */
    private int indicatorColor;
    /**
     * 指示器大小
     */
    private int indicatorSize;
    /**
     * 整体的内边距
     */
    private int verticalPadding;
    /**
     * bar与边缘的偏移量
     */
    private int horizontalMargin;
    /**
     * bar的圆角
     */
    private int cornerRadius;
    /**
     * 选中的索引
     */
    private int selectedIndex;
    /**
     * selectedIndex as it was when the current touch event began; a listener call only fires when
     * the new row differs from it.
     */
    private int previousIndex;
    /**
     * touchY is the last finger y in pixels and is the vertical center of the indicator and
     * bubble. touchIndex is the row under the finger; it may be negative or past the end, so it is
     * range-checked before use.
     */
    private int touchY, touchIndex;
    /**
     * 每个字母的高
     */
    private float letterHeight;
    /**
     * Created lazily in animateTo and reused for every press and release.
     */
    private ValueAnimator animator;
    /**
     * Animated value from 0 to 1. At 0 the bar is at rest and the bubble and indicator are hidden
     * behind the right edge; at 1 they are fully shown.
     */
    private float animationProgress;

    public IndexBarView(Context context) {
        this(context, null);
    }

    public IndexBarView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attributes are read before initPaints, which then sets the starting selection and letter
     * list.
     */
    public IndexBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs, defStyleAttr);
        initPaints();
    }

    private void drawBubble(Canvas canvas) {
        // 绘制气泡
        float cx = getMeasuredWidth() + bubbleRadius - (indicatorSize * 2 + bubbleRadius * 2 + DensityUtils.dp2px(getContext(), 35)) * animationProgress;
        bubblePaint.setStyle(Paint.Style.FILL);
        bubblePaint.setColor(bubbleColor);
        Path path = new Path();
        RectF rectF = new RectF();
        rectF.set(cx - bubbleRadius, touchY - bubbleRadius, cx + bubbleRadius, touchY + bubbleRadius);
        // A 270 degree arc starting at 45 degrees leaves the right-hand quarter open. The line to
        // cx + r*1.414 (about r times the square root of two) closes it into a point facing the
        // bar, making a teardrop.
        path.arcTo(rectF, 45, 270, false);
        path.lineTo(cx + bubbleRadius * 1.414F, touchY);
        path.close();
        canvas.drawPath(path, bubblePaint);
        // 绘制气泡中的字母
        if (animationProgress >= 0.9F && selectedIndex != -1) {
            String letter = letters.get(selectedIndex);
            // The baseline puts the glyph's vertical center on the finger's y.
            float baseline = centerTextBaseline(touchY, textPaint, bubbleTextSize);
            textPaint.setColor(bubbleTextColor);
            textPaint.setTextSize(bubbleTextSize);
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(letter, cx, baseline, textPaint);
        }
    }

    private void drawLetters(Canvas canvas) {
        // 绘制背景
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(backgroundColor);
        // The fill and the outline share one paint, so style and color are switched between the
        // two calls. The corners use half of cornerRadius, which onMeasure also uses as the bar
        // width, so the ends come out fully round.
        canvas.drawRoundRect(bounds, cornerRadius / 2F, cornerRadius / 2F, backgroundPaint);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setColor(strokeColor);
        canvas.drawRoundRect(bounds, cornerRadius / 2F, cornerRadius / 2F, backgroundPaint);
        // 绘制字母
        letterHeight = (bounds.bottom - bounds.top - verticalPadding * 2) / letters.size();
        for (int i = 0; i < letters.size(); i++) {
            // Each letter is centered in its own row: the row top plus half a row.
            float baseline = centerTextBaseline(bounds.top + verticalPadding + i * letterHeight + letterHeight / 2F, textPaint,
                    letterSize);
            textPaint.setColor(letterColor);
            textPaint.setTextSize(letterSize);
            textPaint.setTextAlign(Paint.Align.CENTER);
            float cx = bounds.left + (bounds.right - bounds.left) / 2F;
            canvas.drawText(letters.get(i), cx, baseline, textPaint);
        }
    }

    private void drawSelectedLetter(Canvas canvas) {
        // -1 means nothing is selected, which is the state outside a touch.
        if (selectedIndex != -1) {
            textPaint.setColor(selectedLetterColor);
            textPaint.setTextSize(selectedLetterSize);
            textPaint.setTextAlign(Paint.Align.CENTER);
            // Uses the same row center as drawLetters, so the highlighted letter is drawn over its
            // normal copy.
            float baseline = centerTextBaseline(bounds.top + verticalPadding +
                    selectedIndex * letterHeight + letterHeight / 2F, textPaint, letterSize);
            float cx = bounds.left + (bounds.right - bounds.left) / 2F;
            canvas.drawText(letters.get(selectedIndex), cx, baseline, textPaint);
        }
    }

    private void drawIndicator(Canvas canvas) {
        indicatorPath.reset();
        // 绘制指示器
        indicatorPath.moveTo(getMeasuredWidth(), touchY - indicatorSize * 3);
        indicatorPath.quadTo(getMeasuredWidth(), touchY - indicatorSize * 2, (int) (getMeasuredWidth() - indicatorSize * Math.cos(Math.PI / 4) * animationProgress),
                (int) (touchY - indicatorSize * 2 + indicatorSize * Math.sin(Math.PI / 4)));
        // The middle control point sits 1.8*indicatorSize in from the edge at full progress, which
        // puts the bulge's peak at the finger's y.
        indicatorPath.quadTo((int) (getMeasuredWidth() - indicatorSize * 1.8F * animationProgress),
                touchY, (int) (getMeasuredWidth() - indicatorSize * Math.cos(Math.PI / 4) * animationProgress),
                (int) (touchY + indicatorSize * 2 - indicatorSize * Math.cos(Math.PI / 4)));
        indicatorPath.quadTo(getMeasuredWidth(), touchY + indicatorSize * 2, getMeasuredWidth(), touchY + indicatorSize * 3);
        indicatorPath.close();
        // Shares bubblePaint with drawBubble, so style and color are set on every call.
        bubblePaint.setStyle(Paint.Style.FILL);
        bubblePaint.setColor(indicatorColor);
        canvas.drawPath(indicatorPath, bubblePaint);
    }


    /**
     * 文字垂直居中
     */
    private static float centerTextBaseline(float centerY, TextPaint paint, int textSize) {
        // The size is set before the metrics are read because the metrics depend on it; the paint
        // keeps this size afterwards.
        paint.setTextSize(textSize);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Offsets from centerY so the box from font top to font bottom is centered on it. Example:
        // top -30 and bottom 8 give a 38 px box, so the baseline is centerY + 19 - 8 = centerY +
        // 11.
        return centerY + (fontMetrics.bottom - fontMetrics.top) / 2F - fontMetrics.bottom;
    }

    private void initAttributes(AttributeSet attrs, int defStyleAttr) {
        // Attributes are read by styleable index. Each one falls back to the default passed beside
        // it, with sizes converted from sp or dp to pixels.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.IndexBarView, defStyleAttr, 0);
        backgroundColor = a.getColor(0, Color.parseColor("#F9F9F9"));
        strokeColor = a.getColor(11, Color.parseColor("#000000"));
        letterColor = a.getColor(12, Color.parseColor("#969696"));
        letterSize = a.getDimensionPixelOffset(13, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
        selectedLetterColor = a.getColor(9, Color.parseColor("#FFFFFF"));
        selectedLetterSize = a.getDimensionPixelOffset(10, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        bubbleTextColor = a.getColor(7, Color.parseColor("#FFFFFF"));
        bubbleTextSize = a.getDimensionPixelOffset(8, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        bubbleRadius = a.getDimensionPixelOffset(5, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics()));
        bubbleColor = a.getColor(4, Color.parseColor("#f9b81b"));
        indicatorColor = a.getColor(14, Color.parseColor("#f9b81b"));
        indicatorSize = a.getDimensionPixelOffset(15, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
        verticalPadding = a.getDimensionPixelOffset(3, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
        horizontalMargin = a.getDimensionPixelOffset(1, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics()));
        cornerRadius = a.getDimensionPixelOffset(2, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics()));
        // A zero radius, the default, is replaced by the letter size. Because onMeasure uses
        // cornerRadius as the bar width, this also makes the bar one letter wide.
        if (cornerRadius == 0) {
            cornerRadius = letterSize;
        }
        // 颜色透明度
        bubbleColor = ColorUtils.setAlphaComponent(bubbleColor, 192);
        indicatorColor = ColorUtils.setAlphaComponent(indicatorColor, 215);
        a.recycle();
    }

    private void initPaints() {
        selectedIndex = -1;
        // Arrays.asList gives a fixed-size list backed by the default array.
        letters = Arrays.asList(defaultLetters);
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        bubblePaint = new Paint();
        bubblePaint.setAntiAlias(true);
        indicatorPath = new Path();
    }

    private void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The update listener runs on every frame of both the press and the release animation.
        animationProgress = (float) valueAnimator.getAnimatedValue();
        // Exact equality holds on the final frame of an animation toward 1. A press that does not
        // move therefore selects its row once the expansion finishes.
        if (animationProgress == 1F) {
            if (previousIndex != touchIndex && touchIndex >= 0 && touchIndex < letters.size()) {
                selectedIndex = touchIndex;
                if (listener != null) {
                    listener.onLetterChanged(letters.get(selectedIndex));
                }
            }
        }
        // Redraws every frame so the indicator and bubble follow animationProgress.
        invalidate();
    }

    private void animateTo(float value) {
        if (animator == null) {
            animator = new ValueAnimator();
            animator.addUpdateListener(animation -> onAnimationUpdate(animation));
        }
        // Cancelling first lets a release interrupt a press animation that is still running, and
        // the reverse.
        animator.cancel();
        animator.setFloatValues(value);
        animator.start();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float y = event.getY(), x = event.getX();
        // Taken before any case, so each event compares against the selection it started with.
        previousIndex = selectedIndex;
        // Finds the row under the finger by division. Example: bounds.top 100, padding 5, row
        // height 20 and y 150 give (150 - 105) / 20 = 2.25, cast to 2, the third letter. Above the
        // rows the cast can give 0 or a negative number, and below them a value of size or more,
        // hence the range checks.
        touchIndex = (int) ((y - bounds.top - verticalPadding) / letterHeight);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false for a down left of the bar, or above or below it, declines the
                // gesture, so its later events are not delivered here.
                if (x < bounds.left || y < bounds.top || y > bounds.bottom) {
                    return false;
                }
                touchY = (int) y;
                // Selection for a down waits for onAnimationUpdate, when the animation reaches 1.
                animateTo(1F);
                break;
            case MotionEvent.ACTION_MOVE:
                // touchY is updated before the range test, so the indicator and bubble keep
                // following the finger even where no row is picked.
                touchY = (int) y;
                // Within half a row of either padded end the event changes no selection and
                // requests no redraw.
                if (y > bounds.bottom - verticalPadding - letterHeight / 2F || y < bounds.top + verticalPadding + letterHeight / 2F) {
                    break;
                }
                // The listener fires only when the row changes and is in range, so sliding within
                // one row reports it once.
                if (previousIndex != touchIndex && touchIndex >= 0 && touchIndex < letters.size()) {
                    selectedIndex = touchIndex;
                    if (listener != null) {
                        listener.onLetterChanged(letters.get(selectedIndex));
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The release animation hides the indicator and bubble. The selection is cleared
                // at once without notifying the listener.
                animateTo(0.0F);
                selectedIndex = -1;
            // UP and CANCEL fall through to here, which only breaks.
            default:
                break;
        }
        // Every event except a rejected down is consumed.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing order sets the stacking: bar and letters first, then the indicator over the
        // edge, then the bubble, with the highlighted letter on top.
        drawLetters(canvas);
        drawIndicator(canvas);
        drawBubble(canvas);
        drawSelectedLetter(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Allocated once and reused across measure passes.
        if (bounds == null) {
            bounds = new RectF();
        }
        // The bar is cornerRadius wide and inset horizontalMargin from the right edge.
        float left = getMeasuredWidth() - cornerRadius - horizontalMargin;
        float right = getMeasuredWidth() - horizontalMargin;
        float top, bottom;
        // Short views use almost the full height; tall ones use the middle 80%. Example: height
        // 1000, letterSize 30 and 10dp = 30 px give 600 < 840, so top and bottom are inset only by
        // horizontalMargin.
        if (getMeasuredHeight() * 0.6F < (letterSize * 27 + DensityUtils.dp2px(getContext(), 10))) {
            top = horizontalMargin;
            bottom = getMeasuredHeight() - horizontalMargin;
        } else {
            top = getMeasuredHeight() * 0.1F + horizontalMargin;
            bottom = getMeasuredHeight() * 0.9F - horizontalMargin;

        }
        bounds.set(left, top, right, bottom);
    }

    public void setLetters(List<String> letters) {
        // Takes the caller's list as it is. The row height is recomputed on the next draw, which
        // invalidate requests.
        this.letters = letters;
        invalidate();
    }

    public void setOnLetterChangeListener(OnLetterChangeListener listener) {
        // Null is allowed; notifications are skipped while no listener is set.
        this.listener = listener;
    }

    /**
     * Receives the letter string from the current list, on the thread that delivers this view's
     * touch events.
     */
    public interface OnLetterChangeListener {
        /**
         * 索引改变的监听
         */
        void onLetterChanged(String letter);
    }
}
