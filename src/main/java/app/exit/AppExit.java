/*
 * Ends the browser task, then kills its own process at once, so nothing after exit() runs.
 */
package app.exit;

import android.app.Activity;
import android.os.Process;

/** Leaves the browser: closes its task and ends the ':browse' process it runs in. */
public final class AppExit {
    private AppExit() {
    }

    public static void exit(Activity activity) {
        activity.finishAndRemoveTask();
        Process.killProcess(Process.myPid());
    }
}
