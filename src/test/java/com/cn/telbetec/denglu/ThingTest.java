/*
 * Covers binding an NFC security token from ThingPanelAT, encrypting a login's password onto it
 * from the login's detail, reading it back, and unbinding with or without encrypted passwords
 * present. Before each test a user signs up, and NFC is reported as present and enabled. holdToken
 * delivers the token's tag intent to the open activity and waits for it to finish; its result code
 * and intent are then read, or passed back to the panel by hand. In these tests ThingActionAT
 * answers 11 for a bind, 12 for an unbind and 13 for an unbind with batch decryption. The
 * accountTag reads 3 after encryption and 0 after decryption.
 */
package com.cn.telbetec.denglu;

import static com.cn.telbetec.denglu.Ui.click;
import static com.cn.telbetec.denglu.Ui.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cn.telbetec.denglu.data.net.UserAccountApi;
import com.cn.telbetec.denglu.entity.LoginAccount;
import com.cn.telbetec.denglu.ui.account.login.AccountDetail_LoginAT;
import com.cn.telbetec.denglu.ui.thing.ThingActionAT;
import com.cn.telbetec.denglu.ui.thing.ThingDataExchangeAT;
import com.cn.telbetec.denglu.ui.thing.ThingDecryptAT;
import com.cn.telbetec.denglu.ui.thing.ThingNotBindDialog;
import com.cn.telbetec.denglu.ui.thing.ThingPanelAT;

import app.database2.DataCenter;
import app.nfc.BindIdFormatter;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.nfc.SecurityKeyStub;

/** J27: the security token (the stand-in tag) bound from the panel, a login's password written to it and read back. */
@RunWith(AppTestRunner.class)
public class ThingTest {
    private final AppSession session = new AppSession();
    /**
     * One token per test; it keeps its bound user and hardware id across the bind, encrypt and
     * decrypt steps.
     */
    private final SecurityKeyStub token = new SecurityKeyStub();

    @Before
    public void signUpWithNfcOn() {
        Ui.signUp(Ui.newName(), "abc12345");
        // The package manager reports NFC, and the default adapter is switched on before any thing
        // screen opens.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
    }

    @After
    public void closeAll() {
        session.closeAll();
    }

    /** Holds the token to the activity in front, as the tag dispatch would, and waits until it closes. */
    private <T extends Activity> T holdToken(Class<T> cls, Intent intent) {
        ActivityController<T> at = session.open(cls, intent);
        // The tag arrives as a new intent on the activity that is already open, and that activity
        // finishes once it has handled it.
        at.newIntent(token.intent());
        until(at.get()::isFinishing);
        return at.get();
    }

    private LoginAccount login(String password) {
        LoginAccount account = new LoginAccount();
        account.accountName = "mail";
        account.userName = "alice";
        account.password = password;
        assertTrue(DataCenter.getLoginAccountDao().insertNew(account));
        // Reads the login back so the returned copy carries its stored uid; searchAccounts("mail")
        // takes the first match, and each test inserts at most one login.
        return DataCenter.getLoginAccountDao().searchAccounts("mail").get(0);
    }

    /** Binds the token from the panel (result 11 back to it); the panel shows the token's id, masked. */
    private ThingPanelAT bindFromPanel() {
        ThingPanelAT panel = session.open(ThingPanelAT.class, null).get();
        click(panel, R.id.btn_bind_security_thing);
        ThingActionAT bind = holdToken(ThingActionAT.class, Ui.awaitStarted(panel, ThingActionAT.class));
        // A bind answers with result 11, and the token now records this user's uid.
        assertEquals(11, shadowOf(bind).getResultCode());
        assertEquals(DataCenter.getUser().uid, token.boundUser());
        // The child's result is handed to the panel by hand, with the same code 11 and the child's
        // result intent.
        shadowOf(panel).receiveResult(new Intent(panel, ThingActionAT.class), 11, shadowOf(bind).getResultIntent());
        // The id shown must be exactly the token's hardware id as BindIdFormatter formats it.
        until(() -> panel.findViewById(R.id.layer_bind_info).getVisibility() == View.VISIBLE
                && BindIdFormatter.INSTANCE.format(token.hardwareId()).equals(panel.<TextView>findViewById(R.id.tv_bind_thing_id).getText().toString()));
        return panel;
    }

    private AccountDetail_LoginAT detail(LoginAccount account) {
        // The detail finds its login by uid alone; the intent carries no component because
        // session.open names the class.
        return session.open(AccountDetail_LoginAT.class, new Intent().putExtra("accountUId", account.uid)).get();
    }

