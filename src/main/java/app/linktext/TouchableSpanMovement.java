/*
 * Movement method that tracks one pressed TouchableSpan across a touch gesture. On down it marks
 * the span under the finger pressed and selects its text; a move off that span cancels the press;
 * up or any other action clears the press and selection, handing the event to LinkMovementMethod
 * only if a span was still pressed. pressedSpan is kept between events on the shared instance, so
 * the views using it share a single press.
 */
package app.linktext;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

import com.cn.zenlenix.text.TouchableSpan;

public class TouchableSpanMovement extends LinkMovementMethod {
    private TouchableSpan pressedSpan;

    private static TouchableSpanMovement instance;

    public static TouchableSpanMovement getSharedInstance() {
        if (instance == null) {
            instance = new TouchableSpanMovement();
        }
        return instance;
    }

    /**
     * Subtracting padding and adding scroll turns view coordinates into layout coordinates: x 50,
     * paddingLeft 10, scrollX 5 gives 45.
     */
    private TouchableSpan findTouchedSpan(TextView textView, Spannable buffer, MotionEvent event) {
        // Find the location of the touch within textView
        int x = (int) event.getX();
        int y = (int) event.getY();
        x -= textView.getTotalPaddingLeft();
        y -= textView.getTotalPaddingTop();
        x += textView.getScrollX();
        y += textView.getScrollY();
        final Layout layout = textView.getLayout();
        final int line = layout.getLineForVertical(y);
        final int off = layout.getOffsetForHorizontal(line, x);
        // Find a touchable span at the touch offset
        TouchableSpan[] spansAtOffset = buffer.getSpans(off, off, TouchableSpan.class);
        // Only the first span found at the offset is considered.
        if (spansAtOffset.length > 0 && isOffsetWithinSpan(off, buffer, spansAtOffset[0])) {
            return spansAtOffset[0];
        }
        return null;
    }

    private boolean isOffsetWithinSpan(int offset, Spannable buffer, Object span) {
        // Ignore touches before or after a span
        return offset >= buffer.getSpanStart(span) && offset <= buffer.getSpanEnd(span);
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pressedSpan = findTouchedSpan(widget, buffer, event);
            if (pressedSpan != null) {
                pressedSpan.setPressed(true);
                Selection.setSelection(buffer, buffer.getSpanStart(pressedSpan),
                        buffer.getSpanEnd(pressedSpan));
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            TouchableSpan touchedSpan = findTouchedSpan(widget, buffer, event);
            // A move onto no span gives null here, which also cancels the press.
            if (pressedSpan != null && touchedSpan != pressedSpan) {
                pressedSpan.setPressed(false);
                pressedSpan = null;
                Selection.removeSelection(buffer);
            }
        } else {
            if (pressedSpan != null) {
                pressedSpan.setPressed(false);
                // Passing the event on only while a span is pressed lets the superclass handle the
                // click only for a press that was not cancelled.
                super.onTouchEvent(widget, buffer, event);
            }
            pressedSpan = null;
            Selection.removeSelection(buffer);
        }
        // Every event is reported as handled, including those outside any span.
        return true;
    }
}
