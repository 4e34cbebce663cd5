/*
 * Checks that the unlock pattern guards the app for a user whose pattern 03678 is stored before
 * each test. A verify screen is recognised by its verify_mode extra: "launcher" on a start through
 * SplashActivity, "foreground" after a background. One test shows that a four-minute background
 * asks again and that the right pattern returns the user to the app. Another shows that the
 * Settings switch at preference bx decides whether even a zero-length background locks. The last
 * shows that changing the pattern at preference bd asks for the old one first, then for the new
 * one twice.
 */
package com.cn.telbetec.denglu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.bright.lockview.PatternLockView;
import com.cn.telbetec.denglu.ui.guide.SplashActivity;
import com.cn.telbetec.denglu.ui.main.MainActivity;
import com.cn.telbetec.denglu.ui.setting.EditPatternAT;
import com.cn.telbetec.denglu.ui.setting.SettingsActivity;
import com.cn.telbetec.denglu.ui.verify.VerifyActivity;
import com.cn.zenlenix.config.AppKVs;

import app.database2.DataCenter;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

/**
 * J2 and J31: the unlock pattern guards the app. The user is signed up through UserAccountApi
 * against AppTestRunner.SERVER and its pattern "03678" is stored through the user DAO, as the
 * pattern screen leaves it after sign-in.
 */
@RunWith(AppTestRunner.class)
public class LockTest {
    /**
     * Node indexes of the stored pattern "03678", one per digit, as AppSession.draw takes them.
     */
    private static final int[] RIGHT = {0, 3, 6, 7, 8};
    private final AppSession session = new AppSession();

    @Before
    public void signedInWithPattern() throws Exception {
        AppSession.signUp("secret123");
        assertTrue(DataCenter.getUserDao().updatePin("03678"));
        AppKVs.getInstance().setPrivacyPolicyAgreed(true);
        // Makes backgrounding an opened screen, as AppSession.background does, reach the app's
        // lock check.
        session.followProcessLifecycle();
    }

    @After
    public void tearDown() {
        session.closeAll();
    }

    private static String verifyMode(Intent intent) {
        assertEquals(VerifyActivity.class.getName(), intent.getComponent().getClassName());
        // Asserts the target first, so a wrong screen fails here rather than showing up as a null
        // mode.
        return intent.getStringExtra("verify_mode");
    }

    private static PatternLockView pattern(VerifyActivity activity) {
        return activity.findViewById(R.id.cgv);
    }

    @Test
    public void startUnlocksThenLongBackgroundAsksAgainAndReturns() {
        ActivityController<SplashActivity> splash = session.open(SplashActivity.class, null);
        Intent unlock = AppSession.nextStarted();
        assertEquals("launcher", verifyMode(unlock));
        ActivityController<VerifyActivity> first = session.open(VerifyActivity.class, unlock);
        session.close(splash);
        AppSession.draw(pattern(first.get()), RIGHT);
        Intent main = AppSession.nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        ActivityController<MainActivity> front = session.open(MainActivity.class, main);
        session.close(first);

        AppSession.background(front, Duration.ofMinutes(4));
        Intent again = AppSession.nextStarted();
        assertEquals("foreground", verifyMode(again));
        VerifyActivity verify = session.open(VerifyActivity.class, again).get();
        // A wrong pattern shows auth_login_wrong and keeps the screen open. The right one finishes
        // it, and since nothing else starts, the user is back on main.
        AppSession.draw(pattern(verify), 0, 1, 2, 5);
        assertEquals(verify.getString(R.string.auth_login_wrong), ((TextView) verify.findViewById(R.id.message)).getText().toString());
        assertFalse(verify.isFinishing());
        AppSession.draw(pattern(verify), RIGHT);
        assertTrue(verify.isFinishing());
        assertNull(AppSession.nextStarted());
    }

    private PreferenceFragmentCompat settings(ActivityController<SettingsActivity> controller) {
        return (PreferenceFragmentCompat) controller.get().getSupportFragmentManager().findFragmentByTag("Settings");
    }

    @Test
    public void lockOnExitSwitchedInSettingsDecidesAShortBackground() {
        // a start through the launcher (Splash marks it), so only the setting decides
        ActivityController<SplashActivity> splash = session.open(SplashActivity.class, null);
        // Settings as Me's settings row opens it; "bx" is hidden by the code, so its preference is clicked
        ActivityController<SettingsActivity> front = session.open(SettingsActivity.class, null);
        session.close(splash);
        // Drops the splash's own start intent, so the later nextStarted calls see only what
        // backgrounding starts.
        AppSession.nextStarted();
        Preference lockOnExit = settings(front).findPreference("bx");

        // The first click turns the setting on, so a zero-length background still asks in
        // foreground mode. The second click turns it off, and then nothing starts.
        lockOnExit.performClick();
        AppSession.background(front, Duration.ZERO);
        assertEquals("foreground", verifyMode(AppSession.nextStarted()));

        lockOnExit.performClick();
        AppSession.background(front, Duration.ZERO);
        assertNull(AppSession.nextStarted());
    }

    @Test
    public void changingThePatternInSettingsAsksTheOldOneFirst() {
        ActivityController<SettingsActivity> front = session.open(SettingsActivity.class, null);
        settings(front).findPreference("bd").performClick();
        EditPatternAT edit = session.open(EditPatternAT.class, AppSession.nextStarted()).get();
        PatternLockView lock = edit.findViewById(R.id.patternLockView);
        TextView status = edit.findViewById(R.id.statusText);

        // A wrong old pattern shows pin_verify_failed. Two more wrong draws leave the stored pin
        // at 03678 and the screen open.
        AppSession.draw(lock, 2, 4, 6, 7);
        assertEquals(edit.getString(R.string.pin_verify_failed), status.getText().toString());
        AppSession.draw(lock, 2, 4, 6, 7);
        AppSession.draw(lock, 2, 4, 6, 7);
        assertEquals("03678", DataCenter.getUser().pin);
        assertFalse(edit.isFinishing());

        // After the right old pattern, the screen asks for a new one. Drawing 2,4,6,7 twice stores
        // "2467" and finishes the screen.
        AppSession.draw(lock, RIGHT);
        assertEquals(edit.getString(R.string.set_pin_hint_1), status.getText().toString());
        AppSession.draw(lock, 2, 4, 6, 7);
        AppSession.draw(lock, 2, 4, 6, 7);
        assertTrue(edit.isFinishing());
        assertEquals("2467", DataCenter.getUser().pin);
    }
}
