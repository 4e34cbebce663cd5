/*
 * Shows wallet accounts with a name, the alias or a formatted address, a colored initial and a
 * coin label. Each row gets a popup menu that copies wallet fields to the clipboard. Each bind
 * builds a WalletMenuClickListener whose entries depend on which fields the wallet has. The
 * address entry first offers the coin name to CoinLinkHelper and copies only if that does not
 * handle it. Empty wallet and coin names are replaced with "Error" in the wallet objects
 * themselves during bind.
 */
package com.cn.telbetec.denglu.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.cn.zenlenix.widget.BaseItemAdapter;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.entity.WalletAccount;

import app.util.AppContextHolder;
import app.util.ClipboardUtils;
import app.util.DensityUtils;
import app.util.TextFormat;

import link.CoinLinkHelper;

import java.util.List;

public class WalletListAdapter extends BaseItemAdapter<WalletListAdapter.WalletViewHolder> {
    private AvatarPalette avatarPalette;
    private List<WalletAccount> wallets;


    /**
     * Keeps the caller's list by reference; changes to it need the usual notify calls.
     */
    public WalletListAdapter(List<WalletAccount> wallets) {
        this.wallets = wallets;
        this.avatarPalette = new AvatarPalette(AvatarPalette.PaletteStyle.STROKE);
    }

    @Override
    public void onBindViewHolder(@NonNull WalletViewHolder holder, int position) {
        WalletAccount wallet = wallets.get(position);
        holder.nameView.setText(wallet.walletName);
        // The alias wins when present; otherwise the address is shown through
        // TextFormat.maskNulsAddress.
        if (!TextUtils.isEmpty(wallet.alias)) {
            holder.aliasView.setText(wallet.alias);
        } else {
            holder.aliasView.setText(TextFormat.maskNulsAddress(wallet.address));
        }

        // The avatar color follows the row position, cycling through the palette.
        avatarPalette.bindAvatar(holder.initialView, holder.avatarBackground, position);
        // The placeholder is written into the list's wallet object, so later binds and the menu
        // see "Error" too, and substring(0, 1) below always has a character to read.
        if (TextUtils.isEmpty(wallet.walletName)) {
            wallet.walletName = "Error";
        }
        if (TextUtils.isEmpty(wallet.coinName)) {
            wallet.coinName = "Error";
        }
        holder.initialView.setText(wallet.walletName.substring(0, 1).toUpperCase());
        holder.coinView.setText(wallet.coinName.toUpperCase());
        // Only the last row hides its divider, keeping its height with INVISIBLE.
        if (position == wallets.size() - 1) {
            holder.dividerView.setVisibility(View.INVISIBLE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
        // A new listener and menu are built on each bind from the wallet's current fields.
        holder.moreButton.setOnClickListener(new WalletMenuClickListener(holder.moreButton, wallets.get(position)));
    }

    @NonNull
    @Override
    public WalletViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new WalletViewHolder(inflateItemView(parent, R.layout.item_wallet_list));
    }

    @Override
    public int getItemCount() {
        return wallets.size();
    }

    static class WalletViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView aliasView;
        TextView initialView;
        ImageView moreButton;
        View dividerView;
        TextView coinView;
        GradientDrawable avatarBackground;
        /**
         * The coin label's own background, kept apart from the avatar's so the two are styled
         * independently.
         */
        GradientDrawable coinBackground;

        WalletViewHolder(View view) {
            super(view);
            coinView = view.findViewById(R.id.item_wallet_coin);
            nameView = view.findViewById(R.id.item_login_name);
            aliasView = view.findViewById(R.id.item_login_time);
            initialView = view.findViewById(R.id.item_login_avatar);
            dividerView = view.findViewById(R.id.bookshelf_divider_view);
            moreButton = view.findViewById(R.id.item_login_more);
            avatarBackground = new GradientDrawable();
            coinBackground = new GradientDrawable();
            coinBackground.setShape(GradientDrawable.RECTANGLE);
            // Radius comes from the item_corner integer and is converted from dp.
            coinBackground.setCornerRadius(DensityUtils.dp2px(view.getContext(),
                    view.getContext().getResources().getInteger(R.integer.item_corner)));
            int grayColor = Color.parseColor("#555555");
            coinView.setTextColor(grayColor);
            // Same gray as the text at alpha 26 of 255, about 10 percent opacity.
            coinBackground.setColor(ColorUtils.setAlphaComponent(grayColor, 26));
            coinView.setBackground(coinBackground);
        }
    }


