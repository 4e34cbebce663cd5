/*
 * Walks the app as one long Robolectric test, driven by the steps system property. run() opens the
 * launcher activity, then applies each step to the front activity, lets the app settle, and
 * follows whatever it started or finished. Open activities live in the stack of
 * ActivityControllers, front first. open() pushes a new one and pauses and stops the one below;
 * follow() pops finished ones, hands their result down and restarts the one below. Both recurse
 * until nothing new starts. shown holds the texts last printed, so run() saves a new PNG for the
 * same activity only when its texts change. view, tap and texts look in the activity's showing
 * dialog before its own window.
 */
package com.cn.telbetec.denglu;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.nfc.NfcAdapter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.autofill.AutofillManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cn.zenlenix.config.AppKVs;
import com.umeng.message.PushAgent;
import com.leinardi.android.speeddial.SpeedDialView;

import app.database2.DataCenter;
import app.util.AppContextHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ctid.CtIdAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAutofillManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.nfc.SecurityKeyStub;

/**
 * Starts the app as a device would: the manifest's Application, then the launcher activity, then
 * each activity that the screen in front starts. For every screen reached it saves a PNG under
 * target/screens/ and prints the screen's visible texts. Optional steps act on the screen in
 * front, in order, separated by ';':
 * {@code click:ID}, {@code type:ID=TEXT} (into ID or the first text field inside it), {@code back},
 * and {@code code:ID=EMAIL}, which types into view ID the last code that the server replacement sent to EMAIL, and {@code pattern:ID=CELLS},
 * which draws the cells (0-8, row by row) on the pattern-lock view ID with the finger, and
 * {@code background:SECONDS}, which sends the app to the background (the screen in front stops, as
 * on Home), lets SECONDS pass and brings it back, and {@code invite:TITLE}, which has the server
 * replacement publish an invite campaign TITLE (the main screen shows a new one after its start).
 * While a dialog shows, {@code click:} and
 * {@code type:} look for the view in the dialog first, and {@code click:ID*N} taps N times at once.
 * {@code port:ID} types the server replacement's port, {@code choose:ID=INDEX} picks item INDEX of a
 * drop-down, {@code pref:KEY} taps a preference, {@code menu:ID} a menu item; {@code release:NAME}
 * has the server replacement publish a release newer than the app, and
 * {@code intent:CLASS?KEY=VALUE&...} starts an activity by an explicit Intent as another app does
 * (a value {@code {qr:OPERATE:TYPE:DOMAIN}} is the QR code that the site shows, as for
 * {@code qr:}, {@code {uid:DOMAIN}} the uid of the user's stored login for DOMAIN). An Intent for
 * another app is printed as {@code starts: …}. After each step the app runs
 * until its screen stops changing (its clock moves on with it); the screen is printed again when
 * its texts changed, e.g. after a fragment change inside one activity, and so is a toast that
 * the step showed. A screen that finishes returns to the one below it (with its result, when it
 * was started for one), and a service that the app starts runs. Camera and notifications are allowed:
 * {@code scan:TEXT} shows the scanner in front a QR code of TEXT (made with ZXing core),
 * {@code qr:OPERATE:TYPE:DOMAIN} the code that the server replacement's site DOMAIN shows for
 * OPERATE (login, register, change_psw; TYPE js, open, or extension for the browser extension's
 * pairing code, DOMAIN then left out), and {@code push:DOMAIN} has site DOMAIN ask the paired
 * extension to sign in with the phone: the push stand-in delivers the server's push.
 * {@code tap:TEXT} taps what shows TEXT (a tab, a list row, a menu entry, a speed-dial label),
 * {@code dial:ID} opens speed dial ID, {@code wait} lets the screen that just opened load.
 * The phone has NFC, switched on: {@code nfc} holds the security key (SecurityKeyStub, one for the
 * whole walk) to it, {@code identity:NAME=ID} puts NAME with ID number ID on the real-name register
 * of the server replacement and has the identity SDK stand-in authorise NAME, and {@code pick:FILE}
 * answers the document picker that the screen in front opened with FILE (named by its provider, PickedFile;
 * the app reads it, or writes it when it creates a document).
 * {@code tap:} also picks an entry of the popup menu in front, {@code hold:TEXT}
 * long-presses what shows TEXT, {@code app:PACKAGE=LABEL} installs an app with a launcher screen, and
 * {@code click:} on a view without a click listener clicks the first view inside it that has one.
 * An activity of another app that the walk starts is printed (starts:), not opened.
 * <p>Run: {@code mvn -B test -Dtest=RunApp -Dsteps="click:bt_agree;click:btn_welcome_skip"}
 * <p>Also: {@code item:ID=N} taps entry N of list ID, {@code menu:ID} picks the toolbar's menu
 * entry ID once the screen settled, {@code answer:OK} (or {@code answer:CANCELED}) is the answer of the system screen that
 * the screen in front opened for a result, {@code shortcut:ID} opens the app's launcher shortcut
 * ID, and {@code save:PKG=USER/PASSWORD} and {@code fill:PKG} are the autofill requests that the
 * system sends for another app's login screen (AutofillHost.request). What a finishing screen
 * hands back is printed. Pages load at once (ShadowLoadedWebView); the device offers autofill.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowLoadedWebView.class)
public class RunApp {
    /**
     * PNGs go here, relative to the working directory; run() creates the folder.
     */
    private final File dir = new File("target/screens");
    /**
     * Prefix counter for the file names; it is incremented before use, so the first PNG is
     * numbered 01.
     */
    private int shot;
    /**
     * Texts of the last saved screen; it starts empty, so the first comparison always differs.
     */
    private String shown = "";
    /** The open activities, the front one first (those below are stopped, as on a device). */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * Created on the first save: or fill: step and reused, so printResult can report what an
     * authentication hands back to it.
     */
    private AutofillHost autofill;
    /**
     * One key for the whole walk, so repeated nfc steps present the same key.
     */
    private final SecurityKeyStub token = new SecurityKeyStub();

    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        dir.mkdirs();
        // Autofill support is switched on in the shadow before any activity starts.
        Shadow.<ShadowAutofillManager>extract(RuntimeEnvironment.getApplication().getSystemService(AutofillManager.class)).setAutofillSupported(true);
        // Lets the process lifecycle follow the activities, which background() relies on for
        // ON_STOP and ON_START.
        new AppSession().followProcessLifecycle();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher activities this package declares; the first one found is opened.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // setClassName makes the intent explicit, which open() needs in order to load the class.
        Activity front = open(main.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name));
        String steps = System.getProperty("steps", "");
        // An empty property splits into one empty step, which is skipped, so the walk then only
        // shows the launcher screen.
        for (String step : steps.split(";")) {
            // Empty steps, for instance from ";;", are skipped.
            if (step.isEmpty() || front == null) {
                continue;
            }
            System.out.println("step " + step);
            // Toast count before the step; it is compared after settling, so only a toast this
            // step caused is printed.
            int toasts = ShadowToast.shownToastCount();
            if (step.equals("back")) {
                // Back goes to the activity itself; if it finishes, follow() below pops it.
                front.onBackPressed();
            } else if (step.startsWith("item:")) {
                // Split with limit 2: the list id, then the position.
                String[] idPosition = step.substring(5).split("=", 2);
                RecyclerView list = (RecyclerView) view(front, idPosition[0]);
                // Scroll first so the row at N gets bound; the 100 ms idle lets layout run before
                // the view holder is looked up.
                list.scrollToPosition(Integer.parseInt(idPosition[1]));
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                list.findViewHolderForAdapterPosition(Integer.parseInt(idPosition[1])).itemView.performClick();
            } else if (step.startsWith("menu:")) {
                // Resolves the id name in the app's package; an unknown name gives 0.
                int id = front.getResources().getIdentifier(step.substring(5), "id", front.getPackageName());
                // Settles before the menu lookup, so a toolbar menu inflated late is already
                // there.
                settle(front);
                menu(front, id);
            } else if (step.startsWith("answer:")) {
                // Answers the latest activity started for a result: RESULT_OK when the step ends
                // in OK, otherwise RESULT_CANCELED, with no data.
                shadowOf(front).receiveResult(shadowOf(front).getNextStartedActivityForResult().intent,
                        step.endsWith("OK") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
            } else if (step.startsWith("shortcut:")) {
                // Only the dynamic shortcuts the app registered are searched; an id without a
                // match does nothing.
                for (ShortcutInfo shortcut : front.getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
                    if (shortcut.getId().equals(step.substring(9))) {
                        front = open(shortcut.getIntent());
                    }
                }
            } else if (step.startsWith("save:") || step.startsWith("fill:")) {
                // Created lazily and kept for later steps.
                autofill = autofill == null ? new AutofillHost() : autofill;
                System.out.println("  autofill: " + autofill.request(step));
            } else if (step.startsWith("click:")) {
                // click:ID*N. Without '*' the array has one element and the loop runs once;
                // click:btn*3 clicks three times with no settling in between.
                String[] idTimes = step.substring(6).split("\\*");
                for (int i = idTimes.length > 1 ? Integer.parseInt(idTimes[1]) : 1; i > 0; i--) {
                    // clickable() descends to the first inner view that has a listener when ID
                    // itself has none.
                    clickable(view(front, idTimes[0])).performClick();
                }
            } else if (step.startsWith("pattern:")) {
                String[] idCells = step.substring(8).split("=", 2);
                // The text after '=' is a string of digits, each 0-8, in drawing order.
                draw(view(front, idCells[0]), idCells[1]);
            } else if (step.startsWith("type:") || step.startsWith("code:")) {
                String[] idText = step.substring(5).split("=", 2);
                // code: takes the last code SERVER sent to the address after '='; type: uses the
                // text as given.
                String text = step.startsWith("code:") ? Ui.SERVER.lastCodeFor(idText[1]) : idText[1];
                if (text == null) {
                    throw new IllegalArgumentException("the server sent no code to " + idText[1]);
                }
                // firstIn accepts ID itself or the first EditText inside it, so the id of a
                // wrapping layout works too.
                AccountScreens.firstIn(view(front, idText[0]), EditText.class).setText(text);
            } else if (step.startsWith("background:")) {
                background(Integer.parseInt(step.substring(11)));
            } else if (step.startsWith("scan:") || step.startsWith("qr:")) {
                // Appending ':' and splitting with -1 keeps trailing empty parts, so
                // qr:register:extension gives {register, extension, ""}, and the empty third part
                // becomes a null domain. For scan: this array is built but not used.
                String[] qr = (step.substring(step.indexOf(':') + 1) + ":").split(":", -1);
                Ui.showQr(step.startsWith("scan:") ? step.substring(5) : Ui.SERVER.extensions().qrCode(qr[0], qr[1], qr[2].isEmpty() ? null : qr[2]));
            } else if (step.startsWith("push:")) {
                // SERVER queues a push for the paired extension; every push for this phone's
                // registration id is then delivered to the app.
                Ui.SERVER.extensions().pushLogin(step.substring(5));
                PushAgent push = PushAgent.getInstance(front);
                for (String message : Ui.SERVER.extensions().takePushes(push.getRegistrationId())) {
                    push.deliver(front, message);
                }
            } else if (step.startsWith("port:")) {
                // Only the port of SERVER.baseUrl is typed, as decimal text.
                AccountScreens.firstIn(view(front, step.substring(5)), EditText.class).setText(String.valueOf(URI.create(Ui.SERVER.baseUrl()).getPort()));
            } else if (step.startsWith("choose:")) {
                String[] idIndex = step.substring(7).split("=", 2);
                AutoCompleteTextView list = (AutoCompleteTextView) view(front, idIndex[0]);
                int item = Integer.parseInt(idIndex[1]);
                // setText with filtering off shows the choice without filtering the drop-down. The
                // item listener is then called by hand with INDEX as both position and id.
                list.setText(String.valueOf(list.getAdapter().getItem(item)), false);
                list.getOnItemClickListener().onItemClick(null, list, item, item);
            } else if (step.startsWith("pref:")) {
                preference(front, step.substring(5)).performClick();
            } else if (step.startsWith("release:")) {
                String name = step.substring(8);
                // The version code is one above the app's own, so the release counts as newer; the
                // notes and APK bytes derive from NAME.
                Ui.SERVER.assets().publish(front.getPackageName(), AppContextHolder.getVersionCode() + 1, name,
                        "What is new in " + name, ("APK " + name).getBytes(StandardCharsets.UTF_8));
            } else if (step.startsWith("intent:")) {
                // open() returns whatever ends up in front after the started screen and everything
                // it starts have settled.
                front = open(intent(step.substring(7)));
            } else if (step.startsWith("tap:") || step.startsWith("hold:")) {
                // The text after the first ':' is matched as a whole; hold: long-presses instead
                // of tapping.
                tap(front, step.substring(step.indexOf(':') + 1), step.startsWith("hold:"));
            } else if (step.startsWith("app:")) {
                String[] packageLabel = step.substring(4).split("=", 2);
                // Split with limit 2: the package name, then the launcher label.
                AccountScreens.install(packageLabel[0], packageLabel[1]);
            } else if (step.startsWith("dial:")) {
                ((SpeedDialView) view(front, step.substring(5))).open();
            } else if (step.startsWith("invite:")) {
                // The step's text is passed twice, with a link built on SERVER's base URL.
                Ui.SERVER.accounts().setActivity(true, 1, step.substring(7), step.substring(7), Ui.SERVER.baseUrl() + "invite");
            } else if (step.equals("wait")) {
                // nothing: the screen that just opened loads, as the app runs after every step
            } else if (step.equals("nfc")) {
                // Delivers the key's intent to the front controller as a new intent, as the system
                // does for a tag reaching a running activity.
                stack.peek().newIntent(token.intent());
            } else if (step.startsWith("identity:")) {
                String[] nameId = step.substring(9).split("=", 2);
                Ui.SERVER.accounts().registerIdentity(nameId[0], nameId[1]);
                // Registers the identity on SERVER and sets CtIdAuth's authorised identity, so
                // both the certify check and a site request find it.
                CtIdAuth.setAuthorizedIdentity(nameId[0]);
            } else if (step.startsWith("pick:")) {
                // Answers the picker the front screen opened, with the file path exactly as the
                // step gives it.
                Ui.answerDocument(front, new File(step.substring(5)));
            }
            // Every step ends with settle; for wait this is the only thing that happens.
            settle(front);
            if (ShadowToast.shownToastCount() > toasts) {
                System.out.println("  toast: \"" + Ui.toast() + "\"");
            }
            // A screen that finished on this step prints its result before follow() pops it.
            if (front.isFinishing()) {
                printResult(front);
            }
            // follow returns front itself when nothing started or finished; otherwise it returns
            // the new front, already saved by open or follow.
            Activity next = follow(front);
            // Same activity but changed texts, for instance after a fragment swap, so save a new
            // shot.
            if (next == front && !shown.equals(texts(front))) {
                save(front);
            }
            front = next;
        }
    }

    /** Touches down on the first cell, moves through the others and lifts, as a finger would. */
    private static void draw(View lock, String cells) {
        // Cell n sits in column n % 3 and row n / 3, at the centre of its third. On a 300 by 300
        // view, w is 100, so cell 5 is at (250, 150).
        float w = lock.getWidth() / 3f, h = lock.getHeight() / 3f;
        // All events share one timestamp, so the whole gesture happens at a single instant.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length(); i++) {
            int cell = cells.charAt(i) - '0';
            // The first cell gets DOWN, the last gets UP and the rest get MOVE; a one-cell pattern
            // gets only DOWN and never lifts.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length() - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            if (action == MotionEvent.ACTION_UP) {
                // A MOVE onto the last cell comes first, so the finger reaches that cell before it
                // lifts there.
                lock.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, (cell % 3 + 0.5f) * w, (cell / 3 + 0.5f) * h, 0));
            }
            lock.dispatchTouchEvent(MotionEvent.obtain(t, t, action, (cell % 3 + 0.5f) * w, (cell / 3 + 0.5f) * h, 0));
        }
    }

    /**
     * Home, then back after SECONDS: the front screen stops (ProcessLifecycleOwner sends ON_STOP
     * 0.7 s later), the clock moves on, and the screen starts again (ON_START). The app dates its
     * stop by the host's wall clock, which the runner can't move: the stay dates it back instead.
     */
    private void background(int seconds) {
        ActivityController<? extends Activity> front = stack.peek();
        // Pauses then stops the front screen, as pressing Home does.
        front.pause().stop();
        // Idling moves the shadow clock by SECONDS, which lets the delayed ON_STOP run before the
        // screen returns.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        // Overwrites the stop time that the app stored from the host clock; background:60 stores
        // now minus 60000 ms.
        AppKVs.getInstance().setLastStopTime(System.currentTimeMillis() - seconds * 1000L);
        // restart() runs onRestart and onStart, and resume() brings the screen back to the front.
        front.restart().resume();
    }

    /**
     * Runs the app (and its clock) until something new starts, or no loading dialog shows and the
     * texts stayed the same for 0.6 s.
     */
    private void settle(Activity activity) throws InterruptedException {
        String last = texts(activity);
        // Ends after 300 rounds (30 s of app clock), or once the texts stayed equal for 12 rounds
        // with no loading dialog, or as soon as an activity start is pending. Each round idles 100
        // ms of app clock and sleeps 50 ms of real time, so 12 rounds are 0.6 s of real time.
        for (int i = 0, same = 0; i < 300 && (same < 12 || busy()) && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // The real sleep gives background threads time to post their work back to the main
            // looper.
            Thread.sleep(50);
            String now = texts(activity);
            // Any change in the texts restarts the count.
            same = now.equals(last) ? same + 1 : 0;
            last = now;
        }
    }

    /**
     * Opens the activity of the intent over the front one (which pauses, then stops; those that
     * finished go, and all go for a new task) and then whatever it starts in turn; returns the front one.
     */
    @SuppressWarnings("unchecked")
    private Activity open(Intent intent) throws Exception {
        // The intent must name a component, otherwise this line throws.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> below = stack.peek();
        if (below != null) {
            // The screen below pauses before the new one is created and stops only after it is up,
            // as on a device.
            below.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup().visible();
        // Runs messages posted during setup before the screen below stops.
        ShadowLooper.idleMainLooper();
        if (below != null) {
            below.stop();
        }
        for (Iterator<ActivityController<? extends Activity>> it = stack.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> old = it.next();
            // Finished activities leave the stack, and FLAG_ACTIVITY_CLEAR_TASK removes all of
            // them, including the one just stopped.
            if (old.get().isFinishing() || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                old.destroy();
                it.remove();
            }
        }
        stack.push(controller);
        Activity activity = controller.get();
        // An activity that finished during its own setup is neither settled nor saved; follow()
        // moves past it.
        if (!activity.isFinishing()) {
            settle(activity);
            save(activity);
        }
        // follow may open further activities, so the activity returned can be a later one than
        // this.
        return follow(activity);
    }

    /** Opens what the activity started; if it finished instead, returns to the screen below it. */
    @SuppressWarnings("unchecked")
    private Activity follow(Activity activity) throws Exception {
        // The activity's own start first, else one made through the application context.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // Only activities of this app's package are opened; those of other apps are printed.
        if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(activity.getPackageName())) {
            return open(next);
        }
        if (next != null) {
            // A chooser wraps the real intent in EXTRA_INTENT; the inner one is printed when
            // present.
            Intent chosen = next.getParcelableExtra(Intent.EXTRA_INTENT);
            System.out.println("  starts: " + (chosen != null ? chosen : next).toUri(0));
        }
        // Drains every service start queued so far and runs each one through create and one start
        // command with startId 1.
        for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            Robolectric.buildService((Class<? extends Service>) Class.forName(service.getComponent().getClassName()), service).create().startCommand(0, 1);
        }
        // Pops only when the finishing activity is on top and is not the last one; a finishing
        // root stays on the stack.
        if (activity.isFinishing() && stack.size() > 1 && stack.peek().get() == activity) {
            stack.pop().pause().stop().destroy();
            Activity below = stack.peek().get();
            try {
                // Delivers the result code and data to the screen below, keyed by the finished
                // activity's intent; the shadow throws when there was no start for a result.
                shadowOf(below).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            } catch (RuntimeException notStartedForResult) {
                // it was started without asking for a result
            }
            // The screen below restarts and resumes before it is settled and saved.
            stack.peek().restart().resume();
            settle(below);
            save(below);
            // Recurses, because the screen below may itself start or finish on the result.
            return follow(below);
        }
        return activity;
    }

    /** The view with this id (the app's, else the framework's) in the dialog in front, else in the activity. */
    private View view(Activity activity, String idName) {
        Dialog dialog = dialog(activity);
        // The dialog's root comes first (null when no dialog shows), then the activity's.
        View[] roots = {dialog != null ? dialog.getWindow().getDecorView() : null, activity.getWindow().getDecorView()};
        for (View root : roots) {
            for (String pkg : new String[] {activity.getPackageName(), "android"}) {
                // Names resolve in the app's package first, then in "android", so framework ids
                // such as button1 are found too; 0 means no such name and is skipped.
                int id = activity.getResources().getIdentifier(idName, "id", pkg);
                View v = root == null || id == 0 ? null : root.findViewById(id);
                if (v != null) {
                    return v;
                }
            }
        }
        throw new IllegalArgumentException("no view with id " + idName + " on " + activity.getClass().getSimpleName());
    }

    /**
     * Collects v and every descendant that is an instance of type, depth first, into out.
     */
    private static void all(View v, Class<?> type, List<View> out) {
        if (type.isInstance(v)) {
            out.add(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            all(((ViewGroup) v).getChildAt(i), type, out);
        }
    }

    /** The preference with this key on the settings screen in front. */
    private static Preference preference(Activity activity, String key) {
        // Searches every fragment; the first PreferenceFragmentCompat holding the key wins. The
        // activity must be a FragmentActivity, or the cast throws.
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof PreferenceFragmentCompat && ((PreferenceFragmentCompat) f).findPreference(key) != null) {
                return ((PreferenceFragmentCompat) f).findPreference(key);
            }
        }
        throw new IllegalArgumentException("no preference " + key + " on " + activity.getClass().getSimpleName());
    }

    /** Taps the menu item: on a toolbar's own menu that holds it, else in the options menu. */
    private static void menu(Activity activity, int id) {
        // Collects every Toolbar anywhere in the window, depth first; the first one whose menu has
        // the id is used.
        List<View> bars = new ArrayList<>();
        all(activity.getWindow().getDecorView(), Toolbar.class, bars);
        for (View bar : bars) {
            if (((Toolbar) bar).getMenu().findItem(id) != null) {
                ((Toolbar) bar).getMenu().performIdentifierAction(id, 0);
                return;
            }
        }
        // No toolbar holds the id, so it falls back to the activity's options menu through the
        // shadow.
        shadowOf(activity).clickMenuItem(id);
    }

    /** An explicit Intent as another app sends it: CLASS (".x" within the app) and extras KEY=VALUE joined by '&'. */
    private Intent intent(String spec) {
        // Split with limit 2: everything after the first '?' is the extras part.
        String[] classExtras = spec.split("\\?", 2);
        // A leading '.' is prefixed with the app's package name, so ".ui.X" becomes that package
        // followed by ".ui.X".
        String cls = classExtras[0].startsWith(".") ? RuntimeEnvironment.getApplication().getPackageName() + classExtras[0] : classExtras[0];
        // NEW_TASK is set as a caller outside the app would set it; open() clears the stack only
        // for CLEAR_TASK.
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), cls).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        for (String pair : classExtras.length > 1 ? classExtras[1].split("&") : new String[0]) {
            String[] keyValue = pair.split("=", 2);
            // The whole value must be one {qr:…} or {uid:…} placeholder; anything else is put as a
            // plain string.
            Matcher value = Pattern.compile("\\{(qr|uid):([^}]*)}").matcher(keyValue[1]);
            // Same ':' and -1 split as in run(): {qr:login:open:d} yields {login, open, d, ""}.
            String[] qr = value.matches() ? (value.group(2) + ":").split(":", -1) : null;
            // A uid placeholder takes the uid of the first stored login for the domain; an empty
            // result list throws here.
            intent.putExtra(keyValue[0], qr == null ? keyValue[1] : value.group(1).equals("uid")
                    ? DataCenter.getLoginAccountDao().findByDomain(value.group(2)).get(0).uid
                    : Ui.SERVER.extensions().qrCode(qr[0], qr[1], qr[2].isEmpty() ? null : qr[2]));
        }
        return intent;
    }

    /** What a finishing screen hands back, if anything (an autofill authentication: what it fills). */
    private void printResult(Activity activity) {
        Intent data = shadowOf(activity).getResultIntent();
        int code = shadowOf(activity).getResultCode();
        // Printed only when there is data or RESULT_OK, so a cancel without data prints nothing;
        // codes other than OK appear as numbers.
        if (data != null || code == Activity.RESULT_OK) {
            System.out.println("  result: " + (code == Activity.RESULT_OK ? "OK" : code) + (autofill == null ? "" : autofill.released(data)));
        }
    }

    /**
     * Taps (or long-presses) the entry of the popup in front that reads TEXT, else the view that
     * shows TEXT (in the dialog in front first), or the clickable view around it.
     */
    private static void tap(Activity activity, String text, boolean hold) {
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        // Only a popup that is still showing is searched; its items are compared to the text
        // through String.valueOf.
        AdapterView<?> list = popup == null || !popup.isShowing() ? null : AccountScreens.firstIn(popup.getContentView(), ListView.class);
        for (int i = 0; list != null && i < list.getCount(); i++) {
            if (text.equals(String.valueOf(list.getItemAtPosition(i)))) {
                // Passes the row view made by the adapter, so a listener that reads the clicked
                // view gets one.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
                return;
            }
        }
        Dialog dialog = dialog(activity);
        // The dialog in front is searched before the activity's own window.
        View v = dialog == null ? null : showing(dialog.getWindow().getDecorView(), text);
        v = v != null ? v : showing(activity.getWindow().getDecorView(), text);
        if (v == null) {
            throw new IllegalArgumentException("nothing shows \"" + text + "\" on " + activity.getClass().getSimpleName());
        }
        // Climbs to the nearest clickable, or long-clickable, ancestor; it stops at the root,
        // which is then pressed anyway.
        while (!(hold ? v.isLongClickable() : v.isClickable()) && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        if (hold) {
            v.performLongClick();
        } else {
            v.performClick();
        }
    }

    /** The view, or if it has no click listener, the first view inside it that has one (a row's action icon). */
    private static View clickable(View v) {
        // Loops only while v has no listener. Each child is searched depth first and the first
        // result that has a listener wins; if none does, v itself is returned.
        for (int i = 0; !v.hasOnClickListeners() && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View inner = clickable(((ViewGroup) v).getChildAt(i));
            if (inner.hasOnClickListeners()) {
                return inner;
            }
        }
        return v;
    }

    /**
     * Depth-first search for a TextView whose whole text equals the given text; a view that is not
     * VISIBLE hides its whole subtree.
     */
    private static View showing(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = showing(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void save(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A window not yet measured has size 0, so the fallback of 480 by 800 still gives a bitmap
        // that can be drawn into.
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The third shot of a class named MainAT would be 03-MainAT.png.
        File file = new File(dir, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Updates shown, so run() saves again only when the texts change.
        shown = texts(activity);
        System.out.println("screen " + activity.getClass().getSimpleName() + " -> " + file + "\n  " + shown);
    }

    /**
     * A showing dialog that contains a ProgressBar counts as loading; only the latest dialog is
     * checked.
     */
    private static boolean busy() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.getWindow() != null
                && AccountScreens.firstIn(dialog.getWindow().getDecorView(), ProgressBar.class) != null;
    }

    /** The latest dialog showing over this activity, or null. */
    private static Dialog dialog(Activity activity) {
        // Newest first. Each dialog's context is unwrapped through its ContextWrapper bases until
        // it reaches this activity, so dialogs built on a wrapped context match too.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Context context = dialogs.get(i).getContext();
            while (context != activity && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (context == activity && dialogs.get(i).isShowing() && dialogs.get(i).getWindow() != null) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** The visible texts of the activity and of the dialog in front, one a line. */
    private static String texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), texts);
        Dialog dialog = dialog(activity);
        if (dialog != null) {
            texts.add("dialog:");
            texts(dialog.getWindow().getDecorView(), texts);
        }
        // Joined with a newline and two spaces, matching the indent that save prints.
        return String.join("\n  ", texts);
    }

    private static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Non-empty TextViews, and every EditText even when it is empty, so empty fields still
        // appear.
        if (v instanceof TextView && (((TextView) v).getText().length() > 0 || v instanceof EditText)) {
            String id = "";
            try {
                // Ids from View.generateViewId have 0 in their top byte and no resource name, so
                // they get no label.
                id = v.getId() == View.NO_ID || v.getId() >>> 24 == 0 ? "" : "#" + v.getResources().getResourceEntryName(v.getId()) + " ";
            } catch (RuntimeException notAResource) {
                // an id made at run time has no name
            }
            out.add(id + "\"" + ((TextView) v).getText() + "\"");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
