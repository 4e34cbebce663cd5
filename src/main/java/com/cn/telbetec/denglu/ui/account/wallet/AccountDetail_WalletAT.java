/*
 * Shows one stored wallet account read-only. The account is loaded asynchronously by uid through
 * the wallet account DAO. From here the user can share the address, copy it from the keystore
 * dialog, edit the account or delete it. The uid and list position come from the launching intent,
 * or from saved state after recreation. bindAccount fills the rows and picks a layout by coin
 * name, with NULS and DYN getting a speed-dial menu styled by a coin-specific helper. When the
 * editor returns RESULT_OK the account is reloaded and this page also reports RESULT_OK. Deleting
 * marks the record, broadcasts the change and returns the position to the caller.
 */
package com.cn.telbetec.denglu.ui.account.wallet;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.cn.zenlenix.app.BaseActivity2;
import com.cn.zenlenix.widget.DebouncedClickListener;
import com.cn.zenlenix.widget.ToolbarHelper;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.entity.WalletAccount;
import com.cn.telbetec.denglu.ui.main.IRefreshReceiver;
import com.cn.telbetec.denglu.widget.DetailItemView;
import com.leinardi.android.speeddial.SpeedDialActionItem;
import com.leinardi.android.speeddial.SpeedDialOverlayLayout;
import com.leinardi.android.speeddial.SpeedDialView;

import app.backup.CoinSymbols;
import app.backup.ShareUtils;
import app.database2.DataCenter;
import dialog.DialogUtils;
import link.CoinLinkHelper;
import rx.ErrorConsumer3;
import app.util.ClipboardUtils;
import app.util.ToastUtils;

/**
 * 查看钱包账号
 */

public class AccountDetail_WalletAT extends BaseActivity2 {

    /**
     * Same value EditAccount_WalletAT.start uses as its request code, which is how
     * onActivityResult recognises the editor's reply.
     */
    private final int REQUEST_EDIT_ACCOUNT = 0x5a;
    /**
     * 钱包账号实体
     */
    WalletAccount walletAccount;
    /**
     * 钱包账号唯一标识
     */
    private String accountUId;
    /**
     * -1 when the intent carries no position. It is sent back in the delete broadcast and in the
     * result intent.
     */
    private int accountPosition;
    DetailItemView walletNameItem, coinNameItem, passwordItem, addressItem,
            privateKeyItem, publicKeyItem, aliasItem, remarkItem, keyStoreItem;
    private SpeedDialView speedDialView;
    private SpeedDialOverlayLayout speedDialOverlay;
    /**
     * Assigned only in the NULS and DYN branches of bindAccount, and always before setupSpeedDial,
     * which calls it.
     */
    private SpeedDialHelper speedDialHelper;

    @Override
    protected ToolbarHelper createToolbarHelper() {
        return new ToolbarHelper.Builder()
                .setMenu(R.menu.menu_detail_edit, this::onMenuItemSelected)
                .build();
    }

    @Override
    protected void configureWindow() {
        addUiFlags(UiConfig.WHITE_NAVIGATION);
    }