    static class WalletMenuClickListener implements View.OnClickListener {
        PopupMenu popupMenu;
        Context context;
        WalletAccount wallet;

        WalletMenuClickListener(View anchor, WalletAccount wallet) {
            this.context = anchor.getContext();
            this.wallet = wallet;
            showMenu(anchor);
        }

        private void showMenu(View anchor) {
            popupMenu = new PopupMenu(context, anchor, Gravity.END);
            Menu menu = popupMenu.getMenu();
            // Address and private key entries are always present. Keystore, alias, password and
            // public key appear only when non-empty, with keystore first. Example: a wallet with
            // only an address and a private key gets two entries.
            if (!TextUtils.isEmpty(wallet.keyStore)) {
                menu.add(Menu.NONE, R.id.menu_wallet_keystore, Menu.NONE, R.string.wallet_key_store_act);
            }
            menu.add(Menu.NONE, R.id.menu_wallet_address, Menu.NONE, R.string.address);
            menu.add(Menu.NONE, R.id.menu_wallet_prikey, Menu.NONE, R.string.prikey);
            if (!TextUtils.isEmpty(wallet.alias)) {
                menu.add(Menu.NONE, R.id.menu_wallet_alias, Menu.NONE, R.string.alias);
            }
            if (!TextUtils.isEmpty(wallet.password)) {
                menu.add(Menu.NONE, R.id.menu_wallet_password, Menu.NONE, R.string.password);
            }
            if (!TextUtils.isEmpty(wallet.publicKey)) {
                menu.add(Menu.NONE, R.id.menu_wallet_pubkey, Menu.NONE, R.string.pubkey);
            }
            popupMenu.setOnMenuItemClickListener(this::onMenuItemSelected);
        }

        @Override
        public void onClick(View v) {
            popupMenu.show();
        }

        /**
         * Always returns true so the click is consumed; with a null wallet nothing else happens.
         */
        private boolean onMenuItemSelected(MenuItem item) {
            if (wallet == null) {
                return true;
            }
            int itemId = item.getItemId();
            if (itemId == R.id.menu_wallet_address) {
                // When CoinLinkHelper handles the address for this coin, the clipboard copy is
                // skipped.
                if (CoinLinkHelper.INSTANCE.handleAddress(wallet.coinName, context))
                    return true;
                ClipboardUtils.copy(wallet.address, AppContextHolder.getContext().getString(R.string.plugin_clipboard_label4));
            } else if (itemId == R.id.menu_wallet_prikey) {
                ClipboardUtils.copy(wallet.privateKey, AppContextHolder.getContext().getString(R.string.plugin_clipboard_label9));
            } else if (itemId == R.id.menu_wallet_alias) {
                ClipboardUtils.copy(wallet.alias, AppContextHolder.getContext().getString(R.string.plugin_clipboard_label5));
            } else if (itemId == R.id.menu_wallet_password) {
                ClipboardUtils.copy(wallet.password, AppContextHolder.getContext().getString(R.string.plugin_clipboard_label3));
            } else if (itemId == R.id.menu_wallet_pubkey) {
                ClipboardUtils.copy(wallet.publicKey, AppContextHolder.getContext().getString(R.string.plugin_clipboard_label10));
            } else if (itemId == R.id.menu_wallet_keystore) {
                ClipboardUtils.copy(wallet.keyStore, AppContextHolder.getContext().getString(R.string.plugin_clipboard_label6));
            }
            return true;
        }
    }
}
