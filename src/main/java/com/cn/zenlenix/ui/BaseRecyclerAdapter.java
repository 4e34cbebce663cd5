/*
 * Adapter base that reports item clicks and long clicks to optional listeners, and toggles an
 * optional empty view whenever the item count is queried. Subclasses supply getDataCount and must
 * call super in onBindViewHolder so the listeners are attached on each bind.
 */
package com.cn.zenlenix.ui;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseRecyclerAdapter<H extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<H> {
    private OnItemLongClickListener onItemLongClickListener;
    OnItemClickListener onItemClickListener;
    protected View emptyView;

    public abstract int getDataCount();

    @Override
    public int getItemCount() {
        // Visibility changes as a side effect of each count query: 0 items shows the empty view, 3
        // items hide it.
        if (emptyView != null) {
            emptyView.setVisibility(getDataCount() == 0 ? View.VISIBLE : View.GONE);
        }
        return getDataCount();
    }

    @Override
    @CallSuper
    public void onBindViewHolder(@NonNull H holder, int position) {
        bindClickListeners(holder);
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View itemView, int position);
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        this.onItemClickListener = l;
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    /**
     * A holder bound while no listener is set keeps whatever listener its item view already had.
     */
    private void bindClickListeners(final H holder) {
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new ViewHolderClickListener(this, holder));
        }
        if (onItemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(v -> {
                // getLayoutPosition is read at click time, so the position stays current after
                // inserts or moves; returning true consumes the long click.
                onItemLongClickListener.onItemLongClick(holder.itemView, holder.getLayoutPosition());
                return true;
            });
        }
    }

    /**
     * 添加为空视图
     *
     * @param emptyView view
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    /** Reports a click on the holder's item view with the position the holder has at click time. */
    private static final class ViewHolderClickListener implements View.OnClickListener {
        private final BaseRecyclerAdapter<?> adapter;
        private final RecyclerView.ViewHolder holder;

        ViewHolderClickListener(BaseRecyclerAdapter<?> adapter, RecyclerView.ViewHolder holder) {
            this.adapter = adapter;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // Reads the adapter's listener at click time, so replacing or clearing it affects
            // holders that are already bound.
            if (adapter.onItemClickListener != null) {
                adapter.onItemClickListener.onItemClick(holder.itemView, holder.getLayoutPosition());
            }
        }
    }
}
