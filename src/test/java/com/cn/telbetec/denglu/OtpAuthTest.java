/*
 * Opens the main screen for a signed-in user and moves to the authenticator tab. It drives that
 * tab's speed dial, dialogs, scanner, row menu and search, then compares the rows with codes from
 * OtpAuthUtils and with the entries in CredentialCache. The store is shared by every test in the
 * JVM, so secrets come from a seeded Random and each account gets a key of its own. Export
 * payloads are built field by field in protocol-buffer wire form. Several helpers advance the main
 * looper by a set time, because the speed dial, the search bar and list updates only act once that
 * time has passed.
 */
package com.cn.telbetec.denglu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Base64;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.cn.telbetec.denglu.entity.OtpAuthEntity;
import com.cn.telbetec.denglu.function.otpauth.Base32String;
import com.cn.telbetec.denglu.function.otpauth.OtpAuthUtils;
import com.cn.telbetec.denglu.ui.main.MainActivity;
import com.cn.zenlenix.widget.TitleBar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;

import auth.db.CredentialCache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * J15: the authenticator tab of a signed-in user. Accounts come in by hand, by a scanned otpauth
 * URI and by an authenticator export; codes follow RFC 6238/4226 (OtpAuthUtilsTest pins the
 * vectors); the item menu copies, renames and deletes; search filters the list.
 */
@RunWith(AppTestRunner.class)
public class OtpAuthTest {
    /** Base32 of the RFCs' ASCII secret "12345678901234567890". */
    private static final String SECRET = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ";
    private final AppSession session = new AppSession();
    private MainActivity main;
    private RecyclerView list;

    @Before
    public void onAuthenticatorTab() throws Exception {
        // openMain gives the controller of a main screen that already has a signed-in user.
        main = session.openMain().get();
        Ui.click(main, R.id.navigation_authenticator);
        list = main.findViewById(R.id.recyclerView_otp_auth);
    }

    @After
    public void tearDown() {
        session.closeAll();
    }

