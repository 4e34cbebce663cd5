/*
 * Checks what the main screen's scan button does with each kind of scanned text. Text goes in
 * through Ui.scanButton, and the activities it starts are followed with session.open. onMainScreen
 * opens the main screen and saves one shop.example login for alice, which the login,
 * change-password and deleted-login tests use. Site sessions are opened on SERVER.extensions(),
 * and session(uuid).received lists the JSON the app sent, read back through Ui.json. Hand-built
 * codes take the form uuid:action:type:105.
 */
package com.cn.telbetec.denglu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cn.gardelin.ui.browse.BrowseActivity2;
import com.cn.telbetec.denglu.entity.LoginAccount;
import com.cn.telbetec.denglu.ui.account.login.EditAccountLoginAT;
import com.cn.telbetec.denglu.ui.main.MainActivity;
import com.cn.telbetec.denglu.ui.privacy.DemoForLeakInfoAT;
import com.cn.telbetec.denglu.ui.privacy.PrivacyAuthAT;
import com.cn.telbetec.denglu.ui.scan.LoginConfirmActivity;
import com.cn.telbetec.denglu.ui.scan.PluginStateActivity;
import com.cn.telbetec.denglu.ui.scan.ScanChangePswActivity;
import com.cn.telbetec.denglu.ui.scan.ScanRegisterActivity;
import com.google.gson.JsonObject;

import app.backup.CryptoUtils;
import app.database2.DataCenter;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.Extensions;
import stubs.server.Privacy;

/**
 * J16: the scan button of the main screen opens the scanner (the camera allowed), and what the
 * scanner reads is handed on in handleScanContent's order. A site's login QR code ends with the
 * chosen account at the site (the server replacement's scan session).
 */
@RunWith(AppTestRunner.class)
public class ScanHubTest {
    private final AppSession session = new AppSession();
    private MainActivity main;

    @Before
    public void onMainScreen() throws Exception {
        main = session.openMain().get();
        saveLogin("Shop", "alice", "pw-1", "https://shop.example/login");
    }

    @After
    public void tearDown() {
        session.closeAll();
    }

    @Test
    public void siteLoginCodeSendsTheChosenAccount() {
        // Opens a login session for shop.example; the code is its uuid followed by
        // ":login:js:105".
        String uuid = Ui.SERVER.extensions().openScanSession("scan", "js", "shop.example", "https://shop.example/login", "Shop");
        scan(uuid + ":login:js:105");
        LoginConfirmActivity confirm = session.open(LoginConfirmActivity.class, Ui.awaitStarted(main, LoginConfirmActivity.class)).get();
        TextView chosen = confirm.findViewById(R.id.check_log_in);
        // alice's login is the only one for the site, so the confirm screen picks it without
        // asking.
        Ui.until(() -> chosen.getText().toString().contains("alice"));
        Ui.click(confirm, R.id.confirm);

        List<JsonObject> received = Ui.SERVER.extensions().session(uuid).received;
        // Confirming sends exactly one message to the session, carrying the chosen login's user
        // name and password, and the screen then closes.
        Ui.until(() -> received.size() == 1);
        assertEquals("alice", Ui.json(received, 0).get("userName").getAsString());
        assertEquals("pw-1", Ui.json(received, 0).get("password").getAsString());
        Ui.until(confirm::isFinishing);
    }

