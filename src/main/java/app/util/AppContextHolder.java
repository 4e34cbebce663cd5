/*
 * Keeps a static application context, set by init() and replaced by setContext(), and offers small
 * helpers around it: process name, version code, package signature, and intents for the store,
 * browser and home screen. getContext() is null until init() runs, so getVersionCode and callers
 * without a context of their own need init first. The other helpers take a context or activity
 * instead. When no app can handle an intent, ToastUtils shows a message instead of an exception
 * being thrown.
 */
package app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import java.security.MessageDigest;

/**
 * Holds the application context from AppDengLu1.onCreate on, for code that has no context of its
 * own.
 */
public class AppContextHolder {
    private static Context context;

    public static void init(Context appContext) {
        // Storing the application context instead of an activity keeps no activity alive through
        // this static field.
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /** Replaces the held context, e.g. by one localized to the language the user chose. */
    public static void setContext(Context newContext) {
        // Unlike init, this stores the context as given, without taking its application context.
        context = newContext;
    }

    /** The name of the process this code runs in, or null when the system does not list it. */
    public static String getProcessName(Context ctx) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            // Each listed process is checked against this process's pid; the first match gives the
            // name.
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    /** This app's version code, or 0 when the package manager does not know it. */
    @SuppressWarnings("deprecation")
    public static long getVersionCode() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // From API 28 the long code is read, which also holds the major version in its upper
            // 32 bits; older systems give the int code.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * The signing certificate of an installed package as upper-case hex of its SHA-256, the form
     * the linked-app records keep; null when the package is not installed.
     */
    @SuppressWarnings("deprecation")
    public static String getAppSignature(Context ctx, String packageName) {
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return null;
            }
            // Only the first signature is hashed. SHA-256 gives 32 bytes, which %02X turns into 64
            // upper-case hex characters.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(info.signatures[0].toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** Opens the package's page in the installed app store; says so when there is none. */
    public static void openAppMarket(Activity activity, String packageName) {
        try {
            // With no app handling market: links, startActivity throws ActivityNotFoundException,
            // which becomes a toast.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(com.cn.zenlenix.R.string.base_tip_no_app_market);
        }
    }

    /** Opens the address in a browser; says so when there is none. */
    public static void openBrowser(Context ctx, String url) {
        try {
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(com.cn.zenlenix.R.string.base_tip_no_app_to_open);
        }
    }

    /** Huawei and Honor builds, whose device model the discovery page names differently. */
    public static boolean isSpecialDevice() {
        return "HUAWEI".equalsIgnoreCase(android.os.Build.MANUFACTURER) || "HONOR".equalsIgnoreCase(android.os.Build.MANUFACTURER);
    }

    /** On a store build the update check only says that updates come from the store. */
    public static void showUpgradeTip() {
        ToastUtils.show(com.cn.zenlenix.R.string.base_tip_update_from_store);
    }

    /** Sends the app to the background, as the home button does, instead of closing it. */
    public static void backToHome(Activity activity) {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The home screen comes to the front while this task stays alive in the background.
        activity.startActivity(home);
    }
}
