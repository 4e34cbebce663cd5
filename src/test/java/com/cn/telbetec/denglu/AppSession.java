/*
 * Brings the app under test into a known state and moves it through the lifecycle. It signs up
 * over the network API while pumping the main looper, makes the user a member by walking the
 * member centre and checkout, opens the main screen with a pattern set, and draws patterns with
 * touch events. An instance records every ActivityController opened through open in the list open.
 * close and closeAll stop and destroy those controllers, so each test ends with the process
 * lifecycle stopped and DataCenter reset. The static steps need no instance; background,
 * nextStarted and draw work on the controllers, the start queue and the views their callers pass
 * in.
 */
package com.cn.telbetec.denglu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ProcessLifecycleInitializer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;

import com.bright.lockview.PatternLockView;
import com.cn.telbetec.denglu.data.net.UserAccountApi;
import com.cn.telbetec.denglu.ui.main.MainActivity;
import com.cn.telbetec.denglu.ui.member.MemberActivity;
import com.cn.telbetec.denglu.ui.member.PayActivity;
import com.cn.zenlenix.config.AppKVs;

import app.database2.DataCenter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import payment.PayClient;

/**
 * Steps shared by the lock and main-screen tests: a user signed up through the app's own
 * UserAccountApi against the server replacement, activities opened and closed as the device would,
 * patterns drawn on the pattern-lock view by touch, and the process lifecycle AppDengLu1 observes.
 */
final class AppSession {
    /**
     * Controllers opened by this session, in order; closeAll works through a copy of this list,
     * since close removes entries from it.
     */
    private final List<ActivityController<?>> open = new ArrayList<>();

