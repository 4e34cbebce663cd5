/*
 * Lists open-source entries, each given as a SparseArray of strings read at keys 0 to 3. Keys 0
 * and 1 form the title, joined by " @ ", and keys 2 and 3 form a two-line subtitle. The divider
 * under a row is hidden only for the last row.
 */
package com.cn.telbetec.denglu.ui.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cn.zenlenix.ui.BaseRecyclerAdapter;
import com.cn.telbetec.denglu.R;

import java.util.List;

public class OpenSourceAdapter extends BaseRecyclerAdapter<OpenSourceAdapter.LicenseViewHolder> {

    private List<SparseArray<String>> items;

    /**
     * 构造方法。
     *
     * @param items 项目列表
     */
    public OpenSourceAdapter(List<SparseArray<String>> items) {
        this.items = items;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull LicenseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // For an entry holding "lib", "owner", "License" and "text" at keys 0 to 3, the title
        // reads "lib @ owner" and the subtitle shows "License" with "text" on the next line.
        String title = items.get(position).get(0) + " @ " + items.get(position).get(1);
        String text = items.get(position).get(2) + "\n" + items.get(position).get(3);
        holder.titleView.setText(title);
        holder.subtitleView.setText(text);
        // Visibility is set in both branches because a recycled holder that was last in the list
        // would otherwise keep its divider hidden.
        if (position == items.size() - 1) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
    }

    @NonNull
    @Override
    public LicenseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LicenseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_license, parent, false));
    }

    static class LicenseViewHolder extends RecyclerView.ViewHolder {

        TextView titleView, subtitleView;
        View dividerView;

        LicenseViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title_view);
            subtitleView = itemView.findViewById(R.id.subtitle_view);
            dividerView = itemView.findViewById(R.id.divider_view);
        }
    }

}
