package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.entity.UMessage;

import java.util.UUID;

/**
 * Stand-in for the Umeng push agent (no push service can be reached here). Registration gives a
 * device token made once per install and kept; a host (a test or the start runner) can hand a
 * custom message to the app's handler with deliver(), as the push service would.
 */
public class PushAgent {
    private static PushAgent instance;
    private final SharedPreferences prefs;
    private UmengMessageHandler messageHandler;

    private PushAgent(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public void register(IUmengRegisterCallback callback) {
        // Answers at once on the caller's thread; the real agent answers later, after reaching the
        // push service.
        if (!UMConfigure.isInit()) {
            callback.onFailure("-1", "UMConfigure.init was not called");
            return;
        }
        String token = prefs.getString("device_token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_token", token).apply();
        }
        callback.onSuccess(token);
    }

    /** The token from register(), or "" before it. */
    public String getRegistrationId() {
        return prefs.getString("device_token", "");
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public void deliver(Context context, String custom) {
        if (messageHandler != null) {
            messageHandler.dealWithCustomMessage(context, new UMessage(custom));
        }
    }
}
