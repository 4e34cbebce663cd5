/*
 * Draws a rectangle split by one slanted line into a top band and a bottom band, each filled with
 * its own color. The two slopes are percentages of the height at which the line meets the left and
 * right edges; the constructor reads them and both colors from attributes. onMeasure records exact
 * sizes, and onDraw builds each band with one reused Path and Paint, skipping any band whose color
 * is transparent.
 */
package com.cn.telbetec.denglu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.Nullable;

import com.cn.telbetec.denglu.R;

public class BeveledView extends View {
    /**
     * Percent of the height where the dividing line meets the left edge: 0 is the top, 100 the
     * bottom, and the default is 50.
     */
    @IntRange(from = 0, to = 100)
    private int topSlope;
    /**
     * The same percentage for the right edge, default 50.
     */
    @IntRange(from = 0, to = 100)
    private int bottomSlope;

    @ColorInt
    private int topColor;
    @ColorInt
    private int bottomColor;
    private Rect bounds;
    private Path path;
    private Paint paint;
    /**
     * Changed only under an EXACTLY spec; otherwise it keeps its earlier value, 0 before the first
     * exact measure.
     */
    private int measuredWidth;
    private int measuredHeight;


    public BeveledView(Context context) {
        this(context, null);
    }


    public BeveledView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public BeveledView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BeveledView);
        topSlope = a.getInt(1, 50);
        bottomSlope = a.getInt(2, 50);
        topColor = a.getColor(3, 0);
        bottomColor = a.getColor(0, 0);
        a.recycle();
        path = new Path();
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        bounds = new Rect();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        bounds.set(0, 0, measuredWidth, measuredHeight);
        // For example, height 400 with topSlope 25 gives a left point at y 100, and bottomSlope 75
        // gives a right point at y 300.
        int leftSideTopY = (int) (bounds.bottom * topSlope * 0.01F); // 左边顶角y
        int rightSideTopY = (int) (bounds.bottom * bottomSlope * 0.01F); // Further down if bottomSlope is greater.
        // Colors default to 0, which equals Color.TRANSPARENT, so a band with no color attribute
        // is not drawn.
        if (topColor != Color.TRANSPARENT) {
            // The path is reset before this band, so the figure starts from the origin.
            path.reset();
            path.lineTo(bounds.left, bounds.top);
            path.lineTo(bounds.left, leftSideTopY); // 画出左边高度
            path.lineTo(bounds.right, rightSideTopY); // 可能有一直角边斜线
            path.lineTo(bounds.right, bounds.top); // 画出右边高度
            path.close(); // 封闭为一个四边形
            paint.setColor(topColor);
            canvas.drawPath(path, paint);
        }

        // Uses the same two edge points as the top band, so the two bands meet along one shared
        // line.
        if (bottomColor != Color.TRANSPARENT) {
            path.reset();
            path.moveTo(bounds.left, leftSideTopY);
            path.lineTo(bounds.left, bounds.bottom);
            path.lineTo(bounds.right, bounds.bottom);
            path.lineTo(bounds.right, rightSideTopY);
            path.close();
            paint.setColor(bottomColor);
            canvas.drawPath(path, paint);
        }

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        if (widthMode == MeasureSpec.EXACTLY) {
            measuredWidth = widthSize;
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            measuredHeight = heightSize;
        }
        // Under an AT_MOST or UNSPECIFIED spec the view reports its stored size, which is 0 until
        // an exact measure has happened.
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
}
