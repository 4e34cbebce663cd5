package app.util;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Holds the application context from AppDengLu1.onCreate on, for code that has no context of its
 * own.
 */
public class AppContextHolder {
    private static Context context;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /** Replaces the held context, e.g. by one localized to the language the user chose. */
    public static void setContext(Context newContext) {
        context = newContext;
    }

    /** The name of the process this code runs in, or null when the system does not list it. */
    public static String getProcessName(Context ctx) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }
}
