/*
 * Carries account-list change events through one local broadcast action. The static senders encode
 * the event as extras: an account type, plus an add flag or a delete position. The receiver
 * instance registers and unregisters itself from the ON_CREATE and ON_DESTROY events of the
 * Lifecycle it observes. onReceive decodes the extras into exactly one AccountListListener call,
 * so it only receives anything once it has been added as an observer to a Lifecycle.
 */
package com.cn.telbetec.denglu.ui.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cn.telbetec.denglu.entity.SyncSummary;

public class IRefreshReceiver extends BroadcastReceiver
        implements LifecycleObserver {

    private LocalBroadcastManager localBroadcastManager;
    private AccountListListener listener;

    public IRefreshReceiver(Context context, AccountListListener listener) {
        // The application context is used so the manager does not hold on to the context that was
        // passed in.
        localBroadcastManager = LocalBroadcastManager.getInstance(context.getApplicationContext());
        this.listener = listener;
    }

    /**
     * The add flag makes onReceive call onAccountTypeAdded instead of onAccountTypeCleared.
     */
    public static void sendAddBroadcast(Context context, @AccountType int accountType) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.putExtra("account_type", accountType);
        broadcastIntent.putExtra("add_flag", true);
        broadcastIntent.setAction("action_refresh_account_list");
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
    }

    /**
     * deletePosition must not be -1; onReceive uses -1 to mean "no delete", so such a broadcast
     * would be handled as a plain refresh.
     */
    public static void sendDeleteBroadcast(Context context, @AccountType int accountType, int deletePosition) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.putExtra("account_type", accountType);
        broadcastIntent.putExtra("delete_position", deletePosition);
        broadcastIntent.setAction("action_refresh_account_list");
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
    }

    /**
     * With neither extra set, onReceive ends in onAccountTypeCleared for this type.
     */
    public static void sendRefreshBroadcast(Context context, @AccountType int accountType) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.putExtra("account_type", accountType);
        broadcastIntent.setAction("action_refresh_account_list");
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
    }

    /**
     * Sends one refresh per result that has a positive total count, in the order LOGIN, AUTH,
     * WALLET, CUSTOM. For example, a login count of 3 with all other counts at 0 sends a single
     * LOGIN broadcast, and all-zero counts send nothing.
     */
    public static void sendSyncSummary(SyncSummary syncSummary, Context context) {
        if (syncSummary.loginResult.getTotalCount() > 0) {
            IRefreshReceiver.sendRefreshBroadcast(context, AccountType.LOGIN);
        }
        if (syncSummary.otpAuthResult.getTotalCount() > 0) {
            IRefreshReceiver.sendRefreshBroadcast(context, AccountType.AUTH);
        }
        if (syncSummary.walletResult.getTotalCount() > 0) {
            IRefreshReceiver.sendRefreshBroadcast(context, AccountType.WALLET);
        }
        if (syncSummary.customResult.getTotalCount() > 0) {
            IRefreshReceiver.sendRefreshBroadcast(context, AccountType.CUSTOM);
        }
    }

    /**
     * Registration is tied to the observed lifecycle, and onDestroy undoes it, so the receiver
     * lives exactly from ON_CREATE to ON_DESTROY.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    void onCreate() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("action_refresh_account_list");
        localBroadcastManager.registerReceiver(this, iFilter);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy() {
        localBroadcastManager.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing type defaults to 0, which is AccountType.LOGIN.
        int type = intent.getIntExtra("account_type", 0);
        // -1 marks "not a delete"; the add flag defaults to false.
        int deletePosition = intent.getIntExtra("delete_position", -1);
        boolean addFlag = intent.getBooleanExtra("add_flag", false);

        if (listener != null) {
            // A delete is reported on its own and never reaches the branches below.
            if (deletePosition != -1) {
                listener.onAccountDeleted(type, deletePosition);
            } else if (addFlag) {
                listener.onAccountTypeAdded(type);
            } else {
                listener.onAccountTypeCleared(type);
            }
        }
    }
}
