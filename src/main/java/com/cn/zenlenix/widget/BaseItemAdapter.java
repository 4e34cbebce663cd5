/*
 * Base RecyclerView adapter that creates each holder in three fixed steps: the subclass builds it
 * in createItemViewHolder, may adjust it in onViewHolderCreated, and then click and long-click
 * handlers are attached once per holder. The handlers read the holder's adapter position when the
 * event fires and pass it to the registered listeners. Short clicks go through
 * DebouncedClickListener, so repeats inside its window are dropped. Listeners must be set before
 * holders are created, because bindClickListeners only attaches handlers for listeners that are
 * non-null at that moment.
 */
package com.cn.zenlenix.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseItemAdapter<H extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<H> {

    protected OnItemClickListener clickListener;
    protected OnItemLongClickListener longClickListener;

    /**
     * Returns true in both branches, so the long press counts as consumed even when the holder has
     * no position (for example while its row is being removed); in that case the listener is not
     * called.
     */
    private boolean onItemLongClicked(RecyclerView.ViewHolder holder, View v) {
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return true;
        }
        longClickListener.onItemLongClick(v, position);
        return true;
    }

    protected View inflateItemView(@NonNull ViewGroup parent,
                                   @LayoutRes int layoutRes) {
        return LayoutInflater.from(parent.getContext())
                .inflate(layoutRes, parent, false);
    }

    public void onViewHolderCreated(H holder) {}

    /**
     * The position is looked up inside each handler rather than captured here, so a holder
     * recycled to another row reports that row.
     */
    public void bindClickListeners(@NonNull H holder) {
        if (clickListener != null) {
            holder.itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    clickListener.onItemClick(v, position);
                }
            });
        }
        if (longClickListener != null) {
            holder.itemView.setOnLongClickListener((v) -> {
                BaseItemAdapter.this.onItemLongClicked(holder, v);
                return true;
            });
        }
    }

    public abstract H createItemViewHolder(@NonNull ViewGroup parent, int viewType);

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener clickListener) {
        this.longClickListener = clickListener;
    }

    /**
     * Final so subclasses cannot skip the create, hook and bind order; they implement
     * createItemViewHolder instead.
     */
    @NonNull
    @Override
    public final H onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        H holder = createItemViewHolder(parent, viewType);
        onViewHolderCreated(holder);
        bindClickListeners(holder);
        return holder;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }
}
