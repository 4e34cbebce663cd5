/*
 * Once added as an observer of the activity's lifecycle, it turns foreground dispatch on at each
 * resume and off at each pause. The callbacks can be set or cleared at any time and are read at
 * the next resume.
 */
package com.cn.telbetec.denglu.ui.thing

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.nfc.NfcAdapter
import android.os.Build
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Sends every NFC tag seen while the activity is in front to that activity's onNewIntent (NFC
 * foreground dispatch), following the activity's lifecycle as an observer. On each resume it
 * reports a device without NFC, or NFC switched off, to the status callback; the state listener
 * hears that scanning started, or that it can't (no NFC, or NFC off).
 */
class NfcForegroundBinder(private val activity: Activity) : DefaultLifecycleObserver {
    /**
     * Null when the device has no NFC; it is read once, at construction.
     */
    private val nfcAdapter: NfcAdapter? = NfcAdapter.getDefaultAdapter(activity)
    private var statusCallback: NfcStatusCallback? = null
    private var stateListener: NfcStateListener? = null

    /** True when the device has NFC hardware. */
    val isNfcReady: Boolean
        get() = nfcAdapter != null

    fun setStatusCallback(callback: NfcStatusCallback?) {
        statusCallback = callback
    }

    fun setStateListener(listener: NfcStateListener?) {
        stateListener = listener
    }

    override fun onResume(owner: LifecycleOwner) {
        val adapter = nfcAdapter
        if (adapter == null) {
            statusCallback?.onNfcUnavailable()
            stateListener?.onScanFailed()
            return
        }
        if (!adapter.isEnabled) {
            statusCallback?.onNfcDisabled()
            stateListener?.onScanFailed()
            return
        }
        // Targets this same activity with SINGLE_TOP, so a tag reaches onNewIntent of the running
        // instance instead of starting a new one.
        val intent = Intent(activity, activity.javaClass).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        // From Android 12 a PendingIntent must state its mutability. This one is mutable so that
        // the system can add the tag data to the intent.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0
        val pendingIntent = PendingIntent.getActivity(activity, 0, intent, flags)
        // Null filters and tech lists mean every tag is taken.
        adapter.enableForegroundDispatch(activity, pendingIntent, null, null)
        stateListener?.onScanStarted()
    }

    override fun onPause(owner: LifecycleOwner) {
        val adapter = nfcAdapter ?: return
        // Skipped when NFC is off, since onResume enables dispatch only while NFC is on.
        if (adapter.isEnabled) {
            adapter.disableForegroundDispatch(activity)
        }
    }

    interface NfcStatusCallback {
        /** The device has no NFC. */
        fun onNfcUnavailable()

        /** NFC is present but switched off. */
        fun onNfcDisabled()
    }

    interface NfcStateListener {
        /** Tags are being listened for. */
        fun onScanStarted()

        /** No tag can be read: no NFC, or NFC off. */
        fun onScanFailed()
    }
}
