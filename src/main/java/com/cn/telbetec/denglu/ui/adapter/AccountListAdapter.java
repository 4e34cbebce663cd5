/*
 * Binds stored accounts to list rows showing the name, the user name and a round letter badge.
 * Each row has a popup menu that copies the user name, password or site, or opens the site in
 * BrowseActivity with the credentials. applyItemStyle is shared with the other account adapters.
 * It builds a static palette on first use and then picks a color from the row position. Each row
 * keeps its own oval drawable, which is restyled on every bind.
 */
package com.cn.telbetec.denglu.ui.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.cn.zenlenix.ui.BaseRecyclerAdapter;
import app.util.DensityUtils;
import app.util.AppContextHolder;
import app.util.ClipboardUtils;
import com.cn.gardelin.ui.browse.BrowseActivity;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.entity.AccountEntity;

import java.util.List;

public class AccountListAdapter extends BaseRecyclerAdapter<AccountListAdapter.AccountViewHolder> {
    /**
     * Static and shared by every caller of applyItemStyle. It is null until the first call, which
     * fills it together with alphaColors.
     */
    private static int[] colors;
    private static int[] alphaColors = new int[4];
    private Context context;
    private List<AccountEntity> accounts;


    public AccountListAdapter(List<AccountEntity> accounts) {
        this.accounts = accounts;
    }

    static class AccountViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView userNameView;
        TextView letterView;
        View contentView;
        ImageView moreButton;
        /**
         * Created once per holder and reused across binds, so every bind must reset its fill and
         * stroke, which applyItemStyle always does.
         */
        GradientDrawable background;


        AccountViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_account_name);
            userNameView = itemView.findViewById(R.id.tv_username);
            letterView = itemView.findViewById(R.id.tv_account_letter);
            contentView = itemView.findViewById(R.id.fl_content);
            moreButton = itemView.findViewById(R.id.iv_more);
            background = new GradientDrawable();
            background.setShape(GradientDrawable.OVAL);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull AccountViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        AccountEntity account = accounts.get(position);
        holder.nameView.setText(account.getAccountName());
        holder.userNameView.setText(account.getUserName());

        applyItemStyle(context, holder.background, position, holder.letterView);
        holder.letterView.setBackground(holder.background);
        holder.letterView.setText(account.getAccountName().substring(0, 1).toUpperCase());

        // A new listener and PopupMenu are built on every bind, so the menu acts on the account
        // captured at this position when it was bound.
        holder.moreButton.setOnClickListener(new MoreMenuListener(holder.moreButton, accounts.get(position)));
    }

    @NonNull
    @Override
    public AccountViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        return new AccountViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_account_info, parent, false));
    }

    static class MoreMenuListener implements View.OnClickListener {
        Context context;
        AccountEntity account;
        PopupMenu menu;

        MoreMenuListener(View v, AccountEntity account) {
            this.context = v.getContext();
            this.account = account;
            setupMenu(v);
        }

        private void setupMenu(View v) {
            menu = new PopupMenu(context, v, Gravity.END);
            menu.getMenuInflater().inflate(R.menu.popup_more, menu.getMenu());
            menu.setOnMenuItemClickListener(item -> {
                // Menu clicks are consumed even when no account is attached.
                if (account == null) {
                    return true;
                }
                int id = item.getItemId();
                // Each copy passes the value together with the matching hint string from the
                // application context.
                if (id == R.id.menu_user) {
                    ClipboardUtils.copy(account.getUserName(), AppContextHolder.getContext().getString(R.string.hint_username));
                } else if (id == R.id.menu_password) {
                    ClipboardUtils.copy(account.getPassword(), AppContextHolder.getContext().getString(R.string.hint_password));
                } else if (id == R.id.menu_site) {
                    ClipboardUtils.copy(account.getWebSite(), AppContextHolder.getContext().getString(R.string.hint_website));
                } else if (id == R.id.menu_browser) {
                    // The user name and password are handed to BrowseActivity along with the site.
                    BrowseActivity.start(context, account.getWebSite(),
                            account.getUserName(), account.getPassword());
                }
                return true;
            });
        }

        @Override
        public void onClick(View v) {
            menu.show();
        }
    }

    /**
     * Colors a badge by position. The checks run in order: multiples of 5 take the deep purple
     * entry, then multiples of 3 take pink, then even positions take blue, and the rest take
     * yellow. So 0 and 10 are purple, 3 and 9 are pink, 2 and 4 are blue, and 1 and 7 are yellow.
     * The fill is the same color at alpha 0x1a, and the stroke is 1.5dp wide.
     */
    static void applyItemStyle(Context context, GradientDrawable background,
                               int position, TextView letterView) {
        // The palette is filled once, from the first context passed in, and reused by all later
        // calls.
        if (colors == null) {
            colors = new int[4];
            colors[0] = ContextCompat.getColor(context, R.color.md_deep_purple_400);
            colors[1] = ContextCompat.getColor(context, R.color.md_pink_400);
            colors[2] = ContextCompat.getColor(context, R.color.md_blue_400);
            colors[3] = ContextCompat.getColor(context, R.color.md_yellow_400);
            for (int i = 0; i < colors.length; i++) {
                alphaColors[i] = ColorUtils.setAlphaComponent(colors[i], 0x1a);
            }
        }
        int strokeWidth = DensityUtils.dp2px(context, 1.5f);
        if (position % 5 == 0) {
            background.setColor(alphaColors[0]);
            letterView.setTextColor(colors[0]);
            background.setStroke(strokeWidth, colors[0]);
            return;
        }
        if (position % 3 == 0) {
            background.setColor(alphaColors[1]);
            letterView.setTextColor(colors[1]);
            background.setStroke(strokeWidth, colors[1]);
            return;
        }
        if (position % 2 == 0) {
            background.setColor(alphaColors[2]);
            letterView.setTextColor(colors[2]);
            background.setStroke(strokeWidth, colors[2]);
            return;
        }
        background.setColor(alphaColors[3]);
        letterView.setTextColor(colors[3]);
        background.setStroke(strokeWidth, colors[3]);
    }

    @Override
    public int getDataCount() {
        return accounts.size();
    }
}
