/*
 * Connects the app to Umeng push and turns incoming custom push messages into local notifications,
 * stored pending pushes or in-app broadcasts. preInit and initPush set up the SDK, and
 * initUmengAsync runs initPush through UPushInitService. initPush registers a message handler that
 * posts each custom message to the main thread for handleMessage. handleMessage parses the
 * message, checks that it belongs to the logged-in user and then acts according to the app's
 * state. All state is static: the uid cache, the platform code chosen by device maker, and a
 * notification id counter shared by sendNotification and cancelNotification.
 */
package com.cn.telbetec.denglu.ui.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.cn.zenlenix.config.AppKVs;
import com.cn.zenlenix.utils.RomUtils;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.app.AppDengLu1;
import com.cn.telbetec.denglu.entity.UPushContent;
import com.cn.telbetec.denglu.ui.guide.SplashActivity;
import com.cn.telbetec.denglu.ui.scan.LoginConfirmActivity;
import com.cn.telbetec.denglu.ui.umeng.PushReceiver;
import com.cn.telbetec.denglu.ui.umeng.UPushInitService;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import app.database2.DataCenter;
import app.util.LogUtils;
import app.util.ToastUtils;

public class UPushManager {
    private static final String ID = "denglu1.push.id";
    /**
     * Holds the id of the most recently posted notification. sendNotification pre-increments it,
     * so the first notification gets 1001 and each later push gets a new id instead of replacing
     * the previous one.
     */
    public static int notificationId = 1000;

    /**
     * Defaults to the Umeng code and is overwritten in initPush on Xiaomi or Huawei devices;
     * callers read it through getPlatformCode.
     */
    private static int platformCode = PlatformCode.CODE_UPUSH;
    /**
     * Row id that cachedUid was read for; -1 means nothing has been cached yet.
     */
    private static int cachedUserId = -1;
    private static String cachedUid = null;

