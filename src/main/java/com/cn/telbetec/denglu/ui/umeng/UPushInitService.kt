/*
 * Runs push setup on the main thread whenever a start intent asks for it. Each start command goes
 * from onStartCommand through onStart into a Handler message that carries the intent and its start
 * id. ServiceHandler later passes the intent to handleIntent and then calls stopSelf with that id.
 * handleIntent ignores an intent with no action and starts push setup for the init action.
 */
package com.cn.telbetec.denglu.ui.umeng

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import com.cn.telbetec.denglu.ui.push.UPushManager

class UPushInitService : Service() {

    @Volatile
    private lateinit var serviceHandler: ServiceHandler
    private var redeliver = false

    inner class ServiceHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            handleIntent(msg.obj as Intent)
            // stopSelf(startId) stops the service only when no newer start id has arrived, so
            // start requests still queued keep it running.
            stopSelf(msg.arg1)
        }
    }

    override fun onCreate() {
        super.onCreate()
        serviceHandler = ServiceHandler(Looper.getMainLooper())
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    @Deprecated("Deprecated in Java")
    override fun onStart(intent: Intent?, startId: Int) {
        super.onStart(intent, startId)
        serviceHandler.obtainMessage().apply {
            arg1 = startId
            obj = intent
            serviceHandler.sendMessage(this)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        onStart(intent, startId)
        return if (redeliver) Service.START_REDELIVER_INTENT else Service.START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    fun handleIntent(intent: Intent) {
        when (intent.action) {
            // an intent without action is ignored
            null -> {
            }

            "denglu1.action.channel.init_push" -> {
                UPushManager.initPush(application)
            }

            else -> {
                throw IllegalArgumentException("unknown job: denglu1.action.channel.init_push")
            }
        }
    }

}