    @Test
    public void theAccountChooserKeepsOnlyTheChosenLoginCheckedAsItScrolls() {
        // 15 more logins for the same site make 16 in all, more than the chooser dialog shows at
        // once, so its rows get reused while scrolling.
        for (int i = 1; i < 16; i++) {
            saveLogin("Shop " + i, "user" + i, "pw-1", "https://shop.example/login");
        }
        String uuid = Ui.SERVER.extensions().openScanSession("scan", "js", "shop.example", "https://shop.example/login", "Shop");
        scan(uuid + ":login:js:105");
        LoginConfirmActivity confirm = session.open(LoginConfirmActivity.class, Ui.awaitStarted(main, LoginConfirmActivity.class)).get();
        TextView chosen = confirm.findViewById(R.id.check_log_in);
        Ui.until(() -> !chosen.getText().toString().isEmpty());
        chosen.performClick();
        RecyclerView rows = shownDialog().findViewById(R.id.rv_content);
        // The list must be laid out, and its first row, the chosen login, checked, before
        // scrolling starts.
        Ui.until(() -> rows.getChildCount() > 0 && ((RadioButton) rows.getChildAt(0).findViewById(R.id.radio_btn)).isChecked());
        // scrolled a little at a time, as a finger does, so the rows that leave are reused below
        for (int i = 0; i < 40; i++) {
            rows.scrollBy(0, 40);
            ShadowLooper.idleMainLooper();
        }
        // The last row shown is adapter position 15, so the scroll reached the end of the list.
        assertEquals(15, rows.getChildAdapterPosition(rows.getChildAt(rows.getChildCount() - 1)));
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Only the row at adapter position 0 may be checked. A reused row must not keep the
            // check from the row it showed before.
            View row = rows.getChildAt(i);
            assertEquals(rows.getChildAdapterPosition(row) == 0, ((RadioButton) row.findViewById(R.id.radio_btn)).isChecked());
        }
    }

    @Test
    public void siteRegistrationAndPasswordChangeReachTheSiteAndAreSaved() {
        // an open-service site: the registration form is filled in (a new name and password) and sent
        String register = Ui.SERVER.extensions().qrCode("register", "open", "new.example");
        String[] form = registerFrom(register);
        String name = form[0];
        String password = form[1];
        List<JsonObject> registered = Ui.SERVER.extensions().session(register.split(":")[0]).received;
        assertEquals(name, Ui.json(registered, 0).get("userName").getAsString());
        assertEquals(password, Ui.json(registered, 0).get("password").getAsString());
        assertEquals(password, DataCenter.getLoginAccountDao().findByDomain("new.example").get(0).password);

        // a site of the extension: the stored password changes to the suggested one
        String change = Ui.SERVER.extensions().qrCode("change_psw", "js", "shop.example");
        // A change-password code for shop.example. The edit screen suggests a new password, and
        // submitting and confirming sends the old pw-1 with the new one and rewrites the stored
        // password.
        scan(change);
        ScanChangePswActivity edit = session.open(ScanChangePswActivity.class, Ui.awaitStarted(main, ScanChangePswActivity.class)).get();
        String newPassword = ((TextView) edit.findViewById(R.id.et_password)).getText().toString();
        Ui.click(edit, R.id.bt_submit);
        Ui.confirm();
        List<JsonObject> changed = Ui.SERVER.extensions().session(change.split(":")[0]).received;
        assertEquals("pw-1", Ui.json(changed, 0).get("oldPassword").getAsString());
        assertEquals(newPassword, Ui.json(changed, 0).get("newPassword").getAsString());
        assertEquals(newPassword, DataCenter.getLoginAccountDao().findByDomain("shop.example").get(0).password);
    }

    @Test
    public void extensionSiteRegistrationReachesTheSiteAndIsSaved() {
        // The same registration through an extension site, where the saved login must carry the
        // form's name and password.
        String register = Ui.SERVER.extensions().qrCode("register", "js", "join.example");
        String[] form = registerFrom(register);
        String name = form[0];
        String password = form[1];
        List<JsonObject> registered = Ui.SERVER.extensions().session(register.split(":")[0]).received;
        assertEquals(name, Ui.json(registered, 0).get("userName").getAsString());
        LoginAccount saved = DataCenter.getLoginAccountDao().findByDomain("join.example").get(0);
        assertEquals(name, saved.userName);
        assertEquals(password, saved.password);
    }

    @Test
    public void loginCodeOfASiteWhoseLoginWasDeletedOffersToAddOne() {
        scan(Ui.SERVER.extensions().qrCode("login", "js", "shop.example"));
        // The intent is captured before the screen is opened, so the login can be deleted before
        // the screen reads the site's logins.
        Intent intent = Ui.awaitStarted(main, LoginConfirmActivity.class);
        // the site's only login is deleted (as its detail screen does) before the screen reads the logins
        assertTrue(DataCenter.getLoginAccountDao().markDeletedByUid(DataCenter.getLoginAccountDao().findByDomain("shop.example").get(0).uid));
        LoginConfirmActivity confirm = session.open(LoginConfirmActivity.class, intent).get();
        TextView summary = confirm.findViewById(R.id.welcome);
        // With no login left for the site, the summary shows the text offering to add one.
        Ui.until(() -> confirm.getString(R.string.no_add_log_in).equals(summary.getText().toString()));
        AccountScreens.menu(confirm, R.id.m_add);
        Intent add = Ui.awaitStarted(confirm, EditAccountLoginAT.class);
        assertEquals("https://shop.example/", add.getStringExtra("scan_url"));
        assertEquals("shop.example", add.getStringExtra("scan_alias"));
        EditAccountLoginAT editor = session.open(EditAccountLoginAT.class, add).get();
        // the editor opens to add, with the site's name filled in
        assertEquals("shop.example", AccountScreens.inputText(editor, R.id.inputItem_alias));
    }

    @Test
    public void contentIsHandedOnInItsOrder() throws Exception {
        // Text matching no other kind of scanned content is shown in a dialog titled with the text
        // itself.
        scan("20261214");
        assertEquals("20261214", ((TextView) shownDialog().findViewById(R.id.tv_title)).getText().toString());
        shownDialog().dismiss();
        // a site address gets open, safety check, copy and close; open takes it to the browser
        scan("https://shop.example/");
        RecyclerView actions = shownDialog().findViewById(R.id.rv_content);
        // Four actions for a site address; the first opens it in the browser with the address as
        // the "url" extra.
        assertEquals(4, actions.getAdapter().getItemCount());
        actions.getChildAt(0).performClick();
        assertEquals("https://shop.example/", Ui.awaitStarted(main, BrowseActivity2.class).getStringExtra("url"));

        // a leak report's QR code: the user authorises the report with a description
        scan("{\"name\":\"alice\",\"origin\":\"shop.example\"}");
        DemoForLeakInfoAT leak = session.open(DemoForLeakInfoAT.class, Ui.awaitStarted(main, DemoForLeakInfoAT.class)).get();
        Ui.type(leak, R.id.et_description, "my address book");
        Ui.click(leak, R.id.demo_for_leak_auth);
        Ui.until(leak::isFinishing);
        // The server stores the report as the user's uid, the name, the origin and the
        // description, joined by '|'.
        assertTrue(Privacy.of(Ui.SERVER).leakReports().contains(DataCenter.getUser().uid + "|alice|shop.example|my address book"));
        Extensions server = Ui.SERVER.extensions();
        // Session types route to their own screens: extension to PluginStateActivity, stu_info to
        // PrivacyAuthAT, register to ScanRegisterActivity and change_psw to ScanChangePswActivity.
        scan(server.openScanSession("extension", "extension", null, null, null) + ":login:extension:105");
        Ui.awaitStarted(main, PluginStateActivity.class);
        scan(server.openScanSession("stu_info", "open", "school.example", null, "School") + ":stu_info:open:105");
        Ui.awaitStarted(main, PrivacyAuthAT.class);
        scan(server.openScanSession("register", "js", "new.example", "https://new.example/", "New") + ":register:js:105");
        Ui.awaitStarted(main, ScanRegisterActivity.class);
        scan(server.openScanSession("change_password", "js", "shop.example", "https://shop.example/", "Shop") + ":change_psw:js:105");
        Ui.awaitStarted(main, ScanChangePswActivity.class);

        // another version of the extension is told to update, and nothing is fetched
        scan("token:login:js:104");
        // A code ending in 104 instead of 105 gets the version-too-low tip in a dialog, and no
        // session is looked up.
        assertEquals(main.getString(R.string.tip_plugin_version_low), Ui.message(Ui.dialog()));
        Ui.confirm();

        // a login that the user's extension encrypted for this user is saved
        String qr = CryptoUtils.encrypt(DataCenter.getUser().masterKey,
                "{\"a\":\"Mail\",\"u\":\"bob\",\"p\":\"pw-2\",\"l\":\"mail.example\",\"version\":\"105\"}");
        scan(qr);
        Ui.awaitToast(main.getString(R.string.message_import_login_success));
        assertEquals("bob", DataCenter.getLoginAccountDao().findByDomain("mail.example").get(0).userName);
    }

    /** Scans a registration code, saves the form as filled in and returns its name and password. */
    private String[] registerFrom(String code) {
        scan(code);
        ScanRegisterActivity form = session.open(ScanRegisterActivity.class, Ui.awaitStarted(main, ScanRegisterActivity.class)).get();
        String name = ((TextView) form.findViewById(R.id.username_input)).getText().toString();
        String password = ((TextView) form.findViewById(R.id.password_input)).getText().toString();
        Ui.click(form, R.id.save_button);
        Ui.until(form::isFinishing);
        return new String[]{name, password};
    }

    private void scan(String text) {
        Ui.scanButton(main, text);
    }

    private static Dialog shownDialog() {
        // Waits until the latest dialog is showing, then returns it.
        Ui.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Fails the test at once if insertNew refuses the login, for example one with an empty
     * password.
     */
    static void saveLogin(String name, String user, String password, String website) {
        LoginAccount account = new LoginAccount();
        account.accountName = name;
        account.userName = user;
        account.password = password;
        account.website = website;
        assertTrue(DataCenter.getLoginAccountDao().insertNew(account));
    }
}
