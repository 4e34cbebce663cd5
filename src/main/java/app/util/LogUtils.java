/*
 * Static logging helpers send category messages (aidl, lifecycle, autofill, debug) to logWithTag,
 * error messages to logErrorWithTag and info messages to logInfoWithTag, each with a fixed tag. A
 * static enabled flag, initially true, is exposed through a getter and a setter.
 */
package app.util;

public class LogUtils {

    private static boolean enabled = true;

    public static void logAidl(String info) {
        logWithTag("aidl", info);
    }

    public static void logLifecycle(String info) {
        logWithTag("lifecycle", info);
    }

    public static void logAutofill(String info) {
        logWithTag("autofill", info);
    }


    public static void logDebug(String info){
        logWithTag("debug", info);
    }

    public static void logWithTag(String tag, String info) {
    }

    public static void logError(String info){
        logErrorWithTag("error", info);
    }

    public static void logErrorWithTag(String tag, String info){
    }

    public static void logInfo(String info){
        logInfoWithTag("info", info);
    }

    public static void logInfoWithTag(String tag, String info){
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        LogUtils.enabled = enabled;
    }
}
