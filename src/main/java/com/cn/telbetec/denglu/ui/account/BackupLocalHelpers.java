/*
 * Small callbacks for BackupLocalActivity that reach into its fab, viewModel and refreshList.
 * Scroll direction moves the backup button, typing clears a field error, and two observers report
 * a finished restore or backup with a toast. Only a written backup refreshes the file list.
 */
package com.cn.telbetec.denglu.ui.account;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.widget.SimpleTextWatcher;
import com.google.android.material.textfield.TextInputLayout;

import app.util.ToastUtils;
import observer.ApiObserver;

/** Hides the backup button while the file list scrolls down, shows it again on the way up. */
class BackupListScrollListener extends RecyclerView.OnScrollListener {
    private final BackupLocalActivity activity;

    BackupListScrollListener(BackupLocalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        // fab is used without a null check, so the activity must set it before the list can
        // scroll.
        if (dy > 0) {
            activity.fab.hide();
        } else if (dy < 0) {
            activity.fab.show();
        }
    }
}

/** Clears the folder name's error once the user types a name. */
class AccountFieldWatcher extends SimpleTextWatcher {
    private final TextInputLayout layout;

    AccountFieldWatcher(BackupLocalActivity activity, TextInputLayout layout) {
        this.layout = layout;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Text that is only whitespace counts as empty, so the error stays; this watcher only
        // clears the error and never turns it back on.
        if (!TextUtils.isEmpty(s.toString().trim())) {
            layout.setErrorEnabled(false);
        }
    }
}

/** Restoring a local backup file: tells how many accounts came in. */
class LocalRestoreObserver extends ApiObserver<Integer> {
    private final BackupLocalActivity activity;

    LocalRestoreObserver(Context context, BackupLocalActivity activity, @StringRes int loadingMessage) {
        super(context, loadingMessage);
        this.activity = activity;
    }

    @Override
    public void onSuccess(@NonNull Integer count) {
        // count is the number of accounts restored and fills the format string.
        ToastUtils.showSuccess(activity.getString(R.string.older_restored_count, count));
    }
}

/** Writing a local backup file: the list shows the new file. */
class LocalBackupObserver extends ApiObserver<Boolean> {
    private final BackupLocalActivity activity;

    LocalBackupObserver(Context context, BackupLocalActivity activity, @StringRes int loadingMessage) {
        super(context, loadingMessage);
        this.activity = activity;
    }

    @Override
    public void onSuccess(@NonNull Boolean written) {
        // A false result shows nothing and leaves the list as it is.
        if (written) {
            // The count shown comes from the view model, not from the result, which is only a
            // flag.
            ToastUtils.showSuccess(activity.getString(R.string.older_backup_written, activity.viewModel.getAccountCount()));
            activity.refreshList();
        }
    }
}
