/*
 * Feeds a RecyclerView with LoginTemplate rows, each showing the account name and a one-letter
 * avatar. New lists go through submitList to an AsyncListDiffer, which compares them with the
 * current list off the main thread and then notifies this adapter. getItemCount, getTemplate and
 * indexOfLetter all read the differ's current list, so they agree with what has been dispatched.
 * Row views are inflated from item_drawer_template through the base class's inflateItemView.
 */
package com.cn.telbetec.denglu.ui.adapter;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.cn.zenlenix.widget.BaseItemAdapter;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.entity.LoginTemplate;

import java.util.List;

public class AccountAdapter extends BaseItemAdapter<AccountAdapter.TemplateViewHolder> {
    /**
     * Contents compare two templates with full equals; items compare only their packageName.
     */
    private static final DiffUtil.ItemCallback<LoginTemplate> diffCallback = new DiffUtil.ItemCallback<LoginTemplate>() {
        @Override
        public boolean areContentsTheSame(@NonNull LoginTemplate oldItem, @NonNull LoginTemplate newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areItemsTheSame(@NonNull LoginTemplate oldItem, @NonNull LoginTemplate newItem) {
            // Because identity is the packageName alone, a template whose other fields changed is
            // treated as the same row with new contents rather than a removal plus an insertion.
            return oldItem.packageName.equals(newItem.packageName);
        }
    };

    /**
     * Built with this adapter, so computed updates are sent straight to it; until a diff finishes,
     * the current list stays the one submitted before.
     */
    private final AsyncListDiffer<LoginTemplate> differ = new AsyncListDiffer<>(this, diffCallback);
    private AvatarPalette palette = new AvatarPalette(0);

    public LoginTemplate getTemplate(int pos) {
        return differ.getCurrentList().get(pos);
    }

    /**
     * Linear scan that returns the index of the first template whose getFirstLatin() equals the
     * letter exactly, or -1 for an empty list or no match; for first letters A, A, B, the letter
     * "B" gives 2.
     */
    public int indexOfLetter(String letter) {
        List<LoginTemplate> templates = differ.getCurrentList();
        if (templates.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < templates.size(); i++) {
            if (templates.get(i).getFirstLatin().equals(letter)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(@NonNull TemplateViewHolder holder, int position) {
        LoginTemplate template = getTemplate(position);
        holder.nameView.setText(template.accountName);
        final GradientDrawable d = new GradientDrawable();
        // A new GradientDrawable is handed over on every bind, together with the row position
        // rather than anything taken from the template.
        palette.applyStyle(holder.avatarView, d, position, 4.0F);
        // Uses the first character of accountName, upper-cased, so accountName must be non-empty;
        // "bob" shows "B".
        holder.avatarView.setText(template.accountName.substring(0, 1).toUpperCase());
    }

    @NonNull
    @Override
    public TemplateViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TemplateViewHolder(inflateItemView(parent, R.layout.item_drawer_template));
    }

    public void submitList(List<LoginTemplate> list) {
        differ.submitList(list);
    }

    @Override
    public int getItemCount() {
        return differ.getCurrentList().size();
    }

    static class TemplateViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView avatarView;

        TemplateViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.item_template_name_view);
            avatarView = (TextView) itemView.findViewById(R.id.item_template_avatar_view);
        }
    }
}
