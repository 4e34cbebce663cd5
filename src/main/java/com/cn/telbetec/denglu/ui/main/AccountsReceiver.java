/*
 * Listens on the in-process local broadcast channel for account-list events and turns each event's
 * "refresh_type" extra into a call on an AccountListener. The static send helpers build those same
 * broadcasts, so senders and this receiver share one action string and one set of extra keys.
 * Registration follows the owner's lifecycle: the receiver registers at ON_CREATE and unregisters
 * at ON_DESTROY.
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

public class AccountsReceiver extends BroadcastReceiver implements LifecycleObserver {

    /**
     * The application context is kept instead of the given context, so the receiver holds no
     * reference to an Activity.
     */
    private Context appContext;
    private AccountListener listener;
    /**
     * Set in onCreate and reused in onDestroy, so unregistering goes through the same manager the
     * receiver was registered with.
     */
    private LocalBroadcastManager broadcastManager;

    public AccountsReceiver(Context context, AccountListener listener) {
        this.appContext = context.getApplicationContext();
        this.listener = listener;
    }

    /**
     * Uses type 1 with the account id, which onReceive routes to deleteAccount.
     */
    public static void sendDeleteBroadcast(Context context, int id) {
        Intent intent = new Intent();
        intent.setAction("action_refresh_account_list");
        intent.putExtra("refresh_type", 1);
        intent.putExtra("delete_item_account_id", id);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Puts no id extra. Types 3 and 4 map to refreshList and types 5 and 6 map to reloadList. Type
     * 1 sent this way reaches deleteAccount with id -1.
     */
    public static void sendRefreshBroadcast(Context context, int refreshType) {
        Intent intent = new Intent();
        intent.setAction("action_refresh_account_list");
        intent.putExtra("refresh_type", refreshType);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    void onCreate() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_refresh_account_list");
        broadcastManager = LocalBroadcastManager.getInstance(appContext);
        broadcastManager.registerReceiver(this, intentFilter);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy() {
        broadcastManager.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing type reads as 0, which matches no case, so that broadcast is ignored.
        int type = intent.getIntExtra("refresh_type", 0);
        switch (type) {
            case 1:
                // Reads -1 when the sender put no id.
                int id = intent.getIntExtra("delete_item_account_id", -1);
                listener.deleteAccount(id);
                break;
            case 3:
            case 4:
                listener.refreshList();
                break;
            case 5:
            case 6:
                listener.reloadList();
                break;
        }
    }

    public interface AccountListener {

        void deleteAccount(int id);

        void refreshList();

        void reloadList();
    }
}
