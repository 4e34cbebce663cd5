/*
 * Runs the app's update check end to end under Robolectric against the server replacement. Before
 * each test the installed version code is set to the current time. A test publishes an APK one
 * version code above that, clicks Me's check row, reads the prompt, runs DownloadService by hand
 * and opens the install-mode prompt. The first test expects the install click to hand the APK to
 * the package installer through the FileProvider. The second expects a toast when nothing newer
 * exists, and then a refused install, with no cached APK left, after one byte of the published APK
 * is flipped.
 */
package com.cn.telbetec.denglu.ui.global;

import static com.cn.telbetec.denglu.Ui.SERVER;
import static com.cn.telbetec.denglu.Ui.click;
import static com.cn.telbetec.denglu.Ui.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.cn.telbetec.denglu.AppTestRunner;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.Ui;
import com.cn.telbetec.denglu.ui.main.MainActivity;

import com.cn.zenlenix.config.AppKVs;

import app.util.AppContextHolder;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.server.Assets;

/** J33: Me's "Check for updates" against the releases that the server replacement holds. */
@RunWith(AppTestRunner.class)
public class UpgradeTest {
    /**
     * The Robolectric application. The package-manager shadow, the started-activity and
     * started-service queues and the cache directory are all read through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** This build is installed as a version newer than every release that an earlier test published. */
    @Before
    public void installedNow() {
        // The installed version code grows with the clock between tests. If an earlier test ran at
        // 1000 ms and published code 1001, a test starting at 1005 ms installs 1005, so that
        // release no longer counts as newer.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).setLongVersionCode(System.currentTimeMillis());
    }

    /** Me's row on the main screen of a signed-up user; returns the main screen. */
    private static MainActivity checkFromMe() {
        // Every call signs up a new user under a name from Ui.newName, so each test checks as a
        // signed-up user.
        Ui.signUp(Ui.newName(), "abc12345");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The Me tab has to be opened first so that its row is on screen. Clicking
        // main_text_loginToGoogle is what starts the check.
        click(main, R.id.navigation_me);
        click(main, R.id.main_text_loginToGoogle);
        return main;
    }

    /**
     * The APK body is just the UTF-8 text "apk of " plus the version name, so "9.1" gives the
     * bytes of "apk of 9.1". The version code is one above what AppContextHolder reports, which
     * puts it ahead of the installed build.
     */
    private Assets.Release publishNewer(String versionName) {
        byte[] apk = ("apk of " + versionName).getBytes(StandardCharsets.UTF_8);
        return SERVER.assets().publish(app.getPackageName(), AppContextHolder.getVersionCode() + 1, versionName, "notes of " + versionName, apk);
    }

    /** The prompt that the check opened, with the release's version and notes. */
    private static UpgradeActivity prompt(MainActivity main, Assets.Release release) {
        // Waits for main to start UpgradeActivity, then builds the screen from that very intent so
        // that it gets the release's extras.
        Intent intent = Ui.awaitStarted(main, UpgradeActivity.class);
        UpgradeActivity prompt = Robolectric.buildActivity(UpgradeActivity.class, intent).setup().get();
        assertEquals(prompt.getString(R.string.update_title, release.versionName), ((TextView) prompt.findViewById(R.id.tv_title)).getText().toString());
        // Only containment is checked, so the content view may add text around the notes.
        assertTrue(((TextView) prompt.findViewById(R.id.tv_content)).getText().toString().contains(release.notes));
        return prompt;
    }

    /** The prompt's download button and the service that downloads; returns the prompt in install mode that it opens. */
    private UpgradeActivity download(UpgradeActivity prompt) {
        // In prompt mode, the OK button starts DownloadService. Robolectric only records service
        // starts, so the test takes the intent from the queue and runs the service itself.
        click(prompt, R.id.btn_ok);
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        // create() followed by startCommand with flags 0 and start id 1 drives onStartCommand once
        // with the recorded intent.
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        // The download finishes off the test thread, so the test polls until the service has
        // started the next activity.
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent ready = shadowOf(app).getNextStartedActivity();
        // A true isApkReady extra marks this second launch of UpgradeActivity as install mode
        // rather than as the download prompt.
        assertTrue(ready.getBooleanExtra("isApkReady", false));
        return Robolectric.buildActivity(UpgradeActivity.class, ready).setup().get();
    }

    @Test
    public void newerReleaseIsDownloadedCheckedAndInstalledThroughTheFileProvider() {
        Assets.Release release = publishNewer("9.1");
        MainActivity main = checkFromMe();
        UpgradeActivity install = download(prompt(main, release));
        assertEquals(install.getString(R.string.update_install_title, release.versionName), ((TextView) install.findViewById(R.id.tv_title)).getText().toString());
        click(install, R.id.btn_ok);

        // The installer intent must be ACTION_VIEW with the APK MIME type and a content URI whose
        // authority is the package name plus ".fileProvider".
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/vnd.android.package-archive", view.getType());
        assertEquals(app.getPackageName() + ".fileProvider", view.getData().getAuthority());
    }

    @Test
    public void changedDownloadIsRefusedAndNoNewerReleaseIsUpToDate() {
        // Nothing has been published since installedNow, so the first check finds no newer
        // release.
        MainActivity main = checkFromMe();
        // The expected toast text is looked up by its raw resource id.
        Ui.awaitToast(app.getString(2131887230));
        // An up-to-date check must start no activity at all.
        assertNull(Ui.started(main));

        Assets.Release release = publishNewer("9.2");
        // Clicking the same row again repeats the check, now with the release published.
        click(main, R.id.main_text_loginToGoogle);
        UpgradeActivity prompt = prompt(main, release);
        // Flips the lowest bit of the first byte of the release's APK after the prompt appeared
        // and before the download runs. The install step that follows is expected to refuse it.
        release.apk[0] ^= 1;
        UpgradeActivity install = download(prompt);
        click(install, R.id.btn_ok);
        // A refused install shows this toast, starts no installer, and leaves no file named by the
        // stored APK hash with ".apk" in the external cache directory.
        Ui.awaitToast(app.getString(2131887227));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(new File(app.getExternalCacheDir(), AppKVs.getInstance().getApkHash() + ".apk").exists());
    }
}
