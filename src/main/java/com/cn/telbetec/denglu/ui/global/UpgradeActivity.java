/*
 * Shows an upgrade prompt built from an UpgradeEntity that comes either as an intent extra or,
 * when none is passed, from JSON cached earlier in AppKVs. A received extra is written back to
 * that cache, so a later launch without it (as from UpgradeReceiver) still finds the details. The
 * isApkReady extra decides whether the main button installs through UpgradeHelper or hands the URL
 * and hash to DownloadService. The static downloadId is shared with UpgradeReceiver, which matches
 * finished downloads against it. Each button and dialog action ends by finishing the activity, and
 * a storage-permission result leads into a DownloadManager path that falls back to a browser
 * dialog when the system download provider is disabled.
 */
package com.cn.telbetec.denglu.ui.global;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cn.zenlenix.app.BaseActivity2;
import com.cn.zenlenix.config.AppKVs;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.entity.UpgradeEntity;
import com.google.gson.Gson;

import dialog.DialogUtils;

import app.util.LogUtils;
import app.util.TextFormat;
import app.util.ToastUtils;

import java.io.File;

import app.backup.UpgradeHelper;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

public class UpgradeActivity extends BaseActivity2 {
    /**
     * Id returned by DownloadManager.enqueue in startDownload, where 0 means nothing was enqueued.
     * It is static so UpgradeReceiver can compare it without an activity instance. It lives only
     * in memory, so a new process starts with 0 and the receiver then ignores every completion.
     */
    public static long downloadId;
    private UpgradeEntity updateEntity;
    /**
     * Fetched lazily in startDownload and reused on later calls.
     */
    private DownloadManager downloadManager;


    @Override
    public int getLayoutId() {
        return R.layout.activity_update;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        updateEntity = getIntent().getParcelableExtra("updateEntity");
        final Gson gson = new Gson();
        // The extra is preferred; without it the last cached JSON is used. When the extra is
        // present it overwrites the cache, so the cache holds the most recently shown entity.
        if (updateEntity == null) {
            updateEntity = gson.fromJson(AppKVs.getInstance().getUpgradeInfo(), UpgradeEntity.class);
        } else {
            final String value = gson.toJson(updateEntity, UpgradeEntity.class);
            AppKVs.getInstance().setUpgradeInfo(value);
        }
        // Both sources can be empty (no extra and nothing cached), and then there is nothing to
        // show, so the activity closes at once.
        if (updateEntity == null) {
            finish();
            return;
        }
        // Defaults to false, so a caller that omits the flag gets the download variant.
        final boolean isApkReady = getIntent().getBooleanExtra("isApkReady", false);
        final TextView tvContent = findView(R.id.tv_content);
        tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        final TextView tvTitle = findView(R.id.tv_title);
        final Button btnIgnore = findView(R.id.btn_ignore);
        // 是否显示忽略按钮
        if (updateEntity.isIgnorable()) {
            btnIgnore.setVisibility(View.VISIBLE);
        } else {
            btnIgnore.setVisibility(View.GONE);
        }
        // The size is formatted as megabytes by TextFormat and fills the first placeholder of
        // update_content_fmt; the update notes fill the second.
        String sizeText = TextFormat.formatSizeMb(updateEntity.size);
        LogUtils.logWithTag("UpgradeActivity", "size->" + sizeText);
        tvContent.setText(String.format(getString(R.string.update_content_fmt), sizeText, updateEntity.getUpdateContent()));
        final Button btnOk = findView(R.id.btn_ok);
        // The install variant is used once the APK is already on disk, for example when
        // UpgradeReceiver reopens this screen with isReady set to true.
        if (isApkReady) {
            tvTitle.setText(String.format(getString(R.string.update_install_title), updateEntity.getVersionName()));
            btnOk.setText(R.string.update_btn_install);
            btnOk.setOnClickListener(this::onInstallClick);
        } else {
            tvTitle.setText(String.format(getString(R.string.update_title), updateEntity.getVersionName()));
            btnOk.setText(R.string.update_btn_download);
            btnOk.setOnClickListener(this::onDownloadClick);
        }
        findView(R.id.btn_later).setOnClickListener(this::onLaterClick);
        btnIgnore.setOnClickListener(this::onIgnoreClick);
        ToastUtils.cancel();
    }

