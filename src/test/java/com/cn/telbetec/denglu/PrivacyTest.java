/*
 * Drives the privacy screens under Robolectric against SERVER. Each test signs up a fresh user,
 * then either certifies an identity through the manager and the identity form, or opens the
 * authorisation screen for a scanned site request. check() walks the manager's second row into the
 * form, types name and ID number, answers the document picker with an in-memory JPEG and confirms.
 * The tests then read dialogs, the form's result code and IdentityCertStore. CtIdAuth's authorised
 * identity is static, so closeAll clears it after every test, and the session closes the
 * activities the tests opened.
 */
package com.cn.telbetec.denglu;

import static com.cn.telbetec.denglu.Ui.SERVER;
import static com.cn.telbetec.denglu.Ui.click;
import static com.cn.telbetec.denglu.Ui.type;
import static com.cn.telbetec.denglu.Ui.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cn.telbetec.denglu.entity.ScanResult;
import com.cn.telbetec.denglu.ui.privacy.PrivacyAuthAT;
import com.cn.telbetec.denglu.ui.privacy.PrivacyCtIdAT;
import com.cn.telbetec.denglu.ui.privacy.PrivacyManagerAT;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import ctid.CtIdAuth;
import store.IdentityCertStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** J28: an identity certificate from the privacy screens (name, ID number, ID photo), and a site asking for it. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrivacyTest {
    /**
     * Records every activity opened through session.open, so closeAll can close them all after
     * each test.
     */
    private final AppSession session = new AppSession();

    @Before
    public void signUp() {
        // Every test starts signed up under a fresh name from Ui.newName, so accounts on SERVER do
        // not collide between tests.
        Ui.signUp(Ui.newName(), "abc12345");
    }

    @After
    public void closeAll() {
        // Clears the static identity that aSiteAsksForTheAuthorisedIdentity sets, so a later test
        // starts with no authorised identity.
        CtIdAuth.setAuthorizedIdentity(null);
        session.closeAll();
    }

    /** A JPEG of the ID card's photo side, as the document picker hands it back (a content Uri). */
    private static Uri photo() {
        // System.nanoTime gives each call its own Uri, so the two check calls in one test register
        // their streams under different keys.
        Uri uri = Uri.parse("content://com.android.providers.media.documents/document/image%3A" + System.nanoTime());
        Bitmap card = Bitmap.createBitmap(316, 200, Bitmap.Config.ARGB_8888);
        card.eraseColor(0xFF8899AA);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Encodes the single-colour bitmap as JPEG at quality 90; these bytes become what the
        // resolver returns for the Uri.
        card.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // Registered on the shadow content resolver, so opening an input stream on this Uri yields
        // the JPEG bytes.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(jpeg.toByteArray()));
        return uri;
    }

    /** The identity row's add button on the manager, the form filled, the photo picked, confirmed. */
    private PrivacyCtIdAT check(PrivacyManagerAT manager, String name, String idNumber) {
        RecyclerView list = manager.findViewById(R.id.recyclerView_privacy_manager);
        // The rows are laid out asynchronously; wait until a second child exists before tapping
        // the button inside it at index 1.
        until(() -> list.getChildCount() > 1);
        list.getChildAt(1).findViewById(R.id.button_add).performClick();
        // awaitStarted returns the intent the manager started, and opening it through session
        // registers the form for closeAll.
        PrivacyCtIdAT at = session.open(PrivacyCtIdAT.class, Ui.awaitStarted(manager, PrivacyCtIdAT.class)).get();
        type(at, R.id.et_name, name);
        type(at, R.id.et_id_number, idNumber);
        click(at, R.id.btn_select_pic);
        // Tapping the picture button must start ACTION_OPEN_DOCUMENT; the test answers that intent
        // instead of a real picker.
        Intent picker = shadowOf(at).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // Answers RESULT_OK with the photo Uri as data, as a picker does after a choice.
        shadowOf(at).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(photo()));
        // Confirms without waiting, because callers check different outcomes: a toast, a failure
        // dialog, or a finished form.
        click(at, R.id.btn_confirm);
        return at;
    }

    @Test
    public void aRegisteredIdentityIsCertifiedAndKept() {
        // The name and 18-character ID number must be on SERVER's register for the check to pass.
        SERVER.accounts().registerIdentity("Li Lei", "11010119900307123X");
        PrivacyManagerAT manager = session.open(PrivacyManagerAT.class, null).get();
        PrivacyCtIdAT at = check(manager, "Li Lei", "11010119900307123X");
        // Ui.confirm answers the dialog shown after the check; only then does the test wait for
        // the form to finish with RESULT_OK.
        Ui.confirm();
        until(at::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(at).getResultCode());
        assertTrue(IdentityCertStore.isCertified());

        // The form's result is handed to the manager by hand so the list refreshes; the intent
        // only names the form class.
        shadowOf(manager).receiveResult(new Intent(manager, PrivacyCtIdAT.class), Activity.RESULT_OK, null);
        RecyclerView list = manager.findViewById(R.id.recyclerView_privacy_manager);
        // The summary masks the registered name: of its six characters the expected text keeps the
        // first, "L", and shows five stars.
        until(() -> "L*****".equals(((TextView) list.getChildAt(1).findViewById(R.id.tv_summary)).getText().toString()));
    }

    @Test
    public void aBadIdNumberIsRefusedAndAnUnknownIdentityIsNotCertified() {
        SERVER.accounts().registerIdentity("Li Lei", "11010119900307123X");
        PrivacyManagerAT manager = session.open(PrivacyManagerAT.class, null).get();
        // A 16-character number, two short of the 18 used at registration, is refused on the form
        // itself.
        check(manager, "Li Lei", "1101011990030712");
        Ui.awaitToast("请先输入18位身份证号");
        // The refusal is a toast only; ShadowDialog has recorded no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());

        // Correct length, but a name SERVER never registered, so the check runs and fails.
        PrivacyCtIdAT at = check(manager, "Han Meimei", "11010119900307123X");
        // Only the start of the failure message is fixed; startsWith leaves the rest of it free.
        assertTrue(Ui.message(Ui.dialog()).startsWith("验证失败"));
        Ui.confirm();
        until(at::isFinishing);
        // Confirming the failure closes the form with RESULT_CANCELED and leaves the store
        // uncertified.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(at).getResultCode());
        assertFalse(IdentityCertStore.isCertified());
    }

    @Test
    public void aSiteAsksForTheAuthorisedIdentity() {
        // SERVER opens a scan session for an id_info request and returns the token that the
        // scanned text is built from.
        String token = SERVER.extensions().openScanSession("id_info", "open", "school.example", "https://school.example/", "School");
        // The scanned text is token:id_info:open:1, parsed as the scanner would; authType 1 goes
        // to the screen as it is.
        Intent intent = new Intent().putExtra("scanResult", ScanResult.parse(token + ":id_info:open:1")).putExtra("authType", 1);
        PrivacyAuthAT refused = session.open(PrivacyAuthAT.class, intent).get();
        // With no authorised identity yet, the confirm button stays disabled.
        assertFalse(refused.findViewById(R.id.tv_confirm_login_confirm).isEnabled());

        // CtIdAuth's static authorised identity is what the next screen shows and sends; closeAll
        // clears it.
        CtIdAuth.setAuthorizedIdentity("Li Lei");
        // The same intent opens a second screen, which now reads the identity.
        PrivacyAuthAT at = session.open(PrivacyAuthAT.class, intent).get();
        assertEquals("Li Lei", at.<TextView>findViewById(R.id.tv_summary).getText().toString());
        click(at, R.id.tv_confirm_login_confirm);
        until(at::isFinishing);
        // The first message the session received is the screen's answer; its toString is parsed as
        // JSON.
        Object sent = SERVER.extensions().session(token).received.get(0);
        JsonObject received = JsonParser.parseString(sent.toString()).getAsJsonObject();
        assertEquals("id_info", received.get("path").getAsString());
        // The answer carries the request's path and the authorised name as info.
        assertEquals("Li Lei", received.get("info").getAsString());
    }
}
