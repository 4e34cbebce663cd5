/*
 * Shows invite options, each an icon, a label and a tint colour, in InviteWayView rows built in
 * code rather than inflated from layouts. Click handling is bound once per holder when the holder
 * is created.
 */
package adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cn.zenlenix.widget.BaseItemAdapter;
import com.cn.telbetec.denglu.widget.InviteWayView;

import invite.InviteWay;

import java.util.List;

public class InviteWayAdapter extends BaseItemAdapter<InviteWayAdapter.InviteWayViewHolder> {

    /**
     * Kept by reference: the caller owns the list and must notify the adapter after changing it.
     */
    private final List<InviteWay> items;

    public InviteWayAdapter(List<InviteWay> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(@NonNull InviteWayViewHolder holder, int position) {
        InviteWay item = items.get(position);
        holder.wayView.setIcon(item.icon);
        holder.wayView.setText(item.text);
        holder.wayView.setTintColor(item.tintColor);
    }

    @Override
    @NonNull
    public InviteWayViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        InviteWayViewHolder holder = new InviteWayViewHolder(new InviteWayView(parent.getContext()));
        // Wiring clicks at creation rather than in onBindViewHolder attaches them once per view
        // instead of on every rebind.
        bindClickListeners(holder);
        return holder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class InviteWayViewHolder extends RecyclerView.ViewHolder {
        InviteWayView wayView;

        public InviteWayViewHolder(@NonNull InviteWayView wayView) {
            super(wayView);
            this.wayView = wayView;
        }
    }
}
