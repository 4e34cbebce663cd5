/*
 * Shows a list of installed-app entries in a RecyclerView, each with a name, icon and package
 * name. Lists arrive through submitList, which hands a copy to an AsyncListDiffer. The differ
 * works out the changes off the main thread and then sends item updates to this adapter. For that
 * reason getItem, getItemCount and onBindViewHolder all read the differ's current list rather than
 * a list held here.
 */
package adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.cn.zenlenix.widget.BaseItemAdapter;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.entity.AppInfoEntity;

import java.util.ArrayList;
import java.util.List;

public class AppInfoAdapter extends BaseItemAdapter<AppInfoAdapter.AppInfoViewHolder> {

    /**
     * Rows are matched by package name and redrawn only when equals reports a change. An app whose
     * label or icon changed therefore keeps its row and is rebound in place.
     */
    private static final DiffUtil.ItemCallback<AppInfoEntity> diffCallback =
            new DiffUtil.ItemCallback<AppInfoEntity>() {
                @Override
                public boolean areContentsTheSame(
                        @NonNull AppInfoEntity oldItem, @NonNull AppInfoEntity newItem) {
                    return oldItem.equals(newItem);
                }

                @Override
                public boolean areItemsTheSame(
                        @NonNull AppInfoEntity oldItem, @NonNull AppInfoEntity newItem) {
                    return oldItem.packageName.equals(newItem.packageName);
                }
            };

    /**
     * Passing this adapter makes the differ send its insert, remove, move and change notifications
     * straight to it.
     */
    private final AsyncListDiffer<AppInfoEntity> differ = new AsyncListDiffer<>(this,
            diffCallback);

    public AppInfoEntity getItem(int position) {
        return differ.getCurrentList().get(position);
    }

    @Override
    public void onBindViewHolder(@NonNull AppInfoViewHolder holder, int position) {
        AppInfoEntity appInfo = differ.getCurrentList().get(position);
        holder.nameText.setText(appInfo.name);
        holder.iconView.setImageDrawable(appInfo.appIcon);
        holder.packageText.setText(appInfo.packageName);
    }

    @NonNull
    @Override
    public AppInfoViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AppInfoViewHolder(inflateItemView(parent, R.layout.item_list_app_info));
    }

    /**
     * The copy matters because AsyncListDiffer ignores a list that is the same instance as its
     * current one. Without it, a caller that edits and resubmits its own list would see no update.
     */
    public void submitList(List<AppInfoEntity> list) {
        list = new ArrayList<>(list);
        differ.submitList(list);
    }

    @Override
    public int getItemCount() {
        return differ.getCurrentList().size();
    }

    public static class AppInfoViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        AppCompatImageView iconView;
        TextView packageText;
        AppCompatImageView badgeView;

        public AppInfoViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.app_name_text);
            iconView = itemView.findViewById(R.id.icon_view);
            packageText = itemView.findViewById(R.id.package_text);
            badgeView = itemView.findViewById(R.id.mark_view);
        }
    }
}
