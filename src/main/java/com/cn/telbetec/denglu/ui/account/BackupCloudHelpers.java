/*
 * Callbacks of the cloud backup screen, each writing straight into BackupCloudActivity's views.
 * The click listener picks the screen's backup, restore or delete method by view id, and each
 * ApiObserver handles one request's result. The info and backup results write the cloud's total
 * size into both the count and status views, delete writes "0" to both, and restore broadcasts the
 * sync summary. Observers given a loading message pass it on to ApiObserver.
 */
package com.cn.telbetec.denglu.ui.account;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.entity.CloudDataDetail;
import com.cn.telbetec.denglu.entity.SyncSummary;
import com.cn.telbetec.denglu.ui.main.IRefreshReceiver;
import com.cn.zenlenix.widget.DebouncedClickListener;

import app.util.ToastUtils;
import observer.ApiObserver;

/** The three buttons of the cloud backup screen: back up, restore, delete. */
class CloudClickListener extends DebouncedClickListener {
    private final BackupCloudActivity activity;

    CloudClickListener(BackupCloudActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSingleClick(View view) {
        // Ids other than the three buttons fall through and do nothing.
        final int id = view.getId();
        if (id == R.id.cloud_backup_1) {
            activity.backupToCloud();
        } else if (id == R.id.cloud_backup_2) {
            activity.restoreFromCloud();
        } else if (id == R.id.cloud_backup_3) {
            activity.deleteCloudBackup();
        }
    }
}

/** The cloud's backup summary: its item count, which is also the status ("0": no backup). */
class CloudInfoObserver extends ApiObserver<CloudDataDetail> {
    private final BackupCloudActivity activity;

    CloudInfoObserver(Context context, BackupCloudActivity activity) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onSuccess(@NonNull CloudDataDetail detail) {
        // Example: a total size of 12 shows 12 in both views; 0 shows 0, the no-backup status.
        final String count = String.valueOf(detail.getTotalSize());
        activity.backupCountView.setText(count);
        activity.statusView.setText(count);
    }

    @Override
    public void onFailure(String errorMessage) {
        // The base handling runs first, then the status shows the fixed failure text; the count
        // view keeps its previous value.
        super.onFailure(errorMessage);
        activity.statusView.setText(R.string.fa07h01);
    }
}

/** Uploading the local data: the screen shows the cloud's new count and the sync time. */
class CloudBackupObserver extends ApiObserver<CloudDataDetail> {
    private final BackupCloudActivity activity;

    CloudBackupObserver(Context context, BackupCloudActivity activity, @StringRes int loadingMessage) {
        super(context, loadingMessage);
        this.activity = activity;
    }

    @Override
    public void onSuccess(@NonNull CloudDataDetail detail) {
        final String count = String.valueOf(detail.getTotalSize());
        // lastSyncTime is shown as received, with no formatting.
        activity.backupTimeView.setText(detail.lastSyncTime);
        activity.backupCountView.setText(count);
        activity.statusView.setText(count);
        // The toast uses the same format resource as the local backup's toast, filled with the
        // cloud total.
        ToastUtils.showSuccess(activity.getString(R.string.older_backup_written, detail.getTotalSize()));
    }
}

/** Restoring from the cloud: the other screens reload, and the counts are shown. */
class CloudRestoreObserver extends ApiObserver<SyncSummary> {
    private final BackupCloudActivity activity;

    CloudRestoreObserver(Context context, BackupCloudActivity activity) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onSuccess(@NonNull SyncSummary summary) {
        // The summary reaches other screens through IRefreshReceiver with the application context;
        // this screen's own views are not updated.
        IRefreshReceiver.sendSyncSummary(summary, activity.getApplicationContext());
        // The three counts fill the message in order: added, updated, deleted.
        ToastUtils.showSuccess(activity.getString(R.string.restore_data_success_detail,
                summary.getTotalAddCount(), summary.getTotalUpdateCount(), summary.getTotalDeleteCount()));
    }
}

/** Deleting the cloud backup: the screen shows an empty cloud. */
class CloudDeleteObserver extends ApiObserver<Void> {
    private final BackupCloudActivity activity;

    CloudDeleteObserver(Context context, BackupCloudActivity activity, @StringRes int loadingMessage) {
        super(context, loadingMessage);
        this.activity = activity;
    }

    @Override
    public void onSuccessNoData() {
        // Both views get "0", the same text the info observer shows for an empty cloud.
        activity.backupCountView.setText("0");
        activity.statusView.setText("0");
        ToastUtils.showSuccess(R.string.clear_success);
    }
}
