/*
 * Wraps another RecyclerView adapter and adds an optional header row at position 0 and an optional
 * footer row at the last position. Counts and positions are offset by the header so the inner
 * adapter sees its own indexes. With a header, a footer and 3 inner items the count is 5: position
 * 0 is the header, positions 1 to 3 bind inner items 0 to 2, and position 4 is the footer. Header
 * and footer rows reuse the single View supplied for each and are never bound.
 */
package com.cn.telbetec.denglu.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cn.zenlenix.utils.DensityUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class RecyclerWrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private RecyclerView.Adapter innerAdapter;
    private View headerView;
    private View footerView;
    private boolean headerVisible = true;

    public RecyclerWrapperAdapter(RecyclerView.Adapter adapter) {
        innerAdapter = adapter;
    }

    /**
     * Requires a header view whose layout params are RecyclerView.LayoutParams. Hiding shrinks the
     * header to 0 by 0 instead of removing the item, so the count and every position stay the
     * same. Showing restores a height of 50 dp at full width and scrolls to the top.
     */
    public void setHeaderVisible(RecyclerView rv, boolean visible) {
        if (headerVisible == visible) {
            return;
        }
        headerVisible = visible;
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) headerView.getLayoutParams();
        if (visible) {
            params.height = DensityUtils.dp2px(headerView.getContext(), 50f);
            params.width = RecyclerView.LayoutParams.MATCH_PARENT;
            headerView.setVisibility(View.VISIBLE);
            rv.smoothScrollToPosition(0);
        } else {
            headerView.setVisibility(View.GONE);
            params.height = 0;
            params.width = 0;
        }
        headerView.setLayoutParams(params);
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        notifyItemInserted(0);
    }

    public boolean isHeaderVisible() {
        return headerVisible;
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + getFooterCount() + innerAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Inner rows always report TYPE_NORMAL, so the inner adapter's own view types are not
        // consulted and its onCreateViewHolder always receives TYPE_NORMAL.
        if (headerView == null && footerView == null) {
            return ItemType.TYPE_NORMAL;
        }
        if (position == 0) {
            if (headerView != null) {
                return ItemType.TYPE_HEADER;
            }
        }
        if (position == getItemCount() - 1) {
            if (footerView != null) {
                return ItemType.TYPE_FOOTER;
            }
        }
        return ItemType.TYPE_NORMAL;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == ItemType.TYPE_HEADER) {
            return;
        }
        if (getItemViewType(position) == ItemType.TYPE_FOOTER) {
            return;
        }
        innerAdapter.onBindViewHolder(holder, position - getHeaderCount());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (headerView != null && viewType == ItemType.TYPE_HEADER) {
            return new WrapperViewHolder(headerView);
        }
        if (footerView != null && viewType == ItemType.TYPE_FOOTER) {
            return new WrapperViewHolder(footerView);
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    public int getHeaderCount() {
        return headerView == null ? 0 : 1;
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
        // The notification is sent after the footer is set, so getItemCount already includes it
        // and the last position is the new footer.
        notifyItemInserted(getItemCount() - 1);
    }

    public int getFooterCount() {
        return footerView == null ? 0 : 1;
    }

    /**
     * This source-only annotation serves here only as a holder for the three view-type constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ItemType {
        int TYPE_HEADER = 0;
        int TYPE_FOOTER = 1;
        int TYPE_NORMAL = 2;
    }

    private class WrapperViewHolder extends RecyclerView.ViewHolder {

        WrapperViewHolder(@NonNull View itemView) {
            super(itemView);
        }

    }

}
