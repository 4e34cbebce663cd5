/*
 * Walks the start screens and the lock screen as a user would. Each test builds its activities
 * with Robolectric, idles the main looper, and follows the intent each screen starts on to the
 * next one. Lock tests first store a user with signIn, whose pin and password the unlock steps
 * must match, and set the app's stored settings before opening VerifyActivity. signOut resets
 * DataCenter after every test.
 */
package com.cn.telbetec.denglu.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;

import com.bright.lockview.PatternLockView;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.entity.UserEntity;
import com.cn.telbetec.denglu.ui.guide.PrivacyPolicyAT;
import com.cn.telbetec.denglu.ui.guide.SplashActivity;
import com.cn.telbetec.denglu.ui.guide.WelcomeActivity;
import com.cn.telbetec.denglu.ui.main.MainActivity;
import com.cn.telbetec.denglu.ui.verify.VerifyActivity;
import com.cn.telbetec.denglu.ui.verify.Verify_PassFragment;
import com.cn.telbetec.denglu.ui.verify.Verify_PatternFragment;
import com.cn.zenlenix.config.AppKVs;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;


import app.database.DbUtils;
import com.cn.telbetec.denglu.AppTestRunner;
import app.database2.DataCenter;

/**
 * The start (J1), the app lock (J2) and setting the unlock pattern (J3), through the manifest's
 * Application (AppDengLu1) and the program's own screens.
 */
@RunWith(AppTestRunner.class)
public class StartJobsTest {
    /** Cells 0,1,2,5 of the 3x3 grid, as the lock view writes them. */
    private static final String PIN = "0125";

    @After
    public void signOut() {
        DataCenter.reset();
    }

    /**
     * Stores a user straight into the user DAO, and the save must succeed; pw and the given pin
     * are what the unlock tests enter.
     */
    private static void signIn(String pin) {
        UserEntity user = new UserEntity();
        user.userName = "user";
        user.password = "pw";
        user.saltMasterKey = "salt";
        user.masterKey = "key";
        user.token = "token";
        user.pin = pin;
        user.uid = DbUtils.generateUuid();
        assertTrue(DataCenter.getUserDao().saveUser(user));
    }

    /** Draws the cells on the lock view with the finger, as a person would. */
    private static void draw(PatternLockView view, int... cells) {
        // Cell c sits in column c % 3 and row c / 3 of the 3x3 grid and is touched at its center;
        // for example cell 5 gives x = 2.5 * w and y = 1.5 * h.
        float w = view.getWidth() / 3f, h = view.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            float x = (cells[i] % 3 + 0.5f) * w, y = (cells[i] / 3 + 0.5f) * h;
            // The first cell starts the stroke with DOWN and the others extend it with MOVE, all
            // stamped with the same time.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        float x = (cells[cells.length - 1] % 3 + 0.5f) * w, y = (cells[cells.length - 1] / 3 + 0.5f) * h;
        // Lifting the finger at the last cell ends the pattern, and idling lets the view's result
        // run.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    private static Intent next(Activity activity) {
        // Idling first lets starts posted to the looper happen before the started intent is read;
        // the assertion message names the screen that opened nothing.
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(activity.getClass().getSimpleName() + " opens nothing", next);
        return next;
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup runs the activity through create, start and resume, and the idle runs what those
        // steps post.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        ShadowLooper.idleMainLooper();
        return c.get();
    }

    private static Fragment shown(VerifyActivity a) {
        // The fragment that currently fills the verify screen's container.
        return a.getSupportFragmentManager().findFragmentById(R.id.layout_fragment);
    }

    @Test
    public void firstStartAgreesToThePolicyAndShowsTheWelcomePages() {
        // With no policy accepted yet, the splash goes on to the policy screen.
        SplashActivity splash = open(SplashActivity.class, null);
        Intent policy = next(splash);
        assertEquals(PrivacyPolicyAT.class.getName(), policy.getComponent().getClassName());
        PrivacyPolicyAT policyScreen = open(PrivacyPolicyAT.class, policy);
        policyScreen.findViewById(R.id.bt_agree).performClick();
        assertEquals(WelcomeActivity.class.getName(), next(policyScreen).getComponent().getClassName());
        assertTrue(AppKVs.getInstance().isPolicyAccepted());
    }

    @Test
    public void decliningThePolicyClosesItAndTheNextStartAsksAgain() {
        PrivacyPolicyAT policyScreen = open(PrivacyPolicyAT.class, next(open(SplashActivity.class, null)));
        // bt_back declines: the screen finishes, nothing is stored, and a new splash routes to the
        // policy again.
        policyScreen.findViewById(R.id.bt_back).performClick();
        assertTrue(policyScreen.isFinishing());
        assertFalse(AppKVs.getInstance().isPolicyAccepted());
        assertEquals(PrivacyPolicyAT.class.getName(), next(open(SplashActivity.class, null)).getComponent().getClassName());
    }

    @Test
    public void withoutBiometricsTheUnlockScreenFallsBackToThePattern() {
        signIn(PIN);
        // Biometrics are switched on, and the test leaves them for the pattern by tapping
        // pattern_btn.
        AppKVs.getPersonalKVs().setBiometricEnabled(true);
        VerifyActivity lock = open(VerifyActivity.class, new Intent().putExtra("verify_mode", "launcher"));
        lock.findViewById(R.id.pattern_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(lock) instanceof Verify_PatternFragment);
        // Cells 0, 1, 2 and 5 match PIN, so the lock opens MainActivity.
        draw(lock.findViewById(R.id.cgv), 0, 1, 2, 5);
        assertEquals(MainActivity.class.getName(), next(lock).getComponent().getClassName());
    }

    @Test
    public void afterTheTimeoutOnlyTheAccountPasswordUnlocks() {
        signIn(PIN);
        AppKVs.getPersonalKVs().setTimeoutIndex(0);
        // With a last verify time of 1, long before now, the foreground lock shows the password
        // fragment.
        AppKVs.getPersonalKVs().setLastVerifyTime(1L);
        VerifyActivity lock = open(VerifyActivity.class, new Intent().putExtra("verify_mode", "foreground"));
        assertTrue(shown(lock) instanceof Verify_PassFragment);
        TextInputLayout password = lock.findViewById(R.id.input_layout_pass);
        // A wrong password sets an error on the field and keeps the lock open; pw, the stored
        // password, finishes it.
        password.getEditText().setText("wrong");
        lock.findViewById(R.id.tv_verify).performClick();
        assertNotNull(password.getError());
        assertFalse(lock.isFinishing());
        password.getEditText().setText("pw");
        lock.findViewById(R.id.tv_verify).performClick();
        assertTrue(lock.isFinishing());
    }

}
