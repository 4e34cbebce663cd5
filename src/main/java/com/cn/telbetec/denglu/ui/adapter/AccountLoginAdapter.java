/*
 * Shows saved login accounts, each row with its display name, the username run through
 * TextFormat.maskAuto, an optional badge, and either the icon of its first linked app or a colored
 * initial. Icons come from the package manager and are scaled and given a gray rim by addBorder.
 * They are cached per package and drawn through one shared canvas and matrix. Each bind creates an
 * AccountMenuClickListener whose popup menu is built at once from the account's fields. Its
 * entries copy fields, share the website, launch a linked app, or confirm before opening the
 * account.
 */
package com.cn.telbetec.denglu.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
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
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cn.zenlenix.app.BaseActivity2;
import com.cn.zenlenix.dialog.ContextMenuDialog;
import com.cn.zenlenix.widget.BaseItemAdapter;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.data.net.PluginSource;
import com.cn.telbetec.denglu.entity.LoginAccount;
import com.cn.telbetec.denglu.entity.LoginLinkApp;
import com.cn.telbetec.denglu.ui.open.OpenHMShareAT;
import com.cn.telbetec.denglu.ui.scan.ScanAgentFragment;
import com.cn.telbetec.denglu.ui.thing.ThingDecrypt2AT;

import app.backup.ShareUtils;
import dialog.DialogUtils;
import observer.ApiObserver;
import app.util.AppContextHolder;
import app.util.ClipboardUtils;
import app.util.CollectionUtils;
import app.util.DrawableUtils;
import app.util.LogUtils;
import app.util.TextFormat;
import app.util.ToastUtils;

import java.util.HashMap;
import java.util.List;

/**
 * The account list is held by reference, so a caller that changes it must tell the adapter through
 * the usual notify calls.
 */
public class AccountLoginAdapter extends BaseItemAdapter<AccountLoginAdapter.AccountViewHolder> {
    private final List<LoginAccount> accounts;
    private final AvatarPalette avatarPalette;
    private final BaseActivity2 activity;
    /**
     * 按包名缓存已缩放并加好边框的应用图标
     */
    private final HashMap<String, Bitmap> bitmapCache = new HashMap<>();
    /**
     * 缩放跟画边框的工具
     */
    private final Canvas scaleCanvas = new Canvas();
    /**
     * Reused by every addBorder call; setScale replaces the previous scale, so no reset is needed
     * between calls.
     */
    private final Matrix scaleMatrix = new Matrix();

