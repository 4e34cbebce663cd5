/*
 * Binds account entries to rows that show the account name, the user name and a round letter badge
 * colored by position, with an overflow button on each row. Each bind builds a fresh PopupMenu
 * listener for that row. Tapping the button shows the menu, and choosing an item copies one field
 * of that row's account through ClipboardUtils, labelled with a matching string resource. The
 * context used for colors, menus and labels is the one captured when a view holder is created, so
 * onCreateViewHolder must run before any bind.
 */
package com.cn.telbetec.denglu.ui.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cn.zenlenix.ui.BaseRecyclerAdapter;
import app.util.ClipboardUtils;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.entity.AccountEntity;

import java.util.List;

/**
 * 已废弃。
 */
@Deprecated
public class MainListAdapter extends BaseRecyclerAdapter<MainListAdapter.MainAccountViewHolder> {

    List<AccountEntity> accounts;
    Context context;

    @Override
    public void onBindViewHolder(@NonNull MainAccountViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        AccountEntity account = accounts.get(position);
        holder.accountNameView.setText(account.getAccountName());
        holder.userNameView.setText(account.getUserName());
        // The checks run in order, so divisibility by 5 wins over 3 and 2: position 0 or 10 gets
        // colorPrimaryLight, 3 or 6 gets colorPrimary, 4 gets colorPrimaryDark, and 1 or 7 gets
        // colorAccent.
        if (position % 5 == 0) {
            holder.iconBackground.setColor(ContextCompat.getColor(context, R.color.colorPrimaryLight));
        } else if (position % 3 == 0) {
            holder.iconBackground.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        } else if (position % 2 == 0) {
            holder.iconBackground.setColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        } else {
            holder.iconBackground.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        }
        // The holder's own GradientDrawable is recolored and reassigned on every bind, so each row
        // reuses one oval instead of allocating a new one.
        holder.iconView.setBackground(holder.iconBackground);
        holder.iconView.setText(account.getAccountName().substring(0, 1).toUpperCase());
        // A new listener replaces the one from the previous bind, so a recycled row's menu acts on
        // the position it now shows.
        holder.menuButton.setOnClickListener(new MainMenuClickListener(position, holder.menuButton));
    }

    @NonNull
    @Override
    public MainAccountViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        return new MainAccountViewHolder(LayoutInflater.from(context).inflate(R.layout.item_main_account, parent, false));
    }

    @Override
    public int getDataCount() {
        return accounts.size();
    }

    class MainMenuClickListener implements View.OnClickListener {

        PopupMenu popupMenu;

        /**
         * The popup is built when the listener is constructed during bind, so onClick only has to
         * show it.
         */
        MainMenuClickListener(int pos, View anchorView) {
            showMenu(pos, anchorView);
        }

        private void showMenu(int pos, View anchorView) {
            popupMenu = new PopupMenu(context, anchorView, Gravity.NO_GRAVITY);
            popupMenu.getMenuInflater().inflate(R.menu.common_menu, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(new MainMenuItemClickListener(this, pos));
        }

        @Override
        public void onClick(View v) {
            popupMenu.show();
        }

    }

    /**
     * The row menu copies the account's user name, password or website.
     */
    class MainMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        private final int pos;

        /**
         * The click listener argument is not kept; only the row position is stored.
         */
        MainMenuItemClickListener(MainMenuClickListener clickListener, int pos) {
            this.pos = pos;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            AccountEntity account = accounts.get(pos);
            int id = item.getItemId();
            if (id == R.id.menu_user) {
                ClipboardUtils.copy(account.getUserName(), context.getString(R.string.hint_username));
            } else if (id == R.id.menu_password) {
                ClipboardUtils.copy(account.getPassword(), context.getString(R.string.hint_password));
            } else if (id == R.id.menu_site) {
                ClipboardUtils.copy(account.getWebSite(), context.getString(R.string.hint_website));
            }
            // Returning true marks every menu click as handled, including ids that match none of
            // the branches.
            return true;
        }
    }

    static class MainAccountViewHolder extends RecyclerView.ViewHolder {

        TextView accountNameView, userNameView;
        TextView iconView;
        View dividerView;
        ImageView menuButton;

        GradientDrawable iconBackground;

        MainAccountViewHolder(View itemView) {
            super(itemView);
            accountNameView = itemView.findViewById(R.id.account_username_view);
            userNameView = itemView.findViewById(R.id.account_user_name_view);
            iconView = itemView.findViewById(R.id.icon_view);
            dividerView = itemView.findViewById(2131296629);
            menuButton = itemView.findViewById(R.id.menu_button);

            iconBackground = new GradientDrawable();
            iconBackground.setShape(GradientDrawable.OVAL);
        }

    }

}
