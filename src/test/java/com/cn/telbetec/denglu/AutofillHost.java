/*
 * Acts as the autofill framework toward AutofillServiceSub. The constructor creates the service
 * and keeps its binder interface. Form builds another app's login screen, whose AssistStructure
 * makes up each request. fill and save send their requests and wait for the callbacks. Each
 * context takes the next value of requestId, and save first runs a fill and then hands that fill's
 * client state back. request and released are string-based steps: request keeps its form in the
 * field form, so released can describe what an authentication result fills into it.
 */
package com.cn.telbetec.denglu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.assist.AssistStructure;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.service.autofill.AutofillService;
import android.service.autofill.Dataset;
import android.service.autofill.FillContext;
import android.service.autofill.FillRequest;
import android.service.autofill.FillResponse;
import android.service.autofill.IAutoFillService;
import android.service.autofill.IFillCallback;
import android.service.autofill.ISaveCallback;
import android.service.autofill.SaveRequest;
import android.text.InputType;
import android.view.autofill.AutofillId;
import android.view.autofill.AutofillManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cn.telbetec.denglu.ui.autofill.AutofillServiceSub;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The system's autofill host, as far as the app's service sees it: another app's login screen (a
 * user-name and a password field) whose AssistStructure the framework builds from its views, and
 * the fill and save requests sent to AutofillServiceSub through the binder interface it returns.
 */
public final class AutofillHost {
    /**
     * The service's binder interface, used for every request; answers come back through callback
     * stubs.
     */
    private final IAutoFillService service;
    /**
     * Counts contexts, starting at 1. A save takes two values: one for its own fill and one for
     * its save context.
     */
    private int requestId;
    /**
     * The last form that request built, which released reads.
     */
    private Form form;

    public AutofillHost() {
        // The bind intent carries SERVICE_INTERFACE, the action that autofill services are bound
        // with, so onBind returns the service's binder.
        Intent bind = new Intent(AutofillService.SERVICE_INTERFACE);
        IBinder binder = Robolectric.buildService(AutofillServiceSub.class, bind).create().get().onBind(bind);
        // The binder lives in this process, so asInterface returns the service's own stub rather
        // than a proxy.
        service = IAutoFillService.Stub.asInterface(binder);
    }

    /** The other app, installed with a label (the service names a saved login after it). */
    public static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // The label is the part after the last dot: com.example.shop is labelled shop, and a name
        // without a dot keeps its whole text.
        info.applicationInfo.nonLocalizedLabel = pkg.substring(pkg.lastIndexOf('.') + 1);
        // Only a package entry is installed, with no activities.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The other app's login screen: a user-name field and a password field. */
    public static final class Form {
        final String pkg;
        final Activity screen;
        final EditText user;
        final EditText password;

        public Form(String pkg) {
            this.pkg = pkg;
            // A plain Activity hosts the fields, because the service sees only the structure and
            // the component name that context sets.
            screen = Robolectric.buildActivity(Activity.class).setup().get();
            LinearLayout column = new LinearLayout(screen);
            user = new EditText(screen);
            // The user field is marked only by its hint and the password field only by its input
            // type; neither carries an autofill hint.
            user.setHint("username");
            password = new EditText(screen);
            password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            column.addView(user);
            column.addView(password);
            screen.setContentView(column);
            // Idling lets the content view attach, so the layout is in place before any structure
            // is built from it.
            ShadowLooper.idleMainLooper();
        }

        public AutofillId userId() {
            return user.getAutofillId();
        }

        public AutofillId passwordId() {
            return password.getAutofillId();
        }

        /** What the framework hands to the service: the screen's structure, under the other app's name. */
        FillContext context(int requestId) {
            // The structure is built from the screen's current views on each call, so a context
            // taken after typing carries the typed text.
            AssistStructure structure = new AssistStructure(screen, true, 0);
            // The component becomes PKG.LoginActivity, such as com.example.shop.LoginActivity, so
            // the service sees the other app's package and not the hosting test activity.
            structure.setActivityComponent(new ComponentName(pkg, pkg + ".LoginActivity"));
            // The user field is given as the focused field.
            return new FillContext(requestId, structure, user.getAutofillId());
        }
    }

    /** The user focuses the form: a fill request. Returns the service's answer, or null if it gave none. */
    public FillResponse fill(Form form, android.os.Bundle clientState) throws Exception {
        List<FillContext> contexts = new ArrayList<>();
        // A single context whose fresh request id is shared with the FillRequest.
        contexts.add(form.context(++requestId));
        AtomicReference<Object> answer = new AtomicReference<>();
        // The client state is passed through as given; fill(form, null) is a first request with no
        // state.
        service.onFillRequest(new FillRequest(requestId, contexts, new ArrayList<>(), clientState, 0, null, null), new IFillCallback.Stub() {
            @Override
            public void onCancellable(android.os.ICancellationSignal cancellation) {
            }

            @Override
            public void onSuccess(FillResponse response) {
                // A null response is stored as "none", so the wait ends at once instead of running
                // its full 3 s.
                answer.set(response == null ? "none" : response);
            }

            @Override
            public void onFailure(int id, CharSequence message) {
                // A failure also ends the wait; like "none" it is not a FillResponse, so fill
                // returns null.
                answer.set("failed: " + message);
            }
        });
        settle(answer);
        return answer.get() instanceof FillResponse ? (FillResponse) answer.get() : null;
    }