    /**
     * Cancels only the notification with the current counter value, which is the latest one
     * sendNotification posted; earlier notifications stay. Before any notification is sent it
     * targets 1000, which no notification ever uses.
     */
    public static void cancelNotification(@NonNull Context context) {
        final NotificationManager notifyManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notifyManager != null) {
            notifyManager.cancel(notificationId);
        }
    }

    /**
     * Returns the logged-in user's uid and re-reads it from DataCenter only when the stored row id
     * differs from the cached one. For example, after a switch from row 3 to row 5 the next call
     * reloads the uid, while repeated calls for row 5 reuse it. A row id of -1 returns null
     * without touching the cache.
     */
    private static String getCachedUid() {
        final int _id = AppKVs.getMultiKVs().getUserRowId();
        LogUtils.logWithTag("UPushManager", "_id->" + _id);
        if (_id == -1) {
            // 用户处于未登录状态
            return null;
        }
        if (cachedUserId != _id) {
            cachedUserId = _id;
            cachedUid = DataCenter.getUser().uid;
            LogUtils.logWithTag("UPushManager", "uid->" + cachedUid);
        }
        return cachedUid;
    }

    public static int getPlatformCode() {
        return platformCode;
    }

    public static void preInit(Context context) {
        UMConfigure.preInit(context, "YOUR_UMENG_APP_KEY", AppDengLu1.getChannel(context));
    }

    /** Runs initPush in UPushInitService, off the caller's path. */
    public static void initUmengAsync(Context context) {
        context.startService(new Intent(context, UPushInitService.class).setAction("denglu1.action.channel.init_push"));
    }

    public static void initPush(Application application) {
        // 注册U-Push
        UMConfigure.init(application.getApplicationContext(), "YOUR_UMENG_APP_KEY",
                AppDengLu1.getChannel(application.getApplicationContext()), UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_MESSAGE_SECRET");
        // 推送服务
        final PushAgent pushAgent = PushAgent.getInstance(application);
        // 注册推送服务
        pushAgent.register(new IUmengRegisterCallback() {
            // The device token is only logged and is not stored here.
            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回deviceToken deviceToken是推送消息的唯一标志
                LogUtils.logWithTag("UPushManager", "deviceToken->" + deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                LogUtils.logWithTag("UPushManager", "registerOnFailure->" + s);
            }
        });
        // 设置消息的平台代号
        if (RomUtils.isManufacturer("xiaomi")) {
            platformCode = PlatformCode.CODE_XIAOMI;
        } else if (RomUtils.isManufacturer("huawei")) {
            platformCode = PlatformCode.CODE_HUAWEI;
        }
        // Only custom messages are routed to handleMessage; every other message kind keeps the
        // inherited UmengMessageHandler behaviour.
        pushAgent.setMessageHandler(new UmengMessageHandler() {
            // Posts to the main looper so that handleMessage, including its error toast on bad
            // JSON, runs on the main thread; passing true allows it to show a notification.
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                // 自定义消息的回调方法
                new Handler(context.getMainLooper()).post(() -> handleMessage(context, msg.custom, true));
            }
        });
    }

    /**
     * 将msg通过Gson解析成UPushContent，并判断当前应用状态，将数据保存在{@link AppKVs#getInstance()}，
     * 或通过{@link #sendNotification(Context, boolean, String, String)}发送通知
     *
     * @param context            上下文
     * @param msg                推送消息
     * @param shouldSendLocation 是否允许程序弹通知的标识，若为false直接将消息写入SP
     */
    static void handleMessage(final Context context, final String msg, final boolean shouldSendLocation) {
        LogUtils.logWithTag("UPushManager", "onReceiveMessage");
        LogUtils.logWithTag("UPushManager", "msg->" + msg);
        try {
            final GsonBuilder gson = new GsonBuilder();
            // With this setting Gson fills only the UPushContent fields marked @Expose, and any
            // other JSON field is ignored.
            gson.excludeFieldsWithoutExposeAnnotation();
            final UPushContent content = gson.create().fromJson(msg, UPushContent.class);
            final String uid = getCachedUid();
            // The message is dropped when no user is logged in or when its user id differs from
            // the current uid, so a push meant for another account shows nothing.
            if (uid == null || !uid.equals(content.getUserId())) {
                LogUtils.logWithTag("UPushManager", uid == null ? "uid=null" : "uid不同被屏蔽");
            } else if (!shouldSendLocation) {
                // When notifications are not allowed, the raw JSON is only saved as the pending
                // push.
                AppKVs.getInstance().setPendingPush(msg);
            } else if (AppKVs.getInstance().isAppInBackground()) {
                sendNotification(context, true, content.getTitle(), content.getContent());
                AppKVs.getInstance().setPendingPush(msg);
                LogUtils.logWithTag("UPushManager", "写入SP");
            } else {
                LogUtils.logWithTag("UPushManager", "发送广播");
                sendNotification(context, false, content.getTitle(), content.getContent());
                PushReceiver.sendPushBroadcast(context, content);
            }
        } catch (JsonSyntaxException e) {
            // Malformed JSON only produces an error toast; no notification is shown and nothing is
            // stored.
            ToastUtils.showError(R.string.tip_push_response_invalid);
            e.printStackTrace();
        }
    }

    /**
     * 弹出通知
     *
     * @param usePush <code>true</code> 则启动{@link SplashActivity}，
     *                否则直接启动{@link LoginConfirmActivity}
     */
    private static void sendNotification(Context context, boolean usePush, String title, String text) {
        LogUtils.logWithTag("UPushManager", "自己发的通知");
        final NotificationManager notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notifyManager == null) {
            LogUtils.logWithTag("UPushManager", "sendNotification->notifyManager is null");
            return;
        }
        // On Android O and later a notification needs its channel, so the channel is created on
        // every call; creating it again with the same id keeps the existing channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationChannel channel = new NotificationChannel(ID, "denglu1_push", NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(true);
            channel.setLightColor(Color.BLUE);
            notifyManager.createNotificationChannel(channel);
        }
        final PendingIntent contentIntent;
        // When usePush is true, SplashActivity starts in a cleared task with the "dc" extra, and
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0 so the
        // newest intent is used.
        if (usePush) {
            final Intent intent = new Intent(context, SplashActivity.class);
            intent.putExtra("dc", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            final Intent intent = new Intent(context, LoginConfirmActivity.class);
            contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        }
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, ID);
        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        builder.setSmallIcon(R.drawable.ic_notify_logo);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
        builder.setAutoCancel(true);
        builder.setDefaults(-1);
        final Notification notification = builder.build();
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notifyManager.notify(++notificationId, notification);
    }

    /**
     * SOURCE retention drops the annotation from compiled code, so it serves only to hold the int
     * constants used for platformCode.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface PlatformCode {
        int CODE_UPUSH = 105;
        int CODE_MEIZU = 103;
        int CODE_XIAOMI = 101;
        int CODE_HUAWEI = 107;
    }
}
