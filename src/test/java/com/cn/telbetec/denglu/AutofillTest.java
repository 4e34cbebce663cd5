/*
 * Checks the autofill service end to end through AutofillHost and the app's screens. Each test
 * starts from a newly signed-up user with a pattern set, autofill and autofill saving switched on,
 * and the shop app installed. AppSession drives the activities, draws patterns and reads started
 * intents, and tearDown closes what was opened. The tests cover saving a login only once, the
 * pattern lock on fills, a wrong pattern or a closed dialog, the settings switches, and being
 * signed out.
 */
package com.cn.telbetec.denglu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.service.autofill.FillResponse;
import android.view.autofill.AutofillManager;

import com.bright.lockview.PatternLockView;
import androidx.preference.PreferenceFragmentCompat;

import com.cn.telbetec.denglu.ui.autofill.AutofillAuthActivity;
import com.cn.telbetec.denglu.ui.autofill.AutofillSettingsAT;
import com.cn.telbetec.denglu.ui.guide.SplashActivity;
import com.cn.telbetec.denglu.ui.setting.SettingsActivity;
import com.cn.zenlenix.config.AppKVs;

import app.database2.DataCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAutofillManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * J24: AutofillServiceSub as the system's autofill host calls it (AutofillHost): a login typed into
 * another app is saved once, a later fill request for that app is locked behind
 * AutofillAuthActivity, whose pattern releases the user name and password.
 */
@RunWith(AppTestRunner.class)
public class AutofillTest {
    /**
     * The package of the other app whose login is saved and filled; its installed label is shop.
     */
    private static final String SHOP = "com.example.shop";
    /**
     * Tracks the activities this test opens, so tearDown can close them.
     */
    private final AppSession session = new AppSession();
    private AutofillHost host;

    @Before
    public void signedInWithAutofillOn() throws Exception {
        AppSession.signUp("secret123");
        // The stored pattern is the one that savedLoginIsFilledAfterThePattern draws as dots 0, 1,
        // 2, 5, 8.
        assertTrue(DataCenter.getUserDao().updatePin("01258"));
        AppKVs.getGeneralKVs().setAutofillEnabled(true);
        AppKVs.getGeneralKVs().setAutofillSaveEnabled(true);
        // Installed before the host is built, so the service can name a saved login after the app.
        AutofillHost.install(SHOP);
        host = new AutofillHost();
    }

    @After
    public void tearDown() {
        // Closes the activities and drops DataCenter's user, so the next test signs up afresh.
        session.closeAll();
    }

