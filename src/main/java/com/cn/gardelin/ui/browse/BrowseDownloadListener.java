/*
 * Reacts to WebView download requests by asking the user to confirm in a bottom dialog, then
 * handing the file to the system DownloadManager. The file name is the last path segment of the
 * URL with any query removed. Each dialog is tagged with the MD5 hex of its URL, so a repeat
 * request for the same URL while that dialog is still attached shows no second dialog. Confirming
 * enqueues a request that saves into the root of external storage and keeps a notification up
 * until the download completes.
 */
package com.cn.gardelin.ui.browse;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.DownloadListener;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.cn.zenlenix.dialog.MaterialBottomDialog;
import com.cn.gardelin.R;

import app.util.LogUtils;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Description : 浏览器下载文件监听
 *
 */
public class BrowseDownloadListener implements DownloadListener {
    /**
     * Set by onDownloadStart and shown in the dialog text; each dialog keeps its own copy for its
     * confirm button.
     */
    private String fileName;
    /**
     * Supplies the fragment manager for the dialog, the string resources and the DownloadManager
     * service.
     */
    private AppCompatActivity activity;
    BrowseDownloadListener(AppCompatActivity activity) {
        this.activity = activity;
    }
    /**
     * Returns without doing anything if the DownloadManager service is unavailable.
     */
    private void enqueueDownload(String url, String fileName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationUri(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName)));
        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadManager == null) return;
        downloadManager.enqueue(request);
    }
    private void startDownloadFromDialog(String url, String name, MaterialBottomDialog dialog) {
        enqueueDownload(url, name);
    }
    /**
     * Returns the 32-character lowercase hex MD5 of text, encoded with the platform's default
     * charset. Null or empty text gives "". Each byte is padded to two digits, so 0x0a becomes
     * "0a", not "a".
     */
    public static String md5(String text) {
        if (TextUtils.isEmpty(text)) return "";
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(text.getBytes());
            StringBuilder sBuilder = new StringBuilder();
            for (byte aByte : bytes) {
                String temp = Integer.toHexString(0xff & aByte);
                if (temp.length() == 1) temp = "0" + temp;
                sBuilder.append(temp);
            }
            return sBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        LogUtils.logWithTag("BrowseDownLoader","onDownloadStart");
        String[] segments = url.split("/");
        fileName = segments[segments.length - 1];
        if (fileName.contains("?")) {
            fileName = fileName.split("\\?")[0];
        }
        // A final local copy for the lambda, because the fileName field is overwritten by each
        // later call.
        final String name = fileName;
        String md5 = md5(url);
        FragmentManager manager = activity.getSupportFragmentManager();
        // The lookup uses the same tag that show() assigns below, so the check matches only a
        // dialog for this exact URL.
        Fragment fragment = manager.findFragmentByTag(md5);
        if (fragment instanceof MaterialBottomDialog) {//already add
            LogUtils.logWithTag("BrowseDownLoader","onDownloadStart->Jump");
        } else {
            LogUtils.logWithTag("BrowseDownLoader","onDownloadStart->showDialog");
            // The content string fills its placeholder with the file name.
            new MaterialBottomDialog().setTitleRes(R.string.browse_title_download).setContent(String.format(activity.getString(R.string.browse_tip_download), fileName)).setConfirmListener(dialog -> startDownloadFromDialog(url, name, dialog)).show(manager, md5);
        }
    }
}
