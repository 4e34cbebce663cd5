/*
 * Downloads an upgrade package in the background and opens the upgrade screen when the download
 * succeeds. A caller starts it through startDownload, which packs the URL and file name into the
 * start intent. onStartCommand reads them back, subscribes to UpgradeApi's download and receives
 * the result on the main thread. The subscription is kept in a field so onDestroy can dispose of
 * it if the service stops before the download completes.
 */
package com.cn.telbetec.denglu.ui.global

import android.app.Activity
import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import app.api.UpgradeApi
import rx.ErrorConsumer3
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import app.util.LogUtils

class DownloadService : Service() {

    /**
     * Holds the download from the most recent start command, which onDestroy disposes of if it is
     * still active.
     */
    private var downloadSubscription: Disposable? = null
    private lateinit var downloadThread: Thread
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        downloadThread = Thread.currentThread()
        LogUtils.logErrorWithTag(TAG, "onCreate")
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils.logErrorWithTag(TAG, "onDestroy")
        if (downloadSubscription != null && !downloadSubscription!!.isDisposed) {
            downloadSubscription!!.dispose()
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        LogUtils.logErrorWithTag(TAG, "onStartCommand")
        // A null intent carries no request, so nothing is downloaded and only the default start
        // mode from Service is returned.
        if (intent != null) {
            val downloadUrl = intent.getStringExtra("downloadUrl")
            val fileName = intent.getStringExtra("fileName")
            // Both extras are required, and a missing or empty value ends the call with an
            // exception before any download starts.
            if (downloadUrl == null || downloadUrl.isEmpty() || fileName == null || fileName.isEmpty()) {
                throw IllegalArgumentException("downloadUrl and fileName can not be NULL!")
            }
            downloadSubscription = UpgradeApi.getInstance().downloadApk(downloadUrl, fileName)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ result ->
                        // open the upgrade screen once the download has succeeded
                        if (result) {
                            UpgradeActivity.start(this, null, true)
                            // The service stops itself only on success; a false result leaves it
                            // running, and errors go to ErrorConsumer3 instead.
                            stopSelf()
                        }
                    }, ErrorConsumer3())
        }
        return super.onStartCommand(intent, flags, startId)
    }

    companion object {
        private const val TAG = "DownloadService"

        @JvmStatic
        fun startDownload(activity: Activity, downloadUrl: String, fileName: String) {
            val intent = Intent(activity, DownloadService::class.java)
            intent.putExtra("downloadUrl", downloadUrl)
            intent.putExtra("fileName", fileName)
            activity.startService(intent)
        }
    }
}
