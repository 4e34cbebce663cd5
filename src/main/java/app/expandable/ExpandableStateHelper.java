/*
 * Keeps an expanded flag and an expanded-component id for a view that implements ExpandableWidget,
 * and saves them to or restores them from a Bundle. After a restore that comes back expanded, it
 * notifies a CoordinatorLayout parent so views depending on this one are laid out again.
 */
package app.expandable;

import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.expandable.ExpandableWidget;

public final class ExpandableStateHelper {
    @IdRes
    private int expandedComponentId;
    private boolean expanded;
    @NonNull
    private final View view;

    public ExpandableStateHelper(ExpandableWidget expandable) {
        expanded = false;
        expandedComponentId = 0;
        // The widget must be a View, or the cast throws when the helper is constructed.
        this.view = (View) expandable;
    }

    private void updateParentLayout() {
        ViewParent parent = this.view.getParent();
        // Only a CoordinatorLayout parent is notified; other parents are left alone.
        if (parent instanceof CoordinatorLayout) {
            ((CoordinatorLayout) parent).dispatchDependentViewsChanged(this.view);
        }
    }

    @IdRes
    public int getExpandedComponentId() {
        return this.expandedComponentId;
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    /**
     * Missing keys default to not expanded and id 0, the same values the constructor sets.
     */
    public void restoreState(@NonNull Bundle bundle) {
        this.expanded = bundle.getBoolean("expanded", false);
        this.expandedComponentId = bundle.getInt("expandedComponentIdHint", 0);
        if (this.expanded) {
            updateParentLayout();
        }
    }

    @NonNull
    public Bundle saveState() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("expanded", this.expanded);
        bundle.putInt("expandedComponentIdHint", this.expandedComponentId);
        return bundle;
    }

    public void setExpandedComponentId(@IdRes int id) {
        this.expandedComponentId = id;
    }
}
