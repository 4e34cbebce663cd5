/*
 * Shows an expandable help list in which each item is a SparseArray of strings. Key 0 is the
 * title, key 1 the subtitle and key 2 the expand state, which is read on bind and rewritten when
 * the toggle is clicked. The state lives in the items rather than the views, so recycled rows show
 * the right state. Expanding one of the last four rows notifies an optional HelpExpandListener
 * with that row's ExpandableLayout.
 */
package com.cn.telbetec.denglu.ui.adapter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringDef;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.cn.zenlenix.widget.BaseItemAdapter;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.widget.ExpandableLayout;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class HelpListAdapter extends BaseItemAdapter<HelpListAdapter.HelpViewHolder> {
    private List<SparseArray<String>> items;
    private HelpExpandListener expandListener;

    public HelpListAdapter(List<SparseArray<String>> items) {
        this.items = items;
    }

    /**
     * The position is read at click time because the holder may have been rebound since the
     * listener was set. Only a value equal to EXPANDED counts as expanded; any other value leads
     * to expanding.
     */
    private void onExpandToggle(HelpViewHolder holder, View v) {
        if (items.get(holder.getBindingAdapterPosition()).get(2).equals(ExpandState.EXPANDED)) {
            holder.arrowView.setImageResource(R.drawable.ic_keyboard_arrow_right_24px);
            holder.expandableLayout.collapse(true);
            // setValueAt takes an index, not a key; it updates key 2 only while the array holds
            // exactly keys 0, 1 and 2.
            items.get(holder.getBindingAdapterPosition()).setValueAt(2, ExpandState.COLLAPSED);
        } else {
            holder.arrowView.setImageResource(R.drawable.ic_keyboard_arrow_down_24px);
            holder.expandableLayout.expand(true);
            items.get(holder.getBindingAdapterPosition()).setValueAt(2, ExpandState.EXPANDED);
            if (expandListener != null) {
                // Example: with 10 items, expanding positions 6 to 9 notifies the listener;
                // collapsing never does.
                if (holder.getBindingAdapterPosition() >= items.size() - 4) {
                    expandListener.onExpand(holder.expandableLayout);
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull HelpViewHolder holder, int position) {
        holder.titleView.setText(items.get(position).get(0));
        holder.subtitleView.setText(items.get(position).get(1));
        // Only COLLAPSED collapses; any other value binds as expanded. Passing false applies the
        // state without animation, unlike the animated toggle.
        if (items.get(position).get(2).equals(ExpandState.COLLAPSED)) {
            holder.arrowView.setImageResource(R.drawable.ic_keyboard_arrow_right_24px);
            holder.expandableLayout.collapse(false);
        } else {
            holder.arrowView.setImageResource(R.drawable.ic_keyboard_arrow_down_24px);
            holder.expandableLayout.expand(false);
        }

        holder.toggleView.setOnClickListener(v -> onExpandToggle(holder, v));
    }

    @NonNull
    @Override
    public HelpViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HelpViewHolder(inflateItemView(parent, R.layout.item_help_list));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setExpandListener(HelpExpandListener listener) {
        this.expandListener = listener;
    }

    @StringDef({ExpandState.COLLAPSED, ExpandState.EXPANDED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ExpandState {
        // Stored at each item's key 2 and compared with equals, so every item must hold a non-null
        // value there.
        String COLLAPSED = "B";
        String EXPANDED = "A";
    }

    public interface HelpExpandListener {
        void onExpand(View itemView);
    }

    static class HelpViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView subtitleView;
        private View toggleView;
        private AppCompatImageView arrowView;
        private ExpandableLayout expandableLayout;
        private View dividerView;

        HelpViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.itemview_subheader_title);
            subtitleView = view.findViewById(R.id.itemview_subheader_subtitle);
            toggleView = view.findViewById(R.id.btn_expand_toggle);
            arrowView = view.findViewById(R.id.img_expand_arrow);
            expandableLayout = view.findViewById(R.id.expandable_layout);
            dividerView = view.findViewById(R.id.bookshelf_divider_view);
        }
    }
}
