/*
 * Adapter that wraps another adapter and places an optional header view at position 0 and an
 * optional footer view at the last position around the wrapped items. Positions are shifted by the
 * header count before they reach the wrapped adapter. Header and footer rows use holders that wrap
 * the stored views and are never bound to data. Every wrapped item reports TYPE_NORMAL, so the
 * wrapped adapter's onCreateViewHolder always receives viewType 2 rather than its own view types.
 */
package com.cn.zenlenix.widget;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.DensityUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 *  支持Header和Footer
 *  要使用setVisible隐藏Footer，不能使用view.setVisible(true)隐藏
 */
public class RecyclerWrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Source-only constants used as view types; these values alone tell header and footer rows
     * apart from wrapped items.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ItemType {
        int TYPE_HEADER = 0;
        int TYPE_FOOTER = 1;
        int TYPE_NORMAL = 2;
    }

    private RecyclerView.Adapter wrappedAdapter;
    private View headerView;
    private View footerView;
    private boolean headerVisible = true; // default

    public RecyclerWrapperAdapter(RecyclerView.Adapter wrappedAdapter) {
        this.wrappedAdapter = wrappedAdapter;
    }

    public int getFooterCount() {
        return footerView == null ? 0 : 1;
    }

    public int getHeaderCount() {
        return headerView == null ? 0 : 1;
    }

    public int getWrappedItemCount() {
        return wrappedAdapter.getItemCount();
    }

    public boolean isHeaderVisible() {
        return headerVisible;
    }

    private class FixedViewHolder extends RecyclerView.ViewHolder {
        FixedViewHolder(View view) {
            super(view);
        }
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        // Announces one inserted row at position 0; getHeaderCount becomes 1 as soon as this field
        // is non-null.
        notifyItemInserted(0);
    }

    /**
     * Does nothing when the requested state equals the current one. Hiding keeps the header as an
     * adapter row but collapses it to 0 × 0 and GONE; showing restores a 50 dp tall MATCH_PARENT
     * row and scrolls the list back to the top.
     */
    public void setHeaderVisible(RecyclerView recyclerView, boolean visible) {
        if (headerVisible == visible) {
            return;
        }
        headerVisible = visible;
        // headerView must be set with RecyclerView.LayoutParams, or this cast fails.
        ViewGroup.MarginLayoutParams lp = (RecyclerView.LayoutParams) headerView.getLayoutParams();
        if (visible) {
            lp.height = DensityUtils.dp2px(headerView.getContext(), 50.0F);
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;

            headerView.setVisibility(View.VISIBLE);

            // 回到列表顶部
            recyclerView.scrollToPosition(0);
        } else {
            headerView.setVisibility(View.GONE);

            lp.height = 0;
            lp.width = 0;
        }
        headerView.setLayoutParams(lp);

    }

    @Override
    public int getItemCount() {
        // For example, a header, five wrapped items and a footer give 7 rows: row 0 is the header,
        // row 6 is the footer, and rows 1 to 5 map to wrapped positions 0 to 4.
        return getHeaderCount() + getFooterCount() + wrappedAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (headerView == null && footerView == null) {
            return ItemType.TYPE_NORMAL;
        }

        if (position == 0 && headerView != null) {
            return ItemType.TYPE_HEADER;
        }
        // Checked after the header test, so when there is only one row and both views are set,
        // position 0 is treated as the header.
        if (position == getItemCount() - 1 && footerView != null) {
            return ItemType.TYPE_FOOTER;
        }
        return ItemType.TYPE_NORMAL;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        int itemType = getItemViewType(position);
        if (itemType == ItemType.TYPE_HEADER) {
            return;
        }
        if (itemType == ItemType.TYPE_FOOTER) {
            return;
        }
        // Header and footer rows are not bound because their views are built in advance; any other
        // position is shifted by the header count, so position 3 with a header binds wrapped
        // position 2.
        wrappedAdapter.onBindViewHolder(viewHolder, position - getHeaderCount());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if ((headerView != null && viewType == ItemType.TYPE_HEADER)) {
            return new FixedViewHolder(headerView);
        }

        if (footerView != null && viewType == ItemType.TYPE_FOOTER) {
            return new FixedViewHolder(footerView);
        }

        return wrappedAdapter.onCreateViewHolder(parent, viewType);
    }
}
