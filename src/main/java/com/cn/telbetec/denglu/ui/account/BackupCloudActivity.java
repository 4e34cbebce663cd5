/*
 * Cloud backup screen. It shows the last sync time stored in AppKVs, a count field and a status
 * line, and the status is refreshed through CloudInfoObserver when the screen opens. Three buttons
 * share one DebouncedClickListener. backupToCloud, restoreFromCloud and deleteCloudBackup are
 * package-visible and each subscribes a dedicated observer to a UserAccountApi call, registering
 * its dispose with addDisposable. Restore and delete first check the status text through
 * isOperationBlocked; backup does not.
 */
package com.cn.telbetec.denglu.ui.account;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.bright.slidelib.StatusBarHelper;
import com.cn.zenlenix.config.AppKVs;
import com.cn.zenlenix.widget.DebouncedClickListener;
import com.cn.zenlenix.ui.BaseActivity;
import com.cn.zenlenix.ui.RecyclerViewHelper;
import com.cn.zenlenix.utils.SystemUiUtils;
import app.util.ToastUtils;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.data.net.UserAccountApi;
import com.cn.telbetec.denglu.entity.CloudDataDetail;
import com.cn.telbetec.denglu.entity.SyncSummary;
import com.cn.telbetec.denglu.ui.main.MainActivityVM;
import com.google.android.material.appbar.AppBarLayout;

import io.reactivex.rxjava3.core.Observable;

/**
 * 管理云端备份
 */
public class BackupCloudActivity extends BaseActivity {

    TextView backupTimeView, backupCountView, statusView;
    /**
     * One debounced listener instance is shared by all three buttons.
     */
    private DebouncedClickListener clickListener = new CloudClickListener(this);

    final void backupToCloud() {
        final Observable<CloudDataDetail> observable = UserAccountApi.getInstance().backupData();
        // The third argument is a raw resource id passed through to the observer.
        final CloudBackupObserver observer = new CloudBackupObserver(this, this, 2131689558);
        observable.subscribe(observer);
        addDisposable(io.reactivex.disposables.Disposables.fromAction(observer::dispose));
    }

    final void restoreFromCloud() {
        if (isOperationBlocked()) {
            return;
        }
        // Restore starts by fetching a SyncSummary, not the data itself; CloudRestoreObserver
        // handles what follows.
        final Observable<SyncSummary> observable = UserAccountApi.getInstance().getSyncSummary();
        final CloudRestoreObserver observer = new CloudRestoreObserver(this, this);
        observable.subscribe(observer);
        addDisposable(io.reactivex.disposables.Disposables.fromAction(observer::dispose));
    }

    private void refreshCloudInfo() {
        final String lastBackupTime = AppKVs.getInstance().getString(getString(R.string.key_last_sync_time));
        backupTimeView.setText(lastBackupTime);
        // Shows MainActivityVM.currentTab as text.
        backupCountView.setText(String.valueOf(MainActivityVM.currentTab));
        // Placeholder status shown until CloudInfoObserver answers. It matches neither blocking
        // value in isOperationBlocked, so restore and delete are allowed while the request is
        // pending.
        statusView.setText(R.string.fa07h07);
        final Observable<CloudDataDetail> observable = UserAccountApi.getInstance().getCloudDataDetail();
        final CloudInfoObserver observer = new CloudInfoObserver(this, this);
        observable.subscribe(observer);
        addDisposable(io.reactivex.disposables.Disposables.fromAction(observer::dispose));
    }

    /**
     * Blocking depends only on the status text. "0" gives warning fa07h14, the text of fa07h01
     * gives warning fa07h15, and any other text lets the operation go ahead.
     */
    private boolean isOperationBlocked() {
        final String status = statusView.getText().toString();
        if (status.equals("0")) {
            ToastUtils.showWarning(R.string.fa07h14);
            return true;
        } else if (status.equals(getString(R.string.fa07h01))) {
            ToastUtils.showWarning(R.string.fa07h15);
            return true;
        }
        return false;
    }

    final void deleteCloudBackup() {
        if (isOperationBlocked()) {
            return;
        }
        // The delete action subscribes to UserAccountApi.syncAccounts and leaves the result to
        // CloudDeleteObserver.
        final Observable<Void> observable = UserAccountApi.getInstance().syncAccounts();
        final CloudDeleteObserver observer = new CloudDeleteObserver(this, this, 2131689796);
        observable.subscribe(observer);
        addDisposable(io.reactivex.disposables.Disposables.fromAction(observer::dispose));
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        StatusBarHelper.setup(this);
        final Toolbar toolbar = findView(R.id.toolbar);
        final AppBarLayout appBarLayout = findView(R.id.appBarLayout);
        final ViewGroup container = findView(R.id.container);
        // Adds a status bar placeholder under the app bar's CoordinatorLayout params, so the
        // layout's appBarLayout must be a direct child of a CoordinatorLayout.
        SystemUiUtils.addStatusBarPlaceholder(this, container, (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams(), 0);
        RecyclerViewHelper.setup(findView(R.id.scrollView));
        setupToolbar(toolbar);
        backupTimeView = findView(R.id.cloud_backup_time);
        backupCountView = findView(R.id.cloud_backup_count);
        statusView = findView(R.id.cloud_status);
        findView(R.id.cloud_backup_1).setOnClickListener(clickListener);
        findView(R.id.cloud_backup_2).setOnClickListener(clickListener);
        findView(R.id.cloud_backup_3).setOnClickListener(clickListener);
        // Runs last, after the three text views are found, because it writes to them.
        refreshCloudInfo();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_backup_cloud;
    }

    @Override
    public int getStatusBarColor() {
        return 2;
    }
}
