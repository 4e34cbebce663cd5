// Stand-in for the pattern-lock library com.bright.lockview (private, not served by any
// registry): a View with a square grid of dots (3x3) on which the user draws a pattern by
// dragging a finger through the dots. Each dot is taken at most once; listeners hear the start,
// each added dot, the finished pattern and clearing. The view mode colours the drawn pattern.
package com.bright.lockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.bright.lockview.listener.PatternLockViewListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PatternLockView extends View {

    /** The drawn pattern is shown as entered correctly. */
    public static final int CORRECT = 0;
    /** The pattern is drawn by the app, not the user. */
    public static final int AUTO_DRAW = 1;
    /** The drawn pattern is shown as wrong. */
    public static final int WRONG = 2;

    /** One dot of the grid, by row and column from the top left. */
    public static class Dot {
        private final int row;
        private final int column;

        Dot(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Dot && ((Dot) o).row == row && ((Dot) o).column == column;
        }

        @Override
        public int hashCode() {
            return row * 31 + column;
        }

        @Override
        public String toString() {
            return "(Row = " + row + ", Col = " + column + ")";
        }
    }

    private final int dotCount = 3;
    private final List<Dot> pattern = new ArrayList<>();
    private final List<PatternLockViewListener> listeners = new ArrayList<>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean inputEnabled = true;
    private boolean hapticFeedback = true;
    private boolean drawing;
    private int viewMode = CORRECT;
    private float fingerX;
    private float fingerY;

    public PatternLockView(Context context) {
        this(context, null);
    }

    public PatternLockView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PatternLockView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public int getDotCount() {
        return dotCount;
    }

    public void setEnableHapticFeedback(boolean enable) {
        hapticFeedback = enable;
    }

    public void setInputEnabled(boolean enabled) {
        inputEnabled = enabled;
    }

    /** One of CORRECT, AUTO_DRAW or WRONG. */
    public void setViewMode(int mode) {
        viewMode = mode;
        invalidate();
    }

    public void addPatternLockListener(PatternLockViewListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removePatternLockListener(PatternLockViewListener listener) {
        listeners.remove(listener);
    }

    /** The dots drawn so far, in order. */
    public List<Dot> getPattern() {
        return Collections.unmodifiableList(new ArrayList<>(pattern));
    }

    /** Removes the drawn pattern and tells the listeners. */
    public void clearPattern() {
        pattern.clear();
        drawing = false;
        viewMode = CORRECT;
        invalidate();
        for (PatternLockViewListener l : new ArrayList<>(listeners)) {
            l.onCleared();
        }
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) dotCount;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) dotCount;
    }

    private float centerX(int column) {
        return getPaddingLeft() + (column + 0.5f) * cellWidth();
    }

    private float centerY(int row) {
        return getPaddingTop() + (row + 0.5f) * cellHeight();
    }

    /** The dot whose touch circle (a third of the cell) holds the point, or null. */
    @Nullable
    private Dot dotAt(float x, float y) {
        float radius = Math.min(cellWidth(), cellHeight()) / 3f;
        for (int row = 0; row < dotCount; row++) {
            for (int column = 0; column < dotCount; column++) {
                float dx = x - centerX(column);
                float dy = y - centerY(row);
                if (dx * dx + dy * dy <= radius * radius) {
                    return new Dot(row, column);
                }
            }
        }
        return null;
    }

    private void addDot(Dot dot) {
        if (pattern.contains(dot)) {
            return;
        }
        pattern.add(dot);
        if (hapticFeedback) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        List<Dot> progress = getPattern();
        for (PatternLockViewListener l : new ArrayList<>(listeners)) {
            l.onProgress(progress);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                pattern.clear();
                viewMode = CORRECT;
                Dot dot = dotAt(fingerX, fingerY);
                if (dot != null) {
                    drawing = true;
                    for (PatternLockViewListener l : new ArrayList<>(listeners)) {
                        l.onStarted();
                    }
                    addDot(dot);
                }
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                Dot dot = dotAt(fingerX, fingerY);
                if (dot != null) {
                    if (!drawing) {
                        drawing = true;
                        for (PatternLockViewListener l : new ArrayList<>(listeners)) {
                            l.onStarted();
                        }
                    }
                    addDot(dot);
                }
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (drawing) {
                    drawing = false;
                    List<Dot> complete = getPattern();
                    for (PatternLockViewListener l : new ArrayList<>(listeners)) {
                        l.onComplete(complete);
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (drawing) {
                    clearPattern();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int color = viewMode == WRONG ? Color.parseColor("#F4511E") : Color.parseColor("#1E6FD9");
        float dotRadius = Math.min(cellWidth(), cellHeight()) / 10f;
        pathPaint.setColor(color);
        pathPaint.setStrokeWidth(dotRadius / 2f);
        if (!pattern.isEmpty()) {
            Path path = new Path();
            Dot first = pattern.get(0);
            path.moveTo(centerX(first.getColumn()), centerY(first.getRow()));
            for (int i = 1; i < pattern.size(); i++) {
                Dot dot = pattern.get(i);
                path.lineTo(centerX(dot.getColumn()), centerY(dot.getRow()));
            }
            if (drawing) {
                path.lineTo(fingerX, fingerY);
            }
            canvas.drawPath(path, pathPaint);
        }
        for (int row = 0; row < dotCount; row++) {
            for (int column = 0; column < dotCount; column++) {
                boolean selected = pattern.contains(new Dot(row, column));
                dotPaint.setColor(selected ? color : Color.parseColor("#9E9E9E"));
                canvas.drawCircle(centerX(column), centerY(row), selected ? dotRadius * 1.5f : dotRadius, dotPaint);
            }
        }
    }
}