    /** A new login's password written to the token from its detail (Data exchange). */
    private AccountDetail_LoginAT encryptFromDetail(String password) {
        AccountDetail_LoginAT detail = detail(login(password));
        click(detail, R.id.item_data_exchange);
        ThingDataExchangeAT exchange = holdToken(ThingDataExchangeAT.class, Ui.awaitStarted(detail, ThingDataExchangeAT.class));
        // RESULT_OK means the password was written to the token.
        assertEquals(Activity.RESULT_OK, shadowOf(exchange).getResultCode());
        return detail;
    }

    @Test
    public void bindThenEncryptAPasswordAndReadItBack() {
        bindFromPanel();
        AccountDetail_LoginAT detail = encryptFromDetail("s3cret-Pass");
        LoginAccount stored = DataCenter.getLoginAccountDao().searchAccounts("mail").get(0);
        // After encryption the stored password is no longer the plaintext, and the tag reads 3.
        assertEquals(3, stored.accountTag);
        assertNotEquals("s3cret-Pass", stored.password);

        // The stored ciphertext goes to the decrypt screen, and the plaintext comes back in the
        // plaintText extra.
        ThingDecryptAT.Starter.start(detail, stored.password);
        ThingDecryptAT decrypt = holdToken(ThingDecryptAT.class, Ui.awaitStarted(detail, ThingDecryptAT.class));
        assertEquals("s3cret-Pass", shadowOf(decrypt).getResultIntent().getStringExtra("plaintText"));
    }

    @Test
    public void unbindClearsTheBindingHereAndOnTheServerAndKeepsTheUserSignedIn() {
        ThingPanelAT panel = bindFromPanel();
        click(panel, R.id.btn_sync_security_thing);
        // The sync toast is awaited first, so the unbind starts only after the backup step has
        // finished.
        Ui.awaitToast(panel.getString(R.string.thing_sync_backup_local_success));
        click(panel, R.id.btn_unbind_security_thing);
        Ui.confirm();
        ThingActionAT unbind = holdToken(ThingActionAT.class, Ui.awaitStarted(panel, ThingActionAT.class));
        assertNull(token.boundUser());
        // Result 12 reports a plain unbind; the panel then clears isBindThing, and the server
        // reports the thing as unbound.
        shadowOf(panel).receiveResult(new Intent(panel, ThingActionAT.class), 12, shadowOf(unbind).getResultIntent());
        until(() -> !DataCenter.getUser().isBindThing);
        assertTrue(Ui.await(UserAccountApi.getInstance().getSecureThing()).isUnbound());
        // A new login made after unbinding is refused data exchange, just as when no token was
        // ever bound.
        assertRefused(detail(login("s3cret-Pass")));
    }

    @Test
    public void unbindingWithEncryptedPasswordsDecryptsThemFirst() {
        ThingPanelAT panel = bindFromPanel();
        encryptFromDetail("s3cret-Pass");
        click(panel, R.id.btn_unbind_security_thing);
        Ui.confirm();
        ThingActionAT batch = holdToken(ThingActionAT.class, Ui.awaitStarted(panel, ThingActionAT.class));
        // With an encrypted password present, unbind returns 13 instead and carries
        // batch_decrypt_result, expected to be exactly {1, 1} for the one encrypted login.
        assertEquals(13, shadowOf(batch).getResultCode());
        assertArrayEquals(new int[]{1, 1}, shadowOf(batch).getResultIntent().getIntArrayExtra("batch_decrypt_result"));
        LoginAccount stored = DataCenter.getLoginAccountDao().searchAccounts("mail").get(0);
        // Unbinding restored the plaintext and tag 0 before it released the token.
        assertEquals(0, stored.accountTag);
        assertEquals("s3cret-Pass", stored.password);
    }

    @Test
    public void dataExchangeWithoutABoundTokenOffersThePanel() {
        assertRefused(detail(login("s3cret-Pass")));
    }

    private static void assertRefused(AccountDetail_LoginAT detail) {
        click(detail, R.id.item_data_exchange);
        // One second of looper time lets the detail check the binding and show its dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The dialog is found under the tag ThingUnBindDialog but must be an instance of
        // ThingNotBindDialog.
        assertTrue(detail.getSupportFragmentManager().findFragmentByTag("ThingUnBindDialog") instanceof ThingNotBindDialog);
        assertNull(Ui.started(detail));
    }
}