    /**
     * 开始本Activity
     *
     * @param accountUId      钱包账号唯一标识
     * @param accountPosition 账号位置
     */
    /** As start, for a result under requestCode. */
    public static void start(Activity activity, String accountUId, int position, int requestCode) {
        Intent intent = new Intent(activity, AccountDetail_WalletAT.class);
        intent.putExtra("accountUId", accountUId);
        intent.putExtra("accountPosition", position);
        // On delete, the caller receives RESULT_OK under requestCode with the list position in the
        // "position" extra.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same extras, but no result reaches the caller.
     */
    public static void start(Activity activity, String accountUId, int accountPosition) {
        Intent intent = new Intent(activity, AccountDetail_WalletAT.class);
        intent.putExtra("accountUId", accountUId);
        intent.putExtra("accountPosition", accountPosition);
        activity.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit, or any other request, leaves the displayed data as it was.
        if (requestCode == REQUEST_EDIT_ACCOUNT && resultCode == RESULT_OK) {
            // 编辑后从数据库获取
            addDisposable(DataCenter.getWalletAccountDao().findByUidAsync(accountUId)
                    .subscribe(this::onAccountReloaded, new ErrorConsumer3())
            );
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // These keys differ in case from the intent extras ("accountUId" and "accountPosition").
        // initView reads each pair from its own source, so both sets of names must stay in step.
        outState.putString("AccountUId", accountUId);
        outState.putInt("AccountPosition", accountPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_client_account_wallet_detail;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        toolbarHelper.setTitle(this.getString(R.string.wallet_account_detail));
        walletNameItem = findView(R.id.walletNameItem);
        coinNameItem = findView(R.id.coinNameItem);
        privateKeyItem = findView(R.id.privateKeyItem);
        addressItem = findView(R.id.addressItem);
        aliasItem = findView(R.id.aliasItem);
        passwordItem = findView(R.id.passwordItem);
        publicKeyItem = findView(R.id.publicKeyItem);
        keyStoreItem = findView(R.id.keyStoreItem);
        remarkItem = findView(R.id.remarkItem);
        speedDialView = findView(R.id.speedDial);
        speedDialOverlay = findView(R.id.speedDialOverLay);
        accountUId = getIntent().getStringExtra("accountUId");
        // Defaults to -1 when the extra is absent.
        accountPosition = getIntent().getIntExtra("accountPosition", -1);
        // After recreation, saved state overrides the intent. A missing saved position reads as 0
        // rather than -1.
        if (savedInstanceState != null) {
            accountUId = savedInstanceState.getString("AccountUId");
            accountPosition = savedInstanceState.getInt("AccountPosition");
        }
        if (TextUtils.isEmpty(accountUId)) {
            ToastUtils.showError("accountUId is null");
        } else {
            // The menu stays disabled until the account arrives so edit and delete never act on a
            // null walletAccount.
            toolbarHelper.setMenuEnabled(false);
            addDisposable(DataCenter.getWalletAccountDao().findByUidAsync(accountUId)
                    .subscribe(this::onAccountLoaded, new ErrorConsumer3())
            );
        }
    }

    /**
     * Needs walletAccount to be set. It runs after the first load and again after every reload, so
     * each view setup here must be safe to repeat.
     */
    private void bindAccount() {
        walletNameItem.setSummary(walletAccount.walletName);
        coinNameItem.setSummary(walletAccount.coinName);
        // 部分币种显示Keystore密码
        if (CoinSymbols.isSupportedSymbol(walletAccount.coinName)) {
            passwordItem.setVisibility(View.VISIBLE);
            passwordItem.setSummary(walletAccount.password);
        } else {
            passwordItem.setVisibility(View.GONE);
        }
        privateKeyItem.setSummary(walletAccount.privateKey);
        addressItem.setSummary(walletAccount.address);
        addressItem.setActionIcon(R.drawable.ic_share_black_14dp);
        // Shares the address by default; the DYN branch below replaces this listener.
        addressItem.setActionIconClickListener(this::shareAddress);
        // Tapping the keystore row shows the keystore text in a dialog. Its positive button copies
        // the account address, and its negative button just closes the dialog.
        keyStoreItem.setLargeSummary(walletAccount.keyStore, new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                DialogUtils.builder(AccountDetail_WalletAT.this)
                        .setTitle(R.string.plz_choose_copy)
                        .setPositiveButton(R.string.copy_address, this::copyAddress)
                        .setMessage(walletAccount.keyStore)
                        .setNegativeButton(R.string.cancel, this::ignoreDialog)
                        .show();
            }

            private void copyAddress(DialogInterface d, int which) {
                ClipboardUtils.copy(walletAccount.address, getString(R.string.plz_choose_copy));
            }

            private void ignoreDialog(DialogInterface d, int which) {

            }
        });
        remarkItem.setRemarkSummary(walletAccount.remark);
        // 根据币种选择布局
        switch (walletAccount.coinName) {
            case "NULS": {
                // The alias row shows the stored alias, or only an add icon when the alias is
                // empty.
                aliasItem.setVisibility(View.VISIBLE);
                // 显示别名
                if (TextUtils.isEmpty(walletAccount.alias)) {
                    aliasItem.setActionIcon(R.drawable.ic_add_36dp);
                } else {
                    aliasItem.setSummary(walletAccount.alias);
                }
                speedDialHelper = new NulsSpeedDialHelper(AccountDetail_WalletAT.this);
                setupSpeedDial(speedDialView, speedDialOverlay);
                publicKeyItem.setVisibility(View.GONE);
                break;
            }
            case "DYN":
                // Hides the address text and makes the action icon hand "DYN" to CoinLinkHelper.
                // This branch does not touch publicKeyItem, so it keeps its layout visibility.
                addressItem.setContentVisible(false);
                addressItem.setActionIconClickListener(v -> CoinLinkHelper.INSTANCE.handleAddress("DYN", this));
                aliasItem.setVisibility(View.GONE);
                speedDialHelper = new DynSpeedDialHelper(this);
                setupSpeedDial(speedDialView, speedDialOverlay);
                break;
            default:
                aliasItem.setVisibility(View.GONE);
                // Other coins get no speed dial; both the button and its overlay are hidden.
                speedDialView.setVisibility(View.GONE);
                speedDialOverlay.setVisibility(View.GONE);
                publicKeyItem.setVisibility(View.VISIBLE);
                publicKeyItem.setSummary(walletAccount.publicKey);
                break;
        }
    }

    /**
     * Replaces the view's action items with the three below each time it runs, so a second call on
     * the same view shows them once.
     */
    private void setupSpeedDial(SpeedDialView speedDialView, SpeedDialOverlayLayout overlayLayout) {
        speedDialView.setOverlayLayout(overlayLayout);
        speedDialView.clearActionItems();
        speedDialView.addActionItem(new SpeedDialActionItem.Builder(R.id.sd_wallet_btn_records, R.drawable.ic_swap_horiz_white_18dp)
                .setLabel(R.string.fab_trade)
                .setFabImageTintColor(Color.WHITE)
                .setFabBackgroundColor(Color.parseColor("#ff7747"))
                .create());
        speedDialView.addActionItem(new SpeedDialActionItem.Builder(R.id.sd_wallet_btn_balance, R.drawable.ic_redpacket)
                .setLabel(R.string.fab_red_packet)
                .setFabImageTintColor(Color.WHITE)
                .setFabBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.colorAccent))
                .create());
        speedDialView.addActionItem(new SpeedDialActionItem.Builder(R.id.sd_wallet_btn_receipt, R.drawable.ic_fill_border_white_18dp)
                .setLabel(R.string.fab_transfer)
                .setFabImageTintColor(Color.WHITE)
                .setFabBackgroundColor(Color.parseColor("#ffa415"))
                .create());
        // The coin-specific styling runs after the three items exist.
        speedDialHelper.setupOverlay(speedDialView, overlayLayout);
        ShareUtils.setupSpeedDial(speedDialView);
        speedDialView.setOnChangeListener(new SpeedDialView.OnChangeListener() {
            @Override
            public boolean onMainActionSelected() {
                return false;
            }

            // 展开时锁定，收起时解锁
            @Override
            public void onToggleChanged(boolean isOpen) {
                // Opening the menu calls lock and closing it calls unlock, so the two calls stay
                // paired.
                if (isOpen) {
                    binding.lock();
                } else {
                    binding.unlock();
                }
            }
        });
    }

    private void shareAddress(View v) {
        ShareUtils.shareText(this, walletAccount.address,
                getString(R.string.share_address),
                getString(R.string.wallet_address));
    }

    private boolean onMenuItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.menu_edit) {
            // Until the account has loaded, the edit item consumes the tap but does nothing.
            if (walletAccount != null) {
                EditAccount_WalletAT.start(this, walletAccount.uid);
            }
            return true;
        }
        if (itemId == R.id.menu_delete) {
            // The delete only happens after the user confirms in the dialog.
            DialogUtils.showConfirm(AccountDetail_WalletAT.this, R.string.confirm_delete_account, this::deleteAccount);
            return true;
        }
        return false;
    }

    private void deleteAccount(DialogInterface dialog, int which) {
        // Marks the record by uid. The broadcast and the result that follow both carry
        // accountPosition, which may be -1 if it was never passed in.
        DataCenter.getWalletAccountDao().markDeletedByUid(walletAccount.uid);
        // 发送删除广播
        IRefreshReceiver.sendDeleteBroadcast(getApplicationContext(), 2, accountPosition);
        // 返回结果
        Intent intent = new Intent();
        intent.putExtra("position", accountPosition);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    // 初始化界面内容
    private void onAccountLoaded(WalletAccount walletAccount) {
        // Enables edit and delete only now that walletAccount is non-null.
        this.walletAccount = walletAccount;
        bindAccount();
        toolbarHelper.setMenuEnabled(true);
    }

    private void onAccountReloaded(WalletAccount walletAccount) {
        this.walletAccount = walletAccount;
        bindAccount();
        // The result carries no data; it tells the caller the account changed, even if the user
        // then leaves with back.
        setResult(Activity.RESULT_OK);
    }

}
