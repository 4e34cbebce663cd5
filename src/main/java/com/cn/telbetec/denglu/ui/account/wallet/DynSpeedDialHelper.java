/*
 * Builds the speed-dial menu of the wallet detail screen for one account type and turns each
 * chosen action into a screen launch or a network call. setupOverlay colours the main button, adds
 * the invite action and routes selections to onSpeedDialItemSelected, which dispatches on the item
 * id. The balance and invite requests are added to the activity's disposables and report their
 * results through ApiObserver subclasses. Every action reads the account from the activity's
 * walletAccount field.
 */
package com.cn.telbetec.denglu.ui.account.wallet;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.data.net.UserAccountApi;
import com.cn.telbetec.denglu.entity.DynBalance;
import com.cn.telbetec.denglu.entity.InviteActivityInfo;
import com.cn.telbetec.denglu.ui.account.wallet.dyn.DynInviteWebAT;
import com.cn.telbetec.denglu.ui.account.wallet.dyn.DynTransactionAT;
import com.cn.telbetec.denglu.ui.account.wallet.dyn.DynTxRecordsAT;
import com.leinardi.android.speeddial.SpeedDialActionItem;
import com.leinardi.android.speeddial.SpeedDialOverlayLayout;
import com.leinardi.android.speeddial.SpeedDialView;

import app.api.DynWalletApi;

import dialog.DialogUtils;

import app.util.ToastUtils;

import observer.ApiObserver;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Locale;

class DynSpeedDialHelper extends SpeedDialHelper {

    /**
     * Host screen. It supplies the context, the wallet account each action reads, and the
     * disposable container the requests are added to.
     */
    private final AccountDetail_WalletAT activity;

    public DynSpeedDialHelper(AccountDetail_WalletAT activity) {
        this.activity = activity;
    }

    @Override
    public void setupOverlay(SpeedDialView dialView, SpeedDialOverlayLayout overlayLayout) {
        final Context appContext = activity.getApplicationContext();
        setMainFabColors(dialView,
                ContextCompat.getColor(appContext, 2131099774),
                ContextCompat.getDrawable(appContext, 2131230962));
        dialView.addActionItem(
                new SpeedDialActionItem.Builder(R.id.sd_wallet_btn_invite, 2131230961)
                        .setLabel(2131886391)
                        .setFabImageTintColor(Color.WHITE)
                        .setFabBackgroundColor(Color.parseColor("#4E8AFA"))
                        .create());
        dialView.setOnActionSelectedListener(this::onSpeedDialItemSelected);
    }

    private boolean onSpeedDialItemSelected(SpeedDialActionItem actionItem) {
        // Matches on the id given to each action item when it was built; an id that matches no
        // branch does nothing.
        int id = actionItem.getId();

        if (id == R.id.sd_wallet_btn_receipt) {
            DynTransactionAT.start(activity, activity.walletAccount);
        } else if (id == R.id.sd_wallet_btn_balance) {
            loadBalance();
        } else if (id == R.id.sd_wallet_btn_records) {
            DynTxRecordsAT.start(activity, activity.walletAccount.address);
        } else if (id == R.id.sd_wallet_btn_invite) {
            openInvite();
        }
        return false;
    }

    private void loadBalance() {
        // No subscribeOn or observeOn is added here, so the threads used are whatever queryBalance
        // sets up.
        activity.addDisposable(DynWalletApi.getInstance()
                .queryBalance(activity.walletAccount.address)
                .subscribeWith(new ApiObserver<DynBalance>(activity, 2131886798) {

                    @Override
                    public void onSuccess(@NonNull DynBalance balance) {
                        // The balance is printed with six decimals in the device locale, so 12.5
                        // becomes "12.500000", or "12,500000" where a comma is the decimal
                        // separator. isLocked chooses which of two strings fills the second
                        // placeholder.
                        String msg = activity.getString(2131886393,
                                String.format(Locale.getDefault(), "%.6f", balance.balance),
                                balance.isLocked ? activity.getString(2131886394) : activity.getString(2131886395));
                        DialogUtils.showMessage(activity, msg);
                    }
                }));
    }

    private void openInvite() {
        // The request runs on the IO scheduler and its result is delivered on the main thread,
        // where the toast or the new screen is shown.
        activity.addDisposable(UserAccountApi.getInstance()
                .getInviteActivityInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ApiObserver<InviteActivityInfo>(activity, 2131886798) {

                    @Override
                    public void onSuccess(@NonNull InviteActivityInfo info) {
                        // An empty notice or a serial of zero or less shows a notice instead
                        // of opening the page.
                        if (info.isEmpty() || info.serial <= 0) {
                            ToastUtils.show(2131887045);
                            return;
                        }
                        // Hands the wallet address and the whole fetched info object to the invite
                        // screen.
                        DynInviteWebAT.Companion.start(activity, activity.walletAccount.address, info);
                    }
                }));
    }
}
