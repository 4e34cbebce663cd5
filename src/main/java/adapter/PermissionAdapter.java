/*
 * Binds a list of string pairs to rows of a RecyclerView: the first of each pair becomes the row's
 * title and the second its summary. BaseItemAdapter.inflateItemView inflates each row from
 * item_permission. The holder looks up its two text views once, so each bind only sets text.
 */
package adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cn.zenlenix.widget.BaseItemAdapter;
import com.cn.telbetec.denglu.R;

import java.util.List;

import kotlin.Pair;

/**
 * The permissions the privacy policy screen lists: each item is a title and its summary.
 */
public class PermissionAdapter extends BaseItemAdapter<PermissionAdapter.PermissionViewHolder> {

    /**
     * Kept as passed and not copied, so changes to the caller's list show only after the adapter
     * is notified.
     */
    private final List<Pair<String, String>> items;

    public PermissionAdapter(List<Pair<String, String>> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(@NonNull PermissionViewHolder holder, int position) {
        // position always lies between 0 and getItemCount() - 1, because RecyclerView only binds
        // positions it was told exist.
        Pair<String, String> item = items.get(position);
        holder.titleView.setText(item.getFirst());
        holder.summaryView.setText(item.getSecond());
    }

    @Override
    @NonNull
    public PermissionViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PermissionViewHolder(inflateItemView(parent, R.layout.item_permission));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class PermissionViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView summaryView;

        public PermissionViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_permission_title);
            summaryView = itemView.findViewById(R.id.tv_permission_summary);
        }
    }
}