    @Test
    public void savedLoginIsFilledAfterThePattern() throws Exception {
        assertTrue(host.save(new AutofillHost.Form(SHOP), "bob", "pw-1"));
        Ui.awaitToast(RuntimeEnvironment.getApplication().getString(R.string.alert_account_saved));
        // A second save of the same login is accepted but changes nothing, leaving one stored
        // record for the app.
        assertTrue(host.save(new AutofillHost.Form(SHOP), "bob", "pw-1"));
        Ui.awaitToast(RuntimeEnvironment.getApplication().getString(R.string.alert_account_not_changed));
        assertEquals(1, DataCenter.getLoginAccountDao().findAutofillData(SHOP).size());

        AutofillHost.Form form = new AutofillHost.Form(SHOP);
        // With a pattern set, the fill answer carries no datasets, only an authentication that
        // unlocks them.
        FillResponse locked = host.fill(form, null);
        assertNotNull(locked.getAuthentication());
        assertNull(locked.getDatasets());

        AutofillAuthActivity auth = openAuthentication(locked);
        // Drawing the stored pattern finishes the screen with RESULT_OK and puts the released
        // response in its result intent.
        AppSession.draw(lockView(), 0, 1, 2, 5, 8);
        assertTrue(auth.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        FillResponse released = shadowOf(auth).getResultIntent().getParcelableExtra(AutofillManager.EXTRA_AUTHENTICATION_RESULT);
        assertEquals("user=bob, password=pw-1", AutofillHost.describe(form, released.getDatasets().get(0)));
    }

    @Test
    public void wrongPatternOrCloseReleasesNothing() throws Exception {
        assertTrue(host.save(new AutofillHost.Form(SHOP), "bob", "pw-1"));
        AutofillAuthActivity auth = openAuthentication(host.fill(new AutofillHost.Form(SHOP), null));
        // A wrong pattern leaves the screen open; closing the dialog then cancels it with no
        // result intent.
        AppSession.draw(lockView(), 0, 3, 6, 7);
        assertFalse(auth.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        assertTrue(auth.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(auth).getResultCode());
        assertNull(shadowOf(auth).getResultIntent());
    }

    /** bv asks for the pattern before filling; bt off, the service neither fills nor saves. */
    @Test
    public void settingsSwitchesDecideWhatTheServiceDoes() throws Exception {
        assertTrue(host.save(new AutofillHost.Form(SHOP), "bob", "pw-1"));
        // the system's autofill settings open the app through AutofillSettingsAT
        session.open(AutofillSettingsAT.class, null);
        // Opening AutofillSettingsAT only starts SplashActivity, so the settings screen is opened
        // separately.
        assertEquals(SplashActivity.class.getName(), AppSession.nextStarted().getComponent().getClassName());
        // Set before SettingsActivity opens, so that screen is built with autofill reported as
        // supported.
        Shadow.<ShadowAutofillManager>extract(RuntimeEnvironment.getApplication().getSystemService(AutofillManager.class)).setAutofillSupported(true);
        SettingsActivity settings = session.open(SettingsActivity.class, null).get();
        PreferenceFragmentCompat prefs = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentByTag("Settings");

        prefs.findPreference("bv").performClick();
        AutofillHost.Form form = new AutofillHost.Form(SHOP);
        FillResponse open = host.fill(form, null);
        assertNull(open.getAuthentication());
        assertEquals("user=bob, password=pw-1", AutofillHost.describe(form, open.getDatasets().get(0)));

        prefs.findPreference("bt").performClick();
        assertNull(host.fill(new AutofillHost.Form(SHOP), null));
        assertFalse(host.save(new AutofillHost.Form(SHOP), "carol", "pw-2"));

        // Turning bt back on asks the system to make this app the autofill service; a RESULT_OK
        // answer brings filling back.
        prefs.findPreference("bt").performClick();
        Intent ask = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_REQUEST_SET_AUTOFILL_SERVICE, ask.getAction());
        shadowOf(settings).receiveResult(ask, Activity.RESULT_OK, null);
        assertNotNull(host.fill(new AutofillHost.Form(SHOP), null).getDatasets());
    }

    @Test
    public void signedOutTheServiceNeitherFillsNorSaves() throws Exception {
        assertTrue(host.save(new AutofillHost.Form(SHOP), "bob", "pw-1"));
        // The login state is reset after the save, and both requests that follow go unanswered.
        AppKVs.resetLoginState();
        assertNull(host.fill(new AutofillHost.Form(SHOP), null));
        assertFalse(host.save(new AutofillHost.Form(SHOP), "carol", "pw-2"));
    }

    private AutofillAuthActivity openAuthentication(FillResponse response) throws Exception {
        // The authentication is sent as the system would send it on a tap; the started intent must
        // target AutofillAuthActivity and opens it with its extras.
        response.getAuthentication().sendIntent(RuntimeEnvironment.getApplication(), 0, null, null, null);
        Intent start = AppSession.nextStarted();
        assertEquals(AutofillAuthActivity.class.getName(), start.getComponent().getClassName());
        return session.open(AutofillAuthActivity.class, start).get();
    }

    private static PatternLockView lockView() {
        // Idling first lets the pattern dialog appear; the lock view is then taken from the latest
        // dialog.
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog().findViewById(R.id.patternLockView_auth_dialog);
    }
}
