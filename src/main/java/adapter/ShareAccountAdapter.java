/*
 * Shows shared accounts in one of two modes chosen by shareListType: in mode 0 each subtitle names
 * the share target user, and in mode 1 the owning user. Lists go through an AsyncListDiffer keyed
 * by shareId. removeAccount filters the current list into a new one and submits it. Each bind
 * builds a ShareMenuListener, which prepares a popup menu holding one action for the list type and
 * forwards the chosen menu id and account to the ShareActionListener.
 */
package adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.cn.zenlenix.widget.BaseItemAdapter;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.entity.ShareAccount;

import app.util.DensityUtils;
import app.util.DrawableUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareAccountAdapter extends BaseItemAdapter<ShareAccountAdapter.ShareAccountViewHolder> {

    /**
     * Rows are matched by shareId and rebound only when equals reports a change. shareId must not
     * be null, because equals is called on it.
     */
    private static final DiffUtil.ItemCallback<ShareAccount> diffCallback = new DiffUtil.ItemCallback<ShareAccount>() {
        @Override
        public boolean areContentsTheSame(@NonNull ShareAccount oldItem, @NonNull ShareAccount newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areItemsTheSame(@NonNull ShareAccount oldItem, @NonNull ShareAccount newItem) {
            return oldItem.shareId.equals(newItem.shareId);
        }
    };
    /**
     * Fixed for the adapter's life. Only 0 and 1 are accepted, because any other value makes
     * ShareMenuListener throw IllegalArgumentException during bind.
     */
    private int shareListType;
    private AsyncListDiffer<ShareAccount> differ;
    private ShareActionListener actionListener;

    public ShareAccountAdapter(int shareListType) {
        this.shareListType = shareListType;
        differ = new AsyncListDiffer<>(this, diffCallback);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ShareAccountViewHolder holder, final int position) {
        ShareAccount account = differ.getCurrentList().get(position);

        holder.nameText.setText(account.getAccountName());

        // A negative end time shows the status badge, whose text is set once in the holder.
        if (account.shareEndTime < 0) {
            holder.statusText.setVisibility(View.VISIBLE);
        } else {
            holder.statusText.setVisibility(View.GONE);
        }

        Context context = holder.itemView.getContext();

        if (shareListType == 0) {
            // An empty user name is replaced by a literal marker, so the subtitle names the field
            // that was missing.
            String shareUserName = TextUtils.isEmpty(account.shareUserName) ?
                    "shareUserName empty" : account.shareUserName;
            holder.subtitleText.setText(context.getString(R.string.share_target, shareUserName));
        } else if (shareListType == 1) {
            String ownUserName = TextUtils.isEmpty(account.ownUserName) ?
                    "ownUserName empty" : account.ownUserName;
            holder.subtitleText.setText(context.getString(R.string.share_from, ownUserName));
        } else {
            holder.subtitleText.setText("unknown shareListType");
        }

        // A new listener, and with it a new popup menu, is built on every bind. It captures the
        // action listener current at bind time, so calling setActionListener later affects a row
        // only after that row is rebound.
        ShareMenuListener menuListener = new ShareMenuListener(holder.menuButton, account,
                shareListType);
        menuListener.setActionListener(actionListener);
        holder.menuButton.setOnClickListener(menuListener);
    }

    @NonNull
    @Override
    public ShareAccountViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ShareAccountViewHolder(inflateItemView(parent, R.layout.item_list_share_account));
    }

    public void setActionListener(ShareActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Every item whose shareId equals the given one is dropped, duplicates included. The differ
     * then compares the new list with the old and sends the removals.
     */
    public void removeAccount(String shareId) {
        List<ShareAccount> list = new ArrayList<>();
        List<ShareAccount> oldList = differ.getCurrentList();
        for (int i = 0; i < oldList.size(); i++) {
            ShareAccount item = oldList.get(i);
            if (!item.shareId.equals(shareId)) {
                list.add(item);
            }
        }
        submitList(list);
    }

    /**
     * Callers must pass a new list instance for a change to show, because AsyncListDiffer skips a
     * list identical to its current one.
     */
    public void submitList(List<ShareAccount> list) {
        differ.submitList(list);
    }

    @Override
    public int getItemCount() {
        return differ.getCurrentList().size();
    }

    public interface ShareActionListener {
        boolean onAction(int menuId, ShareAccount account);
    }

    /**
     * Holds one popup menu per row; the menu is prepared in the constructor and only shown on
     * click.
     */
    private static class ShareMenuListener implements View.OnClickListener {
        Context context;
        int shareListType;
        ShareAccount account;
        PopupMenu popupMenu;
        private ShareActionListener actionListener;

        private ShareMenuListener(View v, ShareAccount account, int shareListType) {
            this.context = v.getContext();
            this.account = account;
            this.shareListType = shareListType;
            showMenu(v);
        }

        private void showMenu(View v) {
            popupMenu = new PopupMenu(context, v, Gravity.END);
            Menu menu = popupMenu.getMenu();
            if (shareListType == 1) {
                menu.add(Menu.NONE, R.id.action_decrypt_local, Menu.NONE, R.string.other_share_from);
            } else if (shareListType == 0) {
                menu.add(Menu.NONE, R.id.action_delete, Menu.NONE, R.string.cancel_share);
            } else {
                throw new IllegalArgumentException("unknown ShareListType");
            }
            // handleMenuItem returns the listener's result, or false when no listener is set, and
            // false tells PopupMenu the click was not handled.
            popupMenu.setOnMenuItemClickListener(this::handleMenuItem);
        }

        private boolean handleMenuItem(MenuItem item) {
            int id = item.getItemId();
            if (actionListener != null) {
                return actionListener.onAction(id, account);
            }
            return false;
        }

        public void setActionListener(ShareActionListener actionListener) {
            this.actionListener = actionListener;
        }

        @Override
        public void onClick(View v) {
            popupMenu.show();
        }
    }

    static class ShareAccountViewHolder extends RecyclerView.ViewHolder {
        /**
         * The status badge text uses this grey. The same grey with alpha 26 of 255, about 10
         * percent, goes to the badge's rounded background.
         */
        static final int textColor = Color.parseColor("#555555");
        static final int tintColor = ColorUtils.setAlphaComponent(textColor, 26);
        /**
         * Static and rewritten by each holder's constructor with an 8 dp value, so all holders
         * share one radius.
         */
        static int cornerRadius;
        TextView nameText;
        AppCompatImageView avatarView;
        View dividerView;
        AppCompatImageView menuButton;
        TextView subtitleText;
        TextView statusText;
        GradientDrawable cardBackground;

        public ShareAccountViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.account_name_text);
            avatarView = itemView.findViewById(R.id.avatar_view);
            dividerView = itemView.findViewById(R.id.divider);
            menuButton = itemView.findViewById(R.id.menu_button);
            subtitleText = itemView.findViewById(R.id.subtitle_text);
            statusText = itemView.findViewById(R.id.status_text);

            statusText.setBackground(DrawableUtils.createRoundedDrawable(2, tintColor));
            statusText.setTextColor(textColor);
            statusText.setText(R.string.has_expired);

            cardBackground = new GradientDrawable();
            cardBackground.setColor(Color.WHITE);
            cornerRadius = DensityUtils.dp2px(itemView.getContext(), 8);
            cardBackground.setCornerRadius(cornerRadius);
            int strokeColor = ContextCompat.getColor(itemView.getContext(), R.color.colorSurface);
            cardBackground.setStroke(1, strokeColor);
            itemView.setBackground(cardBackground);
        }
    }
}