    /**
     * Signs up a new user (a fresh name: the server outlives a test) through UserAccountApi against
     * AppTestRunner.SERVER; the app keeps the user signed in, without a pattern.
     */
    static void signUp(String password) throws InterruptedException {
        // Holds either the sign-up result or the error, whichever the subscription delivers first.
        AtomicReference<Object> result = new AtomicReference<>();
        // The name is "u" plus the first eight characters of a random UUID, nine characters in
        // all, so it differs from run to run.
        UserAccountApi.getInstance().signUp("u" + UUID.randomUUID().toString().substring(0, 8), password, null, null).subscribe(result::set, result::set);
        // Waits at most 1500 rounds of 20 ms, about 30 s, idling the main looper each round so the
        // work the call posts to the main thread can run.
        for (int i = 0; i < 1500 && result.get() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // On failure the error object is stored instead, so this assertion fails and shows it; a
        // timeout leaves null and fails too.
        assertEquals(Boolean.TRUE, result.get());
    }

    /**
     * Opens the member centre for the signed-in user, agrees to the member terms when it asks,
     * and waits for the plans and the member card (it shows the user's invite code).
     */
    static MemberActivity memberCentre() {
        // Built directly rather than through open, so the session neither tracks nor closes this
        // activity.
        MemberActivity member = Robolectric.buildActivity(MemberActivity.class).setup().get();
        // The terms dialog is expected only while the member terms are not yet agreed; after 300
        // ms of main-looper time it is looked up by its tag and its agree button is tapped.
        if (!AppKVs.getInstance().isMemberAgreed()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            ((DialogFragment) member.getSupportFragmentManager().findFragmentByTag("MemberAgreeDialog"))
                    .requireView().findViewById(R.id.btn_agree).performClick();
        }
        RecyclerView plans = member.findViewById(R.id.recycler_order);
        TextView inviteCode = member.findViewById(R.id.invite_code_view);
        // Both must hold: at least one plan is loaded, and the card shows the invite code that
        // DataCenter holds for the signed-in user.
        Ui.until(() -> plans.getAdapter().getItemCount() > 0
                && inviteCode.getText().toString().equals(DataCenter.getUser().memberInfo.inviteCode));
        return member;
    }

    /** Buys the checked plan: the member centre's purchase button opens checkout. */
    static PayActivity checkout(MemberActivity member) {
        Ui.click(member, R.id.btn_purchase);
        // PayActivity is also built directly, so the session does not track it.
        return Robolectric.buildActivity(PayActivity.class, Ui.awaitStarted(member, PayActivity.class)).setup().get();
    }

    /**
     * Makes the signed-in user a member as a person would: member centre, the first plan (one
     * month), checkout; this call sets the payment stand-in paid, so the server replacement hears
     * of the payment and reports the order paid. Returns once the app holds the membership.
     */
    static void becomeMember() {
        MemberActivity member = memberCentre();
        PayActivity pay = checkout(member);
        // setTestPaid is given the server's reportPaid before the paying tap, so the server is
        // told of the payment when the app pays.
        PayClient.setTestPaid(Ui.SERVER.accounts()::reportPaid);
        try {
            Ui.click(pay, R.id.des_tv);
            Ui.until(pay::isFinishing);
        } finally {
            // The finally block resets the payment outcome even when the tap or the wait fails, so
            // later tests start without it.
            PayClient.setTestOutcome(null);
        }
        // The pay screen's result code is handed back to the member centre as its activity result,
        // as the system does after PayActivity finishes.
        shadowOf(member).receiveResult(new Intent(member, PayActivity.class), shadowOf(pay).getResultCode(), null);
        // Returns only once the cached user's membership no longer reads as expired.
        Ui.until(() -> !DataCenter.getUser().isMemberExpired());
    }

    /**
     * A new user signed up, with a pattern and the policy agreed, on the main screen; the camera and
     * notifications are allowed, as the user would allow them when the app asks.
     */
    ActivityController<MainActivity> openMain() throws InterruptedException {
        // The pattern is stored through updatePin, which must report success; the privacy flag and
        // both permissions are set before MainActivity opens, so it starts with them already in
        // place.
        signUp("secret123");
        assertTrue(DataCenter.getUserDao().updatePin("03678"));
        AppKVs.getInstance().setPrivacyPolicyAgreed(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS);
        return open(MainActivity.class, null);
    }

    /** Draws a pattern through the dots (0..8, row by row) with one finger. */
    static void draw(PatternLockView view, int... dots) {
        // A view that has not been laid out has zero width, and every dot would map onto the
        // padding corner, so the test fails at once instead.
        assertTrue("pattern view not laid out", view.getWidth() > 0);
        // Each cell of the 3 by 3 grid is a third of the padded area, and a dot is hit at its
        // cell's centre. For dot 5 the column is 5 % 3 = 2 and the row is 5 / 3 = 1, so x =
        // paddingLeft + 2.5 cellW and y = paddingTop + 1.5 cellH.
        float cellW = (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / 3f;
        float cellH = (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 3f;
        long down = SystemClock.uptimeMillis();
        // The loop runs dots.length + 1 times, 10 ms apart: DOWN on the first dot, MOVE on each
        // later dot, and an extra UP on the last dot. For dots 0,1,2,5,8 that gives DOWN 0, MOVE
        // 1, 2, 5, 8, UP 8. dots must not be empty, since the index dots.length - 1 would then be
        // -1.
        for (int i = 0; i <= dots.length; i++) {
            int dot = dots[Math.min(i, dots.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + i * 10L, action,
                    view.getPaddingLeft() + (dot % 3 + 0.5f) * cellW, view.getPaddingTop() + (dot / 3 + 0.5f) * cellH, 0);
            view.dispatchTouchEvent(event);
            // Each event is recycled once it has been dispatched, since obtain takes it from a
            // shared pool.
            event.recycle();
        }
    }

    /** The next activity the app started (duplicates of it dropped), or null. */
    static Intent nextStarted() {
        // Every further queued start must target the same component and is consumed here, so a
        // following call sees only later starts.
        Intent first = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (first != null) {
            Intent more;
            while ((more = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                assertEquals(first.getComponent(), more.getComponent());
            }
        }
        return first;
    }

    /**
     * Lets ProcessLifecycleOwner follow this app's activities, as the manifest's
     * InitializationProvider does on a device. androidx.startup keeps what it initialised for the
     * whole JVM, so for the app of a later test the same initializer is run again by hand.
     */
    void followProcessLifecycle() {
        Application app = RuntimeEnvironment.getApplication();
        // Read before the provider is set up, so it reflects only an earlier test having run the
        // initializer.
        boolean earlier = AppInitializer.getInstance(app).isEagerlyInitialized(ProcessLifecycleInitializer.class);
        Robolectric.setupContentProvider(InitializationProvider.class, "com.cn.telbetec.denglu.androidx-startup");
        if (earlier) {
            new ProcessLifecycleInitializer().create(app);
        }
    }

    /** Opens the activity of the intent up to resumed and visible. */
    <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
        // The controller is driven to resumed and visible, then kept in open so closeAll can stop
        // it.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup().visible();
        open.add(controller);
        // Idling runs whatever the activity posted while starting.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /**
     * Sends the app to the background (ProcessLifecycleOwner sends ON_STOP 0.7 s after the last
     * pause), then returns to this activity. The app reads the host's wall clock, which a test
     * can't move: a longer stay dates the stop time that ON_STOP recorded back by that much.
     */
    static void background(ActivityController<?> front, Duration away) {
        // Pausing and stopping the front activity lets the process lifecycle count the app as
        // being in the background.
        front.pause().stop();
        // One second of looper time passes the 0.7 s delay, so ON_STOP has been sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Only whole seconds above one count. An away of 5 min sets the stop time to now minus
        // 300000 ms, while 1.5 s has getSeconds() == 1 and leaves the time that ON_STOP recorded.
        if (away.getSeconds() > 1) {
            AppKVs.getInstance().setLastStopTime(System.currentTimeMillis() - away.toMillis());
        }
        // Restart and then resume bring the same activity back to the front, which the process
        // lifecycle sees as a return.
        front.restart().resume();
        ShadowLooper.idleMainLooper();
    }

    void close(ActivityController<?> controller) {
        // Steps through pause, stop and destroy in the order the controller requires, then forgets
        // the controller.
        controller.pause().stop().destroy();
        open.remove(controller);
    }

    /**
     * Stops every activity still open, so the process lifecycle ends stopped for the next test, and
     * drops DataCenter's cached user, which a new process would not have either.
     */
    void closeAll() {
        // Iterates a copy, because close removes entries from open.
        for (ActivityController<?> controller : new ArrayList<>(open)) {
            close(controller);
        }
        // A second of looper time lets the delayed ON_STOP run before DataCenter is reset.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        DataCenter.reset();
    }
}
