/*
 * Collects the steps shared by the Robolectric tests: polling the main looper until app state
 * appears, turning RxJava requests into values, signing users up, reading toasts and dialogs, and
 * feeding the scanner, popups and document pickers. Most helpers idle the main looper after
 * acting, so callers can assert straight away. The waits use until, which fails the test after 30
 * seconds of wall-clock time. Started activities are consumed one at a time: started only peeks,
 * while awaitStarted takes the intent, so a later call sees the next start.
 */
package com.cn.telbetec.denglu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.cn.telbetec.denglu.data.net.UserAccountApi;
import com.cn.telbetec.denglu.ui.scan.ScanQrActivity;
import com.cn.zenlenix.config.AppKVs;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.king.zxing.DefaultCameraScan;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import io.reactivex.rxjava3.core.Observable;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/** Shared steps of the sign-in and profile tests: waiting for the app's requests, toasts, dialogs. */
public final class Ui {
    /** The server replacement that the runner started (tests run with AppTestRunner). */
    public static final StubServer SERVER = AppTestRunner.SERVER;

    private Ui() {
    }

    /** Runs the main looper until the condition holds (the app's requests answer on other threads). */
    public static void until(BooleanSupplier condition) {
        // A wall-clock deadline of 30 seconds; each round idles the main looper, tests the
        // condition, then sleeps 20 ms so that background threads can answer.
        for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            // The condition is tested only after idling, so even a condition that is already true
            // runs the looper once; callers use until(() -> true) for exactly that.
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than being swallowed.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** Subscribes on the main thread and waits for the first value (or completion). */
    public static <T> T await(Observable<T> request) {
        AtomicReference<Object> result = new AtomicReference<>();
        // onNext and onError store into the same slot; completion stores TRUE only if the slot is
        // still empty, so an Observable that completes without a value yields Boolean.TRUE.
        request.subscribe(result::set, result::set, () -> result.compareAndSet(null, Boolean.TRUE));
        until(() -> result.get() != null);
        // An error from the request fails the test, with the throwable as its cause.
        if (result.get() instanceof Throwable) {
            throw new AssertionError((Throwable) result.get());
        }
        // The cast is unchecked: after an empty completion the caller receives Boolean.TRUE
        // whatever T is.
        @SuppressWarnings("unchecked") T value = (T) result.get();
        return value;
    }

    /** A new user name and password; the server replacement lives as long as the test JVM. */
    public static String newName() {
        // Base-36 nanoTime keeps names distinct across tests in one JVM, where the server keeps
        // every account; for example, a nanoTime of 36 gives "u10".
        return "u" + Long.toString(System.nanoTime(), 36);
    }

    /** Signs up through UserAccountApi, as SignUpFragment does; the app then holds the user. */
    public static void signUp(String name, String password) {
        // Verification code "0" and no email.
        await(UserAccountApi.getInstance().signUp(name, password, "0", null));
    }

    /** Signs up with an email address, using the code the server sent to it. */
    public static void signUp(String name, String password, String email) {
        // The email code is sent first, so the server has a code to hand back through lastCodeFor.
        await(UserAccountApi.getInstance().sendEmailCode(email));
        await(UserAccountApi.getInstance().signUp(name, password, Ui.SERVER.lastCodeFor(email), email));
    }

    /** Signs in on another phone (its own udid), straight at the server replacement. */
    public static void signInElsewhere(String name, String password, String udid) throws IOException {
        // Posts JSON straight to the server's login path without going through the app, so the
        // server sees another device with this udid.
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER.baseUrl() + "api.example/V6/API/Login").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(("{\"userName\":\"" + name + "\",\"password\":\"" + password
                + "\",\"deviceInfo\":{\"udid\":\"" + udid + "\",\"name\":\"" + udid + "\"}}").getBytes(StandardCharsets.UTF_8));
        // Any status other than 200 fails the test.
        assertEquals(200, c.getResponseCode());
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        // Clicks, then idles once, so that whatever the click posted has run before the caller
        // asserts.
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The class name of the activity started last and not yet taken, or null. */
    public static String started(Activity activity) {
        Intent next = shadowOf(activity).peekNextStartedActivity();
        // Null when nothing was started or when the intent names no component.
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    /** Waits for the app to start an activity, checks its class and takes its intent. */
    public static Intent awaitStarted(Activity activity, Class<? extends Activity> expected) {
        until(() -> started(activity) != null);
        assertEquals(expected.getName(), started(activity));
        // getNextStartedActivity removes the intent, so the next started or awaitStarted call sees
        // the following start.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The text of the app's last toast (ToastUtils puts it into a ToastView). */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // The text is searched for in the toast's view tree instead of being read from the toast
        // itself.
        return toast == null ? null : text(toast.getView());
    }

    /** Waits for the app to show this toast. */
    public static void awaitToast(String expected) {
        // Only the latest toast is compared; an earlier toast with this text does not count.
        until(() -> expected.equals(toast()));
    }

    /**
     * A depth-first search that returns the first non-empty text among children; for example, a
     * group holding an empty label and "Saved" yields "Saved". A TextView passed in directly
     * returns its text even when empty.
     */
    private static String text(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = text(((ViewGroup) v).getChildAt(i));
                if (t != null && !t.isEmpty()) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Waits for an alert dialog (not a loading one) to show, and returns it. */
    public static AlertDialog dialog() {
        // An AlertDialog counts once it shows and has either message text or a visible positive
        // button, so an alert with neither is not returned yet.
        until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && (!message((AlertDialog) ShadowDialog.getLatestDialog()).isEmpty()
                || ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == View.VISIBLE));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static void confirm() {
        // Waits for the alert through dialog, presses its positive button and runs what the press
        // posted.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    public static String message(AlertDialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        // An alert without a message view yields "", so callers can test isEmpty without a null
        // check.
        return message == null ? "" : message.getText().toString();
    }

    /**
     * Opens the scanner screen that the activity started, shows its camera a QR code of the text
     * (made with ZXing core), and hands the screen's result back to the activity.
     */
    public static void scan(Activity caller, String text) {
        Intent intent = awaitStarted(caller, ScanQrActivity.class);
        // The scanner is built and set up so its camera scan is running before showQr feeds it a
        // frame.
        Activity scanner = Robolectric.buildActivity(ScanQrActivity.class, intent).setup().get();
        if (!showQr(text)) {
            throw new AssertionError("the scanner read no code");
        }
        // The scanner's own result code and intent are returned to the caller against the original
        // request intent.
        shadowOf(caller).receiveResult(intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** Picks item ITEM of the popup menu that shows. */
    public static void popupItem(int item) {
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's content is either the list itself or a layout that holds android.R.id.list.
        ListView items = content instanceof ListView ? (ListView) content : content.findViewById(android.R.id.list);
        // ITEM is passed as both the position and the id.
        items.performItemClick(items.getChildAt(item), item, item);
        ShadowLooper.idleMainLooper();
    }

    /** Item I of a list the server replacement keeps (its JSON classes are not the app's). */
    public static JsonObject json(List<?> list, int i) {
        // Each element's toString is parsed as JSON, which works only when the list's objects
        // print themselves as JSON.
        return JsonParser.parseString(String.valueOf(list.get(i))).getAsJsonObject();
    }

    /** Taps the main screen's scan button (the camera notice is confirmed the first time) and scans the text. */
    public static void scanButton(Activity main, String text) {
        // Read before the click; the camera notice is confirmed only when the flag was false
        // beforehand.
        boolean explained = AppKVs.getInstance().isCameraPermissionExplained();
        click(main, R.id.iv_scan);
        if (!explained) {
            confirm();
        }
        scan(main, text);
    }

    /**
     * Hands the camera that runs a frame that shows a QR code of the text in the middle of the
     * viewfinder; true when the scanner read one.
     */
    public static boolean showQr(String text) {
        // ZXing's detector misses a few perfect codes: the code is shown again with another mask, as another generator draws it
        for (int mask = -1; mask < 8; mask++) {
            // A mask of -1 sends no hint and lets ZXing choose; 0 to 7 force each of QR's eight
            // mask patterns in turn, stopping at the first that reads.
            if (showQr(text, mask < 0 ? Map.of() : Map.of(EncodeHintType.QR_MASK_PATTERN, mask))) {
                return true;
            }
        }
        // All nine tries failed.
        return false;
    }

    private static boolean showQr(String text, Map<EncodeHintType, ?> hints) {
        // A 300-pixel code centred in a 480 by 480 frame leaves a white border of (480 - 300) / 2
        // = 90 pixels.
        int size = 480, code = 300, edge = (size - code) / 2;
        BitMatrix qr;
        try {
            qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, code, code, hints);
        } catch (WriterException e) {
            // Text that QRCodeWriter cannot encode fails as an argument error.
            throw new IllegalArgumentException(e);
        }
        int[] argb = new int[size * size];
        for (int i = 0; i < argb.length; i++) {
            // Index i maps to column i % 480 and row i / 480, shifted by the border; for example,
            // i = 481 is pixel (1, 1), which gives x = y = -89, outside the code, so white.
            int x = i % size - edge, y = i / size - edge;
            argb[i] = x >= 0 && y >= 0 && x < code && y < code && qr.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
        }
        // False when no camera scan is running, so a scanner that has not started counts as having
        // read nothing.
        return DefaultCameraScan.running() != null && DefaultCameraScan.running().scanFrame(argb, size, size);
    }

    /**
     * Answers the document picker (ACTION_OPEN_DOCUMENT, ACTION_CREATE_DOCUMENT, ACTION_GET_CONTENT)
     * that the activity opened last with a file of this machine, as the system's document provider
     * (PickedFile) would: the app reads it, or writes it, through the content resolver. Returns the
     * picker's intent.
     */
    public static Intent answerDocument(Activity activity, File file) {
        // Takes the last activity started for a result, which must be the picker.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri uri = PickedFile.of(file);
        // Any write the app makes through the content resolver lands in the file; each call of the
        // supplier opens the file anew, truncating it.
        shadowOf(activity.getContentResolver()).registerOutputStreamSupplier(uri, () -> {
            try {
                return new FileOutputStream(file);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        // The picked uri comes back as the result's data, with RESULT_OK.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        ShadowLooper.idleMainLooper();
        return picker;
    }
}