    private void onInstallClick(View v) {
        UpgradeHelper.installApk(getApplicationContext());
        finish();
    }

    private void onDownloadClick(View v) {
        // The download runs in DownloadService with the entity's url and hash. The activity closes
        // right away, and only the toast says the download continues in the background.
        DownloadService.startDownload(UpgradeActivity.this, updateEntity.url, updateEntity.hash);
        ToastUtils.show(R.string.upgrade_download_background);
        finish();
    }

    private void onLaterClick(View v) {
        finish();
    }

    private void onIgnoreClick(View v) {
        // Records this entity's hash under the ignored-version key before closing.
        AppKVs.getInstance().setIgnoredVersion(updateEntity.getHash());
        finish();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity, such as a
     * broadcast receiver. A null entity leaves out the extra, so initView falls back to the cached
     * JSON.
     */
    public static void start(@NonNull Context context, @Nullable UpgradeEntity updateEntity, boolean isReady) {
        final Intent intent = new Intent(context, UpgradeActivity.class);
        intent.putExtra("isApkReady", isReady);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (updateEntity != null) {
            intent.putExtra("updateEntity", updateEntity);
        }
        context.startActivity(intent);
    }

    @Override
    protected void configureWindow() {
        addUiFlags(UiConfig.SLIDE_BACK, UiConfig.SUPPORT_EYE_CARE);
    }

    private void startDownload() {
        // Any state other than DEFAULT or ENABLED (for example, disabled by the user) means the
        // system download provider cannot take the request, so the dialog offering to open the URL
        // is shown instead.
        int state = getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
        if (state != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT && state != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            showUpdateDialog();
        } else {
            if (downloadManager == null) {
                downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            }
            if (!TextUtils.isEmpty(updateEntity.getUrl())) {
                final Uri uri = Uri.parse(updateEntity.getUrl());
                final DownloadManager.Request request = new DownloadManager.Request(uri);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                // Saved as <hash>.apk in the app's external cache directory, so the file name
                // follows the entity's hash.
                request.setDestinationUri(Uri.fromFile(new File(getApplication().getExternalCacheDir(), updateEntity.getHash() + ".apk")));
                request.setTitle(getString(R.string.app_name));
                request.setMimeType("application/vnd.android.package-archive");
                // The id is assigned to the static field inside the condition, so it is stored
                // before the test. The toast appears only for a non-zero id, and the activity
                // closes either way.
                if (downloadManager != null && (downloadId = downloadManager.enqueue(request)) != 0) {
                    ToastUtils.show(R.string.upgrade_downloading);
                }
                finish();
            } else {
                ToastUtils.show("测试，点击事件正常！");
                finish();
            }
        }
    }


    /**
     * Request code checked in onActivityResult. A result with this code retries the download only
     * if the storage permission group is now granted.
     */
    private static final int REQUEST_DEFAULT_PERMISSION = 555;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_DEFAULT_PERMISSION) {
            if (AndPermission.hasPermissions(this, Permission.Group.STORAGE)) {
                startDownload();
            } else {
                ToastUtils.showError(R.string.storage_permission);
            }
        }
    }

    private void showUpdateDialog() {
        // Hides the activity's own layout (first child of the content frame), so only the dialog
        // is visible. The dialog is not cancelable, so one of its two buttons must be pressed, and
        // both finish the activity.
        final ViewGroup viewGroup = findViewById(android.R.id.content);
        final View top = viewGroup.getChildAt(0);
        top.setVisibility(View.GONE);
        DialogUtils.builder(UpgradeActivity.this)
                .setTitle(R.string.file_no_save_error)
                .setNegativeButton(android.R.string.cancel, this::onCancelUpdate)
                .setCancelable(false)
                .setMessage(R.string.enable_download)
                .setPositiveButton(R.string.enable, this::onConfirmUpdate)
                .show();
    }

    private void onCancelUpdate(DialogInterface di, int which) {
        finish();
    }

    private void onConfirmUpdate(DialogInterface di, int which) {
        // Hands the download URL to whatever app handles ACTION_VIEW for it.
        Uri uri = Uri.parse(updateEntity.getUrl());
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
        finish();
    }
}
