/*
 * Stand-in for MaterialStepperView's moe.feng.common.stepperview.VerticalStepperItemView (the library
 * is not served on Maven Central): one step of a vertical stepper, a numbered title and a content
 * area that is shown only while the step is selected. Children declared in XML go into the content
 * area; the attribute app:step_state ("normal", "selected", "done") sets the first state.
 */
package moe.feng.common.stepperview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class VerticalStepperItemView extends LinearLayout {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_SELECTED = 1;
    public static final int STATE_DONE = 2;

    private final TextView titleView;
    private final TextView summaryView;
    private final FrameLayout contentView;
    private boolean built;

    private int state = STATE_NORMAL;
    private int index = 1;
    private CharSequence title;

    public VerticalStepperItemView(Context context) {
        this(context, null);
    }

    public VerticalStepperItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalStepperItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        titleView = new TextView(context);
        titleView.setPadding(0, pad, 0, pad);
        summaryView = new TextView(context);
        summaryView.setVisibility(GONE);
        contentView = new FrameLayout(context);
        contentView.setPadding(pad * 3, 0, 0, pad);
        super.addView(titleView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        super.addView(summaryView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        super.addView(contentView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        built = true;
        int stateAttr = context.getResources().getIdentifier("step_state", "attr", context.getPackageName());
        if (attrs != null && stateAttr != 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{stateAttr});
            state = a.getInt(0, STATE_NORMAL);
            a.recycle();
        }
        updateViews();
    }

    /** Numbers the steps in order. */
    public static void bindSteppers(VerticalStepperItemView... items) {
        for (int i = 0; i < items.length; i++) {
            items[i].index = i + 1;
            items[i].updateViews();
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (built) {
            contentView.addView(child, params);
        } else {
            super.addView(child, index, params);
        }
    }

    public void setState(int state) {
        this.state = state;
        updateViews();
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        updateViews();
    }

    public void setSummary(CharSequence summary) {
        summaryView.setText(summary);
        summaryView.setVisibility(summary == null || summary.length() == 0 ? GONE : VISIBLE);
    }

    /** The content area: a step's own view goes here. */
    public void setCustomView(View view) {
        contentView.removeAllViews();
        if (view != null) {
            contentView.addView(view);
        }
    }

    private void updateViews() {
        // The step number or done mark is plain text in front of the title here, while the library
        // draws it inside a coloured circle beside the title.
        String mark = state == STATE_DONE ? "\u2713" : String.valueOf(index);
        titleView.setText(title == null ? mark : mark + "  " + title);
        titleView.setTypeface(null, state == STATE_SELECTED ? Typeface.BOLD : Typeface.NORMAL);
        titleView.setEnabled(state != STATE_NORMAL);
        contentView.setVisibility(state == STATE_SELECTED ? VISIBLE : GONE);
    }
}
