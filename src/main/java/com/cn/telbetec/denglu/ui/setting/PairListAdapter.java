/*
 * Shows a list of string pairs in a RecyclerView. Each row is inflated from one layout through the
 * base adapter's inflateItemView, and its holder looks up the title and subtitle views once, so
 * binding only copies the pair's first and second strings into them.
 */
package com.cn.telbetec.denglu.ui.setting;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cn.zenlenix.widget.BaseItemAdapter;
import com.cn.telbetec.denglu.R;

import java.util.List;

class PairListAdapter extends BaseItemAdapter<PairListAdapter.PairViewHolder> {

    private List<Pair<String, String>> items;

    PairListAdapter(List<Pair<String, String>> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(@NonNull PairViewHolder holder, int position) {
        // position must be below items.size(), the count getItemCount reports. The constructor
        // keeps the caller's list reference, so later edits to that list show only once the
        // adapter is notified.
        final Pair<String, String> item = items.get(position);
        holder.titleView.setText(item.first);
        holder.subtitleView.setText(item.second);
    }

    @NonNull
    @Override
    public PairViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PairViewHolder(inflateItemView(parent, 2131493108));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class PairViewHolder extends RecyclerView.ViewHolder {
        TextView titleView, subtitleView;

        public PairViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            subtitleView = itemView.findViewById(R.id.subtitle);
        }
    }
}