    @Test
    public void addByHandAndByScannedUriShowTheirCodes() throws Exception {
        addByHand("alice@example.com", SECRET);
        Ui.awaitToast(main.getString(R.string.tip_add_otp_success));
        // The time step is the wall clock divided by 30 seconds. The shown code must equal this
        // step's code or the next one's.
        long step = System.currentTimeMillis() / 30_000;
        assertEquals(1, shownCount());
        String code = pin(0);
        assertTrue(code, code.equals(spaced(SECRET, step)) || code.equals(spaced(SECRET, step + 1)));

        // a counter-based account at counter 0 shows RFC 4226's first code
        speedDial(R.id.menu_import_qr);
        Ui.scan(main, "otpauth://hotp/Example:bob?secret=" + SECRET + "&issuer=Example&counter=0");
        Ui.until(() -> shownCount() == 2);
        // The pin is shown in groups split by a no-break space, so that space is removed before
        // comparing. spaced() formats expected codes the same way.
        assertEquals("755224", pin(1).replace("\u00A0", ""));
        assertEquals("bob (Example)", ((TextView) row(1).findViewById(R.id.user_name_text)).getText().toString());
        // its refresh gives the next code, and the store keeps the counter that follows
        row(1).findViewById(R.id.remove_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("287082", pin(1).replace("\u00A0", ""));
        List<OtpAuthEntity> stored = CredentialCache.getInstance().queryAll();
        assertEquals(2, stored.size());
        // Type 1 is the counter-based kind; the export test shows type 0 for the time-based kind.
        assertEquals(1, stored.get(1).type);
        assertEquals(2, stored.get(1).counter);
    }

    @Test
    public void badSecretsAndBadUrisAreRefused() {
        // '!' is outside the Base32 alphabet, so Add leaves the dialog open with an error on the
        // secret field.
        AlertDialog add = addByHand("alice", "GEZDGNBV!Y3TQOJQ");
        assertTrue(add.isShowing());
        assertNotNull(((TextInputLayout) add.findViewById(R.id.secret_layout)).getError());
        add.dismiss();

        // An unknown otp type gives the decode error. A secret starting with '1', which is also
        // outside Base32, gives the no-valid-entry message. Neither scan stores anything.
        scanUri("otpauth://motp/a?secret=" + SECRET);
        assertEquals(main.getString(R.string.decode_error), snackbar());
        scanUri("otpauth://totp/a?secret=1ABC");
        assertEquals(main.getString(R.string.no_valid_entry), snackbar());
        assertTrue(CredentialCache.getInstance().queryAll().isEmpty());

        String secret = newSecret();
        scanUri("otpauth://totp/a?secret=" + secret);
        Ui.until(() -> shownCount() == 1);
        // Scanning a URI whose key is already stored imports nothing and shows the empty-import
        // message, so the store keeps one entry.
        scanUri("otpauth://totp/a?secret=" + secret);
        assertEquals(main.getString(R.string.tip_import_otp_empty), Ui.message(Ui.dialog()));
        assertEquals(1, CredentialCache.getInstance().queryAll().size());
    }

    @Test
    public void exportWithTwoAccountsIsImported() throws IOException {
        byte[] key = new byte[10];
        KEYS.nextBytes(key);
        // Each field-1 message is one account: key (1), name (2), optional issuer (3), kind (6)
        // and, for the second one, counter (7). The outer fields 3 and 4 are 1 and 0 here, a
        // payload complete in one code.
        byte[] payload = message(
                field(1, message(field(1, key), field(2, "carol"), field(3, "Mail"), varint(6, 2))),
                field(1, message(field(1, key), field(2, "dave"), varint(6, 1), varint(7, 5))),
                varint(2, 1), varint(3, 1), varint(4, 0));
        speedDial(R.id.menu_share_to);
        // The import from an export starts behind a confirmation dialog, which is accepted before
        // the scan.
        Ui.confirm();
        Ui.scan(main, "otpauth-migration://offline?data=" + Base64.encodeToString(payload, Base64.NO_WRAP));
        // Both accounts come in, and the result text is formatted with 2, 2 and 0.
        assertEquals(main.getString(R.string.import_result, 2, 2, 0), Ui.message(Ui.dialog()));
        assertEquals(2, shownCount());
        assertEquals("carol (Mail)", ((TextView) row(0).findViewById(R.id.user_name_text)).getText().toString());
        List<OtpAuthEntity> stored = CredentialCache.getInstance().queryAll();
        // The raw key bytes are stored as their Base32 text.
        assertEquals(Base32String.encode(key), stored.get(0).secret);
        assertEquals(0, stored.get(0).type);
        assertEquals(1, stored.get(1).type);
        // its code is shown for counter 5; the store keeps the one that follows
        assertEquals(6, stored.get(1).counter);
    }

    @Test
    public void exportSplitOverTwoCodesIsImported() throws IOException {
        String[] names = {"erin", "frank"};
        for (int index = 0; index < 2; index++) {
            byte[] key = new byte[10];
            KEYS.nextBytes(key);
            byte[] payload = message(field(1, message(field(1, key), field(2, names[index]), varint(6, 2))),
                    varint(2, 1), varint(3, 2), varint(4, index), varint(5, 77));
            speedDial(R.id.menu_share_to);
            Ui.confirm();
            Ui.scan(main, "otpauth-migration://offline?data=" + Base64.encodeToString(payload, Base64.NO_WRAP));
        }
        // the first code is kept until the second completes the batch; both accounts come in at once
        assertEquals(main.getString(R.string.import_result, 2, 2, 0), Ui.message(Ui.dialog()));
        assertEquals(2, shownCount());
        List<OtpAuthEntity> stored = CredentialCache.getInstance().queryAll();
        assertEquals("erin", stored.get(0).userName);
        assertEquals("frank", stored.get(1).userName);
    }

    @Test
    public void hotpUriWithoutCounterStartsAtZero() throws Exception {
        // A first counter account takes row 0, so the account under test sits at row 1.
        scanUri("otpauth://hotp/a?secret=" + newSecret() + "&counter=5");
        Ui.until(() -> shownCount() == 1);
        String secret = newSecret();
        scanUri("otpauth://hotp/b?secret=" + secret);
        Ui.until(() -> shownCount() == 2);
        // the second URI names no counter: it shows counter 0's code, and the store keeps 1
        assertEquals(OtpAuthUtils.generateCode(secret, 0, null), pin(1).replace("\u00A0", ""));
        assertEquals(1, CredentialCache.getInstance().queryAll().get(1).counter);
    }

    @Test
    public void itemMenuCopiesRenamesDeletesAndSearchFilters() {
        addByHand("alice", newSecret());
        Ui.until(() -> shownCount() == 1);
        addByHand("bob", newSecret());
        Ui.until(() -> shownCount() == 2);

        // Item 0 copies the row's pin. The clipboard gets the digits without the grouping space.
        menu(0, 0);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(pin(0).replace("\u00A0", ""), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Item 1 opens the edit dialog, and the new name is saved to the store.
        menu(1, 1);
        AlertDialog edit = Ui.dialog();
        ((TextInputLayout) edit.findViewById(R.id.account_name_layout)).getEditText().setText("robert");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("robert", CredentialCache.getInstance().queryAll().get(1).userName);

        Ui.click(main, R.id.imv_search_otp);
        // The search bar appears only after its animation, so 400 ms pass before its field is
        // read.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        EditText search = (EditText) ((TitleBar) main.findViewById(R.id.search_bar)).getCenterView();
        search.setText("rob");
        Ui.until(() -> shownCount() == 1);
        assertEquals("robert", ((TextView) row(0).findViewById(R.id.user_name_text)).getText().toString());
        // Clearing the search text shows both rows again.
        search.setText("");
        Ui.until(() -> shownCount() == 2);

        // Item 2 deletes the row once confirmed. Row 0 is the first account, so only the renamed
        // one remains.
        menu(0, 2);
        Ui.confirm();
        Ui.until(() -> shownCount() == 1);
        List<OtpAuthEntity> stored = CredentialCache.getInstance().queryAll();
        assertEquals(1, stored.size());
        assertEquals("robert", stored.get(0).userName);
    }

    /** Keys from a fixed seed, so that each run scans the same codes. */
    private static final Random KEYS = new Random(7);

    /** A new key: the app's store is one for all users of the test JVM, and an otpauth URI of a stored key counts as present. */
    private static String newSecret() {
        // Ten random bytes are 80 bits, which encode to 80 / 5 = 16 Base32 characters with no
        // padding.
        byte[] key = new byte[10];
        KEYS.nextBytes(key);
        return Base32String.encode(key);
    }

    /** Opens "add by hand" from the speed dial, fills it in and taps Add; returns the dialog. */
    private AlertDialog addByHand(String name, String secret) {
        speedDial(R.id.menu_add_google_auth);
        AlertDialog dialog = Ui.dialog();
        ((TextInputLayout) dialog.findViewById(R.id.userName_layout)).getEditText().setText(name);
        ((TextInputLayout) dialog.findViewById(R.id.secret_layout)).getEditText().setText(secret);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's result run before returning, so a caller can still see whether
        // the dialog stayed open.
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    /** Taps an action of the speed dial (it acts after the tap time). */
    private void speedDial(int action) {
        Ui.click(main, action);
        // The action fires only after the tap time, so 200 ms pass before the next step.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    private void scanUri(String uri) {
        speedDial(R.id.menu_import_qr);
        Ui.scan(main, uri);
    }

    /** Picks item ITEM (copy, edit, delete) of the row's menu. */
    private void menu(int row, int item) {
        // The copy button opens the row's popup menu, and Ui.popupItem picks the entry at that
        // index.
        row(row).findViewById(R.id.copy_button).performClick();
        Ui.popupItem(item);
    }

    /** The rows shown; the app's clock moves on a little, as the app's background work needs. */
    private int shownCount() {
        // 50 ms pass before counting, so the list update posted by the app's background work has a
        // chance to arrive.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        return list.getAdapter().getItemCount();
    }

    private android.view.View row(int position) {
        // A RecyclerView only has view holders for rows it has laid out, so it is measured and
        // laid out at 480 by 2000 before a holder is looked up.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String pin(int position) {
        return ((TextView) row(position).findViewById(R.id.pin_text)).getText().toString();
    }

    private static String spaced(String secret, long counter) throws Exception {
        return OtpAuthUtils.formatSpaced(OtpAuthUtils.generateCode(secret, counter, null), new StringBuilder());
    }

    private String snackbar() {
        // The snackbar appears after the scan is handled, so the test waits until its text view
        // exists.
        Ui.until(() -> main.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        return ((TextView) main.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    // protocol-buffer wire form of the export, written field by field
    private static byte[] message(byte[]... fields) throws IOException {
        // A message in wire form is simply its encoded fields one after another, so concatenating
        // them builds it, whether at the top level or nested.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] f : fields) {
            out.write(f);
        }
        return out.toByteArray();
    }

    private static byte[] field(int number, byte[] bytes) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        CodedOutputStream c = CodedOutputStream.newInstance(out);
        // writeBytes writes the tag (number × 8 + 2), then the length, then the bytes. Field 1
        // with a 10-byte key gives tag 10, length 10 and the key. flush pushes the buffered bytes
        // into out before it is read.
        c.writeBytes(number, ByteString.copyFrom(bytes));
        c.flush();
        return out.toByteArray();
    }

    private static byte[] field(int number, String text) throws IOException {
        // Text fields are written as their UTF-8 bytes.
        return field(number, text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private static byte[] varint(int number, long value) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        CodedOutputStream c = CodedOutputStream.newInstance(out);
        // writeInt64 writes the tag number × 8 followed by the value as a varint, so varint(6, 2)
        // gives the bytes 48 and 2.
        c.writeInt64(number, value);
        c.flush();
        return out.toByteArray();
    }
}
