/*
 * Both paths start the next screen and finish the calling activity, so back does not return to it.
 */
package launch;

import android.app.Activity;

import com.cn.telbetec.denglu.ui.guide.WelcomeActivity;

import launcher.HomeLauncher;

/** Where the privacy policy screen goes once the user agrees. */
public class LaunchNavigator {

    /** A first start shows the welcome pages, which end at the sign-in screen. */
    public static void startFirstOpen(Activity activity) {
        WelcomeActivity.start(activity, true);
        activity.finish();
    }

    /**
     * The rest of the routing is left to HomeLauncher.
     */
    public static void startNormal(Activity activity) {
        HomeLauncher.launch(activity);
        activity.finish();
    }
}