    /**
     * The user submits the form after typing: the system asks the service to save when its last
     * answer named the fields to save (SaveInfo), handing back that answer's client state.
     * Returns whether the service took the request.
     */
    public boolean save(Form form, String user, String password) throws Exception {
        // A save starts with a fill on the empty form, as focusing the form would; if that fill
        // gets no answer or no SaveInfo, no save is requested.
        FillResponse focused = fill(form, null);
        if (focused == null || focused.getSaveInfo() == null) {
            return false;
        }
        // The text is typed after that fill, so only the save context carries the values.
        form.user.setText(user);
        form.password.setText(password);
        ArrayList<FillContext> contexts = new ArrayList<>();
        contexts.add(form.context(++requestId));
        AtomicReference<Object> answer = new AtomicReference<>();
        // The fill's client state goes back with the save, tying the save to that fill answer.
        service.onSaveRequest(new SaveRequest(contexts, focused.getClientState(), null), new ISaveCallback.Stub() {
            @Override
            public void onSuccess(android.content.IntentSender intentSender) {
                answer.set(Boolean.TRUE);
            }

            @Override
            public void onFailure(CharSequence message) {
                answer.set(Boolean.FALSE);
            }
        });
        settle(answer);
        // True only after onSuccess; a failure, or no answer within 3 s, gives false.
        return Boolean.TRUE.equals(answer.get());
    }

    /** Runs the app until the service answered, or for 3 s (it may answer nothing). */
    private static void settle(AtomicReference<Object> answer) throws InterruptedException {
        // At most 150 rounds of 20 ms, about 3 s; each round idles first, so callbacks posted to
        // the main thread can run.
        for (int i = 0; i < 150 && answer.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /**
     * RunApp's steps: {@code save:PKG=USER/PASSWORD} sends the save request of app PKG's login
     * screen with these typed in, {@code fill:PKG} the fill request of that screen, empty; an
     * answer locked behind authentication is tapped, so its screen opens. Returns the answer.
     */
    public String request(String step) throws Exception {
        // Both prefixes are five characters, so substring(5) leaves the rest.
        // "save:com.example.shop=bob/pw-1" gives PKG com.example.shop and bob/pw-1, which splits
        // again into user bob and password pw-1. A fill step has no "=", so it gives PKG alone.
        String[] pkgLogin = step.substring(5).split("=", 2);
        install(pkgLogin[0]);
        // Each step installs the app and builds a new form, kept in form for released.
        form = new Form(pkgLogin[0]);
        if (step.startsWith("save:")) {
            String[] login = pkgLogin[1].split("/", 2);
            return save(form, login[0], login[1]) ? "save request taken" : "no answer";
        }
        FillResponse response = fill(form, null);
        if (response != null && response.getAuthentication() != null) {
            // Sending the authentication IntentSender opens the app's authentication screen, as a
            // tap on the locked answer would.
            response.getAuthentication().sendIntent(RuntimeEnvironment.getApplication(), 0, null, null, null);
            return "locked until authenticated";
        }
        // Otherwise only the first dataset is described; no response, or one without datasets,
        // reads as "no answer".
        return response == null || response.getDatasets() == null ? "no answer" : describe(form, response.getDatasets().get(0));
    }

    /** What the authentication screen's result fills in the last form, if anything. */
    public String released(Intent data) {
        // A missing result intent or extra gives an empty string; otherwise the text starts with
        // ", fills ", so it can follow request's answer.
        FillResponse filled = data == null ? null : data.getParcelableExtra(AutofillManager.EXTRA_AUTHENTICATION_RESULT);
        return filled == null || filled.getDatasets() == null ? "" : ", fills " + describe(form, filled.getDatasets().get(0));
    }

    /** The values that a dataset fills in, as "field=value" pairs, the form's fields by name. */
    public static String describe(Form form, Dataset dataset) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < dataset.getFieldIds().size(); i++) {
            AutofillId id = dataset.getFieldIds().get(i);
            // Fields are named by comparing ids with the form's two fields, and any other id
            // prints as its toString. Values pair with ids by position, which gives for example
            // "user=bob, password=pw-1".
            String name = id.equals(form.userId()) ? "user" : id.equals(form.passwordId()) ? "password" : id.toString();
            out.add(name + "=" + dataset.getFieldValues().get(i).getTextValue());
        }
        return String.join(", ", out);
    }
}
