/*
 * Listens for DownloadManager completion broadcasts. When the completed id equals
 * UpgradeActivity.downloadId and the row's status is successful, it reopens UpgradeActivity in
 * install mode with no entity, so that screen reads the cached upgrade info. Built with a context,
 * it acts as a lifecycle observer that registers itself on ON_CREATE and unregisters on
 * ON_DESTROY. The no-argument constructor sets no context.
 */
package com.cn.telbetec.denglu.ui.global;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public class UpgradeReceiver extends BroadcastReceiver implements LifecycleObserver {
    /**
     * Fetched on the first matching broadcast and kept for later ones.
     */
    private DownloadManager downloadManager;
    private Context context;

    public UpgradeReceiver() {
    }

    /** For use as a lifecycle observer, which registers on this context. */
    public UpgradeReceiver(Context context) {
        this.context = context;
    }

    /**
     * Registration follows the owner's lifecycle, so each ON_CREATE registration is matched by the
     * unregister in ON_DESTROY.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    void onCreate() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        context.registerReceiver(this, intentFilter);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy() {
        context.unregisterReceiver(this);
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() == null) {
            return;
        }
        if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            if (intent.getExtras() != null) {
                if (downloadManager == null) {
                    downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                }
                // A missing extra yields 0, which never matches, because a stored id of 0 is
                // rejected first.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                if (UpgradeActivity.downloadId != 0 && downloadId == UpgradeActivity.downloadId) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(UpgradeActivity.downloadId);
                    try {
                        // Filtering by a single id gives at most one row. Its status is read only
                        // when the status column exists.
                        Cursor c = downloadManager.query(query);
                        if (c.moveToFirst()) {
                            int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                            if (columnIndex >= 0) {
                                if (c.getInt(columnIndex) == DownloadManager.STATUS_SUCCESSFUL) {
                                    UpgradeActivity.start(context, null, true);
                                }
                            }
                        }
                        c.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            }
        }

    }

}
