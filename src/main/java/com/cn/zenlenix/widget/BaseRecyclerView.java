/*
 * RecyclerView that shows a separate empty view while the adapter has no items and hides it
 * otherwise. One observer is moved from the old adapter to the new one on setAdapter, and it
 * re-checks after change, insert and remove events. setEmptyView and setAdapter may be called in
 * either order, since each re-checks.
 */
package com.cn.zenlenix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class BaseRecyclerView extends RecyclerView {

      private View emptyView;
      /**
       * Only full changes, inserts and removes trigger a re-check; moves and in-place item updates
       * leave the count unchanged.
       */
      private final AdapterDataObserver adapterObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    private void updateEmptyView() {
        final Adapter adapter = getAdapter();
        // Nothing to do until both an empty view and an adapter are set.
        if (emptyView == null || adapter == null) {
            return;
        }
        // For a RecyclerWrapperAdapter the count comes from getWrappedItemCount instead of
        // getItemCount.
        boolean emptyViewVisible = adapter instanceof RecyclerWrapperAdapter ?
                ((RecyclerWrapperAdapter) adapter).getWrappedItemCount() == 0 :
                getAdapter().getItemCount() == 0;
        emptyView.setVisibility(emptyViewVisible ? VISIBLE : GONE);
    }

    public BaseRecyclerView(@NonNull Context context) {
        super(context);
    }

    public BaseRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The old adapter is unregistered first so its later changes no longer toggle the empty
        // view.
        final Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(adapterObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(adapterObserver);
        }
        updateEmptyView();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }
}
