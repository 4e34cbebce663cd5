/*
 * Stand-in for MaterialStepperView's moe.feng.common.stepperview.VerticalStepperView (the library is
 * not served on Maven Central): the steps of an IStepperAdapter in a column; one step at a time is
 * selected, the ones before it are done.
 */
package moe.feng.common.stepperview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class VerticalStepperView extends LinearLayout {

    private IStepperAdapter adapter;
    private VerticalStepperItemView[] items = new VerticalStepperItemView[0];
    private int currentStep;

    public VerticalStepperView(Context context) {
        this(context, null);
    }

    public VerticalStepperView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalStepperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    public void setStepperAdapter(IStepperAdapter adapter) {
        this.adapter = adapter;
        // Items go straight into this LinearLayout and are all built at once, while the library's
        // view lists them in a RecyclerView.
        removeAllViews();
        items = new VerticalStepperItemView[adapter.size()];
        for (int i = 0; i < items.length; i++) {
            VerticalStepperItemView item = new VerticalStepperItemView(getContext());
            item.setTitle(adapter.getTitle(i));
            item.setSummary(adapter.getSummary(i));
            item.setCustomView(adapter.onCreateCustomView(i, getContext(), item));
            items[i] = item;
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        VerticalStepperItemView.bindSteppers(items);
        currentStep = 0;
        updateSteps();
        if (items.length > 0) {
            adapter.onShow(0);
        }
    }

    public boolean canNext() {
        return adapter != null && currentStep < adapter.size() - 1;
    }

    /** Selects the next step; false when the current step is the last. */
    public boolean nextStep() {
        if (!canNext()) {
            return false;
        }
        adapter.onHide(currentStep);
        currentStep++;
        updateSteps();
        adapter.onShow(currentStep);
        return true;
    }

    private void updateSteps() {
        for (int i = 0; i < items.length; i++) {
            int state = i < currentStep ? VerticalStepperItemView.STATE_DONE
                    : i == currentStep ? VerticalStepperItemView.STATE_SELECTED
                    : VerticalStepperItemView.STATE_NORMAL;
            items[i].setState(state);
        }
    }
}