    public AccountLoginAdapter(List<LoginAccount> personRequests, BaseActivity2 activity) {
        this.accounts = personRequests;
        this.avatarPalette = new AvatarPalette(AvatarPalette.PaletteStyle.STROKE);
        this.activity = activity;
        // With nothing cleared and bitmap filtering plus anti-aliasing set, drawing on scaleCanvas
        // is smoothed when icons are stretched in addBorder.
        scaleCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG |
                Paint.ANTI_ALIAS_FLAG));
    }

    /**
     * Returns the bordered icon for a package, building and caching it on the first request. It
     * returns null when the package is not installed or its icon cannot become a bitmap; such
     * misses are not cached, so the lookup runs again on the next bind.
     */
    @Nullable
    private Bitmap getAppIconBitmap(String packageName) {
        Bitmap bitmap = bitmapCache.get(packageName);
        if (bitmap == null) {
            Drawable drawable = getAppIcon(packageName);
            if (drawable == null) {
                return null;
            }
            Bitmap origin = DrawableUtils.toBitmap(drawable);
            if (origin != null) {
                LogUtils.logWithTag("AccountLoginListAdapter", "origin Bitmap byteCount -> " + origin.getAllocationByteCount());
                int targetWidth = activity.getApplicationContext().getResources().getDimensionPixelSize(R.dimen.spec_dp26);
                // Scaled to a square spec_dp26 pixels wide on both sides, whatever the icon's
                // aspect ratio, with filtering on.
                Bitmap x = Bitmap.createScaledBitmap(origin, targetWidth, targetWidth, true);
                LogUtils.logWithTag("AccountLoginListAdapter", "scale Bitmap byteCount -> " + x.getAllocationByteCount());
                // addBorder adds 2 px to each side, so every cached bitmap is targetWidth + 2
                // pixels square.
                bitmap = addBorder(x);
                bitmapCache.put(packageName, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * Looks the package up with flags 0; a package that is not installed raises
     * NameNotFoundException, which is printed and turned into a null result.
     */
    private Drawable getAppIcon(String pkgName) {
        PackageManager pm = AppContextHolder.getContext().getPackageManager();
        try {
            ApplicationInfo ai = pm.getApplicationInfo(pkgName, 0);
            return ai.loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 在图标外围画一圈 1px 的灰色边框
     */
    private Bitmap addBorder(Bitmap src) {
        Bitmap dst = Bitmap.createBitmap(src.getWidth() + 2, src.getHeight() + 2, Bitmap.Config.ARGB_8888);
        // The shared canvas is pointed at each new bitmap in turn, so bitmaps returned earlier are
        // not drawn over.
        scaleCanvas.setBitmap(dst);
        // Example: for a 26x26 src, dst is 28x28 and both scales are 28/26, so the first draw
        // stretches the icon over all of dst. SRC_ATOP then paints gray only where that stretched
        // copy left pixels. The unscaled icon drawn at (1, 1) on top leaves a 1 px gray rim that
        // follows the icon's outline.
        float scaleW = (src.getWidth() + 1 * 2F) / src.getWidth();
        float scaleH = (src.getHeight() + 1 * 2F) / src.getHeight();
        scaleMatrix.setScale(scaleW, scaleH);
        scaleCanvas.drawBitmap(src, scaleMatrix, null);
        scaleCanvas.drawColor(Color.parseColor("#cccccc"), PorterDuff.Mode.SRC_ATOP);
        scaleCanvas.drawBitmap(src, 1, 1, null);
        return dst;
    }

    /**
     * The color is chosen by row position, not by account, so it changes when rows move. The
     * letter is the first character of the display name in upper case, which requires a non-empty
     * name.
     */
    private void bindInitial(AccountViewHolder holder, int position, LoginAccount account) {
        avatarPalette.bindAvatar(holder.initialView, holder.avatarBackground, position);
        holder.initialView.setText(account.getDisplayName().substring(0, 1).toUpperCase());
    }

    /**
     * Reads the shared list directly, so position must lie between 0 and getItemCount() - 1.
     */
    public LoginAccount getAccount(int position) {
        return accounts.get(position);
    }

    @Override
    public void onBindViewHolder(@NonNull AccountViewHolder holder, int position) {
        final LoginAccount account = accounts.get(position);
        holder.nameView.setText(account.getDisplayName());
        holder.timeView.setText(TextFormat.maskAuto(account.getUserName()));
        // Only the last row hides its divider; INVISIBLE keeps the row the same height as the
        // others.
        if (position == accounts.size() - 1) {
            holder.dividerView.setVisibility(View.INVISIBLE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
        // A new listener, and with it a new popup menu built from this account's current fields,
        // is made on every bind, so the menu reflects the account as it was when the row was last
        // bound.
        holder.moreButton.setOnClickListener(new AccountMenuClickListener(holder.moreButton, accounts.get(position), activity));
        // A shared account shows the shared badge even when it is also encrypted; with neither
        // flag the badge is GONE and takes no space.
        if (account.isShared()) {
            holder.badgeView.setText(R.string.shared_account_badge);
            holder.badgeView.setVisibility(View.VISIBLE);
        } else if (account.isEncrypted()) {
            holder.badgeView.setText(R.string.thing_encrypted);
            holder.badgeView.setVisibility(View.VISIBLE);
        } else {
            holder.badgeView.setVisibility(View.GONE);
        }
        Bitmap appBitmap = null;
        // Only the first linked app's icon is used; with no linked apps, or an icon that cannot be
        // loaded, the row falls back to the initial.
        List<LoginLinkApp> linkApps = account.linkApps;
        if (!CollectionUtils.isEmpty(linkApps)) {
            appBitmap = getAppIconBitmap(linkApps.get(0).packageName);
        }

        if (appBitmap != null) {
            // INVISIBLE rather than GONE keeps the initial view's layout space while the icon is
            // shown.
            holder.initialView.setVisibility(View.INVISIBLE);
            holder.appIconView.setVisibility(View.VISIBLE);
            holder.appIconView.setImageBitmap(appBitmap);
        } else {
            holder.initialView.setVisibility(View.VISIBLE);
            holder.appIconView.setVisibility(View.GONE);
            bindInitial(holder, position, account);
        }
    }

    @NonNull
    @Override
    public AccountViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is not consulted.
        return new AccountViewHolder(inflateItemView(parent, R.layout.item_login_account3));

    }

    @Override
    public void onViewAttachedToWindow(@NonNull AccountViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        LogUtils.logWithTag("AccountLoginListAdapter", "onViewAttachedToWindow");
    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Declares that adapter changes do not alter the RecyclerView's own size, letting it skip
        // a full relayout when items change.
        recyclerView.setHasFixedSize(true);
        super.onAttachedToRecyclerView(recyclerView);
    }

    static class AccountViewHolder extends RecyclerView.ViewHolder {
        /**
         * Badge text color; the badge background is the same gray at alpha 26 of 255, about 10
         * percent opacity.
         */
        static final int grayColor = Color.parseColor("#555555");
        static final int grayTintColor = ColorUtils.setAlphaComponent(grayColor, 26);
        TextView nameView;
        TextView timeView;
        TextView initialView;
        ImageView appIconView;
        View dividerView;
        ImageView moreButton;
        /**
         * Each holder owns its GradientDrawable, so AvatarPalette can restyle it per row without
         * touching other rows.
         */
        GradientDrawable avatarBackground;
        TextView badgeView;

        AccountViewHolder(View view) {
            super(view);
            badgeView = view.findViewById(R.id.item_login_tag);
            // Rounded background whose radius comes from the item_corner integer resource.
            badgeView.setBackground(DrawableUtils.createRoundedDrawable(view.getContext().getResources().getInteger(R.integer.item_corner), grayTintColor));
            badgeView.setTextColor(grayColor);
            nameView = view.findViewById(R.id.item_login_name);
            timeView = view.findViewById(R.id.item_login_time);
            initialView = view.findViewById(R.id.item_login_avatar);
            dividerView = view.findViewById(R.id.bookshelf_divider_view);
            moreButton = view.findViewById(R.id.item_login_more);
            appIconView = view.findViewById(R.id.item_login_avatar2);
            avatarBackground = new GradientDrawable();
        }
    }

    /**
     * Holds one account and its popup menu. The menu is built in the constructor and only shown on
     * click, and its item handler dispatches copy, share, launch and open actions.
     */
    static class AccountMenuClickListener implements View.OnClickListener {
        Context context;
        LoginAccount account;
        BaseActivity2 activity;
        PopupMenu popupMenu;
        /**
         * Filled by the first getScanFragment call and reused after that.
         */
        ScanAgentFragment scanFragment;

        AccountMenuClickListener(View anchor, LoginAccount account, BaseActivity2 activity) {
            this.context = anchor.getContext();
            this.account = account;
            this.activity = activity;
            showMenu(anchor);
        }

        @Override
        public void onClick(View v) {
            popupMenu.show();
        }

        /**
         * Sends the account's username, password and website to PluginSource.openPlugin and
         * registers the subscription with the activity through addDisposable. ApiObserver gets the
         * activity and a title string, and a toast is shown when the call completes.
         */
        private void fetchPluginData() {
            activity.addDisposable(PluginSource.getInstance().openPlugin(account.userName, account.password, account.website)
                    .subscribeWith(new ApiObserver<Void>(activity, R.string.load_pwd_params_title) {
                        @Override
                        public void onComplete() {
                            super.onComplete();
                            ToastUtils.show(R.string.trying_make_urlhash);
                        }
                    }));
        }

        private ScanAgentFragment getScanFragment() {
            if (scanFragment == null) {
                // Reuses a fragment already added under this tag, for example after the activity
                // was recreated, instead of adding a second one.
                Fragment f = activity.getSupportFragmentManager().findFragmentByTag("ScanAgentFragment");
                if (f != null) {
                    scanFragment = (ScanAgentFragment) f;
                } else {
                    scanFragment = new ScanAgentFragment();
                    // commitNow attaches the fragment synchronously, so startScan can be called on
                    // it right after this returns.
                    activity.getSupportFragmentManager().beginTransaction()
                            .add(scanFragment, "ScanAgentFragment")
                            .commitNow();
                }
            }
            return scanFragment;
        }

        private void showMenu(View anchor) {
            popupMenu = new PopupMenu(context, anchor, Gravity.END);
            Menu menu = popupMenu.getMenu();
            // A non-empty website adds three entries: open, copy website and share. Linked apps
            // add the open-by-app entry, and copy username is always added, so the menu is never
            // empty. Example: an account with no website, no linked apps and a hidden password
            // gets only the username entry.
            boolean isValidWeb = !TextUtils.isEmpty(account.website);
            if (isValidWeb) {
                menu.add(Menu.NONE, R.id.login_menu_open, Menu.NONE, R.string.open_account);
            }
            if (!CollectionUtils.isEmpty(account.linkApps)) {
                menu.add(Menu.NONE, R.id.login_menu_openApp, Menu.NONE, R.string.open_by_app);
            }
            if (isValidWeb) {
                menu.add(Menu.NONE, R.id.login_menu_copy_website, Menu.NONE, R.string.account_website_item);
                menu.add(Menu.NONE, R.id.login_menu_share, Menu.NONE, R.string.share_account);
            }
            menu.add(Menu.NONE, R.id.login_menu_copy_username, Menu.NONE, R.string.username_item);
            // The password can be copied only when isPasswordVisible is true.
            if (account.isPasswordVisible()) {
                menu.add(Menu.NONE, R.id.login_menu_copy_password, Menu.NONE, R.string.password_item);
            }
            popupMenu.setOnMenuItemClickListener(this::onMenuItemSelected);
        }

        private void onConfirmPositive(DialogInterface dialog, int which) {
            openAccount();
        }

        private static void onConfirmNegative(DialogInterface dialog, int which) {
        }

        /**
         * The neutral button calls startScan on the headless scan fragment with false and null
         * instead of opening the account.
         */
        private void onCancelScan(DialogInterface dialog, int which) {
            getScanFragment().startScan(false, null);
        }

        /**
         * Always returns true so the click counts as handled; with a null account nothing else
         * happens.
         */
        private boolean onMenuItemSelected(MenuItem item) {
            if (account == null) {
                return true;
            }
            final int itemId = item.getItemId();
            if (itemId == R.id.login_menu_copy_username) {
                ClipboardUtils.copy(account.getUserName(), AppContextHolder.getContext().getString(R.string.plugin_clipboard_label));
            } else if (itemId == R.id.login_menu_copy_password) {
                ClipboardUtils.copy(account.getPassword(), AppContextHolder.getContext().getString(R.string.plugin_clipboard_label3));
            } else if (itemId == R.id.login_menu_share) {
                ShareUtils.shareText(context, account.website);
            } else if (itemId == R.id.login_menu_copy_website) {
                ClipboardUtils.copy(account.getWebsite(), AppContextHolder.getContext().getString(R.string.load_pwd_page_params));
            } else if (itemId == R.id.login_menu_openApp) {
                showLinkAppChooser(account.linkApps);
            } else if (itemId == R.id.login_menu_open) {
                // Opening needs confirmation, and setCancelable(false) keeps back and outside
                // touches from closing the dialog, so one of its three buttons decides.
                DialogUtils.builder(activity)
                        .setTitle(R.string.basic_confirm_dialog_title)
                        .setMessage(R.string.open_account_confirm_message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.open_account, this::onConfirmPositive)
                        .setNegativeButton(android.R.string.cancel, AccountMenuClickListener::onConfirmNegative)
                        .setNeutralButton(R.string.gesture_next_time, this::onCancelScan)
                        .show();
            } else if (itemId == R.id.login_menu_hm_share) {
                OpenHMShareAT.start(activity, account.uid);
            }
            return true;
        }

        /**
         * which is the index picked in ContextMenuDialog, matching the titles array built from the
         * same list in the same order.
         */
        private void openLinkAppAt(List<LoginLinkApp> items, int which) {
            launchApp(items.get(which).packageName);
        }

        /**
         * 打开账号页面
         */
        private void openAccount() {
            // accountTag 3 starts ThingDecrypt2AT with the whole account; any other tag goes
            // through fetchPluginData.
            if (account.accountTag == 3) {
                ThingDecrypt2AT.Starter.start(activity, account);
            } else {
                fetchPluginData();
            }
        }

        private void launchApp(String pkgName) {
            try {
                // Any exception from getting or starting the launch intent is caught, printed and
                // shown to the user as the not-installed toast.
                Intent linkApp = context.getPackageManager().getLaunchIntentForPackage(pkgName);
                context.startActivity(linkApp);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.show(R.string.error_app_not_installed);
            }
        }

        private void showLinkAppChooser(final List<LoginLinkApp> items) {
            // Reached only from the open-by-app entry, which is added only for a non-empty list,
            // so items has at least one element. One app launches at once; more show a chooser
            // titled with each app's name in list order.
            if (items.size() == 1) {
                launchApp(items.get(0).packageName);
            } else {
                String[] titles = new String[items.size()];
                for (int i = 0; i < items.size(); i++) {
                    titles[i] = items.get(i).name;
                }
                new ContextMenuDialog()
                        .setMenuTitles(titles)
                        .setOnItemClickListener(which -> openLinkAppAt(items, which))
                        .show(activity.getSupportFragmentManager(), "openLinkApp");
            }
        }
    }
}
