/*
 * Drives the backup screens as a user would and checks the account tables through DataCenter
 * afterwards. Each test signs a user up, seeds three accounts with saveAccounts and takes a sorted
 * snapshot with accounts(). newInstall then wipes the local user and signs back in, so a restore
 * or sync can be compared against that snapshot. Screens are reached through tile() on the
 * Discovery grid or opened directly, and the session field keeps every opened screen so tearDown
 * can close them. The WebDAV tests start a local WebDavServer and stop it in a finally block, even
 * when an assertion fails.
 */
package com.cn.telbetec.denglu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cn.telbetec.denglu.data.net.UserAccountApi;
import com.cn.telbetec.denglu.entity.CloudDataDetail;
import com.cn.telbetec.denglu.entity.CustomAccount;
import com.cn.telbetec.denglu.entity.LoginAccount;
import com.cn.telbetec.denglu.entity.WalletAccount;
import com.cn.telbetec.denglu.ui.backup.BackupCloudAT2;
import com.cn.telbetec.denglu.ui.backup.BackupLocalActivity2;
import com.cn.telbetec.denglu.ui.backup.WebDavExploreAT;
import com.cn.telbetec.denglu.ui.backup.WebDavPanelAT;
import com.cn.telbetec.denglu.ui.main.MainActivity;
import com.cn.telbetec.denglu.widget.SegmentView;
import com.google.android.material.textfield.TextInputLayout;
import com.leinardi.android.speeddial.FabWithLabelView;

import adapter.WebDavListAdapter;
import app.database.DbUtils;
import app.database2.DataCenter;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.webdav.WebDavServer;

/** J20, J21 and J22: local backup to a file and back, cloud backup and sync, WebDAV backup, from the Discovery tiles. */
@RunWith(AppTestRunner.class)
public class BackupTest {
    /**
     * Holds every screen the tests and tile() open, so tearDown can close them all.
     */
    private final AppSession session = new AppSession();
    /**
     * One user name per test instance. newInstall signs back in with it, so it must be the name
     * the test signed up under.
     */
    private final String name = Ui.newName();

    @After
    public void tearDown() {
        // Runs after every test, passing or failing, so open screens do not carry over into the
        // next test.
        session.closeAll();
    }

    /** A login, a custom account and a wallet saved on this install. */
    private static void saveAccounts() {
        // Each insertNew must return true. These three records are what the backup toast counts as
        // '3 records backed up' and what the cloud summary shows as '1 / 1 / 1', one record of
        // each kind.
        LoginAccount login = new LoginAccount();
        login.accountName = "Mail";
        login.userName = "me";
        // The tests search files for this password: it must be absent from the encrypted backup
        // and present in the clear-text export.
        login.password = "secret1";
        login.website = "https://mail.example";
        assertTrue(DataCenter.getLoginAccountDao().insertNew(login));
        CustomAccount custom = new CustomAccount();
        custom.title = "Locker";
        custom.content = "4711";
        assertTrue(DataCenter.getCustomAccountDao().insertNew(custom));
        WalletAccount wallet = new WalletAccount();
        wallet.walletName = "Coins";
        wallet.coinName = "NULS";
        wallet.address = "NULSd6Hgaddress";
        wallet.privateKey = "00ff";
        // In accounts() this wallet reads 'Coins/NULSd6Hgaddress/00ff', which
        // aDeletionReachesTheCloudAndOtherInstalls expects exactly.
        assertTrue(DataCenter.getWalletAccountDao().insertNew(wallet));
    }

    /**
     * Joins each login, custom and wallet row into one slash-separated string and sorts the
     * result, so two snapshots compare equal whatever order the DAOs return rows in. Fields left
     * out, such as the login's website and the wallet's coin name, are never compared.
     */
    private static List<String> accounts() {
        List<String> all = new ArrayList<>();
        for (LoginAccount a : DataCenter.getLoginAccountDao().getAll()) {
            all.add(a.accountName + "/" + a.userName + "/" + a.password);
        }
        for (CustomAccount a : DataCenter.getCustomAccountDao().getAll()) {
            all.add(a.title + "/" + a.content);
        }
        for (WalletAccount a : DataCenter.getWalletAccountDao().getAll()) {
            all.add(a.walletName + "/" + a.address + "/" + a.privateKey);
        }
        // sort(null) uses natural String order: 'Coins/…' comes before 'Locker/…', which comes
        // before 'Mail/me/secret1'.
        all.sort(null);
        return all;
    }

    /**
     * The same user on another install: the app's local copy of the user goes with all its
     * accounts (the user table cascades), and the user signs in again.
     */
    private void newInstall() {
        // Deleting the user must succeed. DataCenter.reset runs after the delete and before the
        // login, so the sign-in below starts from the reset state.
        assertTrue(DbUtils.deleteUser(DataCenter.getUser()));
        DataCenter.reset();
        // Signs back in with the same name and the password every test signs up with, 'abc12345'.
        // The empty check that follows proves a later restore or sync starts from no accounts.
        Ui.await(UserAccountApi.getInstance().loginAndFetchUser(name, "abc12345"));
        assertTrue(accounts().isEmpty());
    }

    /** Opens Discovery on the main screen and taps the tile at this position. */
    private Intent tile(int position) {
        // Switches to the Discovery tab and clicks the tile's item view directly.
        // findViewHolderForAdapterPosition returns null for an unbound row, so the tile must
        // already be laid out.
        MainActivity main = session.open(MainActivity.class, null).get();
        Ui.click(main, R.id.navigation_discovery);
        RecyclerView tiles = main.findViewById(R.id.rv_fun_center);
        tiles.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Returns the intent the tile started, not a running screen. Callers check its component
        // class and then open the screen themselves.
        return AppSession.nextStarted();
    }

    /** Answers the document picker that the screen opened with this file. */
    private static void pick(Activity activity, String action, File file) {
        // Fails here if the screen opened the wrong kind of picker: ACTION_CREATE_DOCUMENT for a
        // backup or export, ACTION_OPEN_DOCUMENT for a restore.
        assertEquals(action, Ui.answerDocument(activity, file).getAction());
    }

    /** Backs up through the screen's encrypted backup into the file. */
    private static void backup(BackupLocalActivity2 at, File file) {
        // The steps must run in this order: the backup action, a confirmation, the picker answered
        // with the target file, then a final confirmation. The caller waits for the result toast
        // afterwards.
        Ui.click(at, R.id.action_backup);
        Ui.confirm();
        pick(at, Intent.ACTION_CREATE_DOCUMENT, file);
        Ui.confirm();
    }

    /** Restores through the screen from the file. */
    private static void restore(BackupLocalActivity2 at, File file) {
        // Same order as backup(), but with the restore action and an open-document picker. The
        // caller checks the result dialog or toast.
        Ui.click(at, R.id.action_restore);
        Ui.confirm();
        pick(at, Intent.ACTION_OPEN_DOCUMENT, file);
        Ui.confirm();
    }

    private static String read(File file) throws IOException {
        // Reads the whole file as UTF-8 so the tests can search it for the password text.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Taps row n of the list. */
    private static void row(RecyclerView list, int n) {
        // A freshly shown list may not have bound row n yet, so the helper waits for its view
        // holder before clicking.
        Ui.until(() -> list.findViewHolderForAdapterPosition(n) != null);
        list.findViewHolderForAdapterPosition(n).itemView.performClick();
        Ui.until(() -> true);
    }

    /** Picks entry n of the context menu that the screen shows under this tag. */
    private static void menu(FragmentActivity activity, String tag, int n) {
        // The context menu is a fragment found by this tag. Its root view is cast to the
        // RecyclerView of entries, and entry n is then clicked through row().
        Ui.until(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        row((RecyclerView) activity.getSupportFragmentManager().findFragmentByTag(tag).requireView(), n);
    }

    /** Adds a WebDAV account of the custom provider (7) through the panel's add dialog. */
    private static void addWebDav(WebDavPanelAT panel, String url, String user, String password) {
        // The add dialog is a fragment tagged WebDavAddDialog. The helper waits for it to be
        // attached before reading its view.
        Ui.click(panel, R.id.add);
        Ui.until(() -> panel.getSupportFragmentManager().findFragmentByTag("WebDavAddDialog") != null);
        View sheet = panel.getSupportFragmentManager().findFragmentByTag("WebDavAddDialog").requireView();
        AutoCompleteTextView provider = sheet.findViewById(R.id.autoCompleteText_webdav_provider);
        // Selects position 7 by calling the drop-down's item listener directly instead of opening
        // the list. Both the parent and the view passed are null.
        provider.getOnItemClickListener().onItemClick(null, null, 7, 7);
        ((EditText) sheet.findViewById(R.id.et_server_address)).setText(url);
        ((EditText) sheet.findViewById(R.id.et_username)).setText(user);
        ((EditText) sheet.findViewById(R.id.et_password)).setText(password);
        ((EditText) sheet.findViewById(R.id.et_customName)).setText("Home");
        // Every account added here is named 'Home'. Each test adds exactly one account and then
        // works on row 0 of the panel list.
        sheet.findViewById(R.id.btn_webdav_add).performClick();
        Ui.until(() -> true);
    }

    /** The explore list's row that shows this name. */
    private static View named(RecyclerView list, String name) {
        // Scans only the attached child views, so a row not laid out is not found and the
        // AssertionError names the missing entry.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_name_file_explore)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** Waits until the explore list shows these names (in their order here, which is sorted). */
    private static void listed(RecyclerView list, String... names) {
        // Collects the names of the attached rows, sorts them and compares them with the arguments
        // in order. Callers must therefore pass names already sorted: ('old', 'passvault') can
        // match, ('passvault', 'old') never can.
        Ui.until(() -> {
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < list.getChildCount(); i++) {
                shown.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name_file_explore)).getText().toString());
            }
            shown.sort(null);
            return shown.equals(Arrays.asList(names));
        });
    }


    @Test
    public void localBackupRestoresIntoAnEmptyDatabaseAndExportsClearText() throws Exception {
        // Signs up with the password that newInstall later signs back in with.
        Ui.signUp(name, "abc12345");
        saveAccounts();
        List<String> saved = accounts();
        // Discovery's tile 2 must start BackupLocalActivity2.
        Intent intent = tile(2);
        assertEquals(BackupLocalActivity2.class.getName(), intent.getComponent().getClassName());
        BackupLocalActivity2 at = session.open(BackupLocalActivity2.class, intent).get();
        // The picker is answered with a temp file, so the written backup can be read back from
        // disk.
        File file = File.createTempFile("backup", ".denglu1");
        backup(at, file);
        Ui.awaitToast("3 records backed up");
        // The backup is encrypted, so the login's password must not appear anywhere in the file.
        assertFalse(read(file).contains("secret1"));

        File text = File.createTempFile("export", ".txt");
        // The clear-text export goes through one more confirmation than a backup does before its
        // 'Exported' toast.
        Ui.click(at, R.id.action_dump_text);
        Ui.confirm();
        pick(at, Intent.ACTION_CREATE_DOCUMENT, text);
        Ui.confirm();
        Ui.confirm();
        Ui.awaitToast("Exported");
        // The export writes passwords in readable form, for example 'Password: secret1'.
        assertTrue(read(text).contains("Password: secret1"));

        // With the local accounts wiped, restoring the same file must add all three records,
        // update and delete none, and give back exactly the snapshot taken before the backup.
        newInstall();
        restore(at, file);
        assertEquals("3 added, 0 updated, 0 deleted", Ui.message(Ui.dialog()));
        assertEquals(saved, accounts());
    }

    @Test
    public void restoreRefusesABackupMadeUnderAnotherPassword() throws Exception {
        Ui.signUp(name, "abc12345");
        saveAccounts();
        BackupLocalActivity2 at = session.open(BackupLocalActivity2.class, null).get();
        File file = File.createTempFile("backup", ".denglu1");
        backup(at, file);
        Ui.awaitToast("3 records backed up");

        // Signs up a second user with a different password. The restore now runs under that user
        // and must be refused with the screen's toast string, leaving this user's tables empty.
        Ui.signUp(Ui.newName(), "other-pass");
        restore(at, file);
        Ui.awaitToast(at.getString(R.string.string_7f1200a6));
        assertTrue(accounts().isEmpty());
    }

    @Test
    public void cloudBackupThenSyncOnAnotherInstallBringsTheAccounts() {
        Ui.signUp(name, "abc12345");
        saveAccounts();
        List<String> saved = accounts();
        // Discovery's tile 3 must start BackupCloudAT2.
        Intent intent = tile(3);
        assertEquals(BackupCloudAT2.class.getName(), intent.getComponent().getClassName());
        BackupCloudAT2 at = session.open(BackupCloudAT2.class, intent).get();
        SegmentView cloud = at.findViewById(R.id.segment_cloud);
        // The cloud segment's summary reads '0' before any upload and '1 / 1 / 1' once the three
        // seeded records are in the cloud.
        Ui.until(() -> "0".equals(cloud.getMSummeryText()));
        Ui.click(at, R.id.btn_backup_to_cloud);
        Ui.until(() -> "1 / 1 / 1".equals(cloud.getMSummeryText()));
        // opened again, the screen shows when the last backup was made
        TextView last = session.open(BackupCloudAT2.class, intent).get().findViewById(R.id.tv_content_last_backup_time);
        assertFalse(last.getText().toString().isEmpty());

        newInstall();
        // On the wiped install the screen must still read the cloud summary as '1 / 1 / 1' before
        // a sync is started.
        BackupCloudAT2 other = session.open(BackupCloudAT2.class, intent).get();
        Ui.until(() -> "1 / 1 / 1".equals(((SegmentView) other.findViewById(R.id.segment_cloud)).getMSummeryText()));
        Ui.click(other, R.id.btn_sync_backup);
        // The sync dialog is asserted to report '0 added, 0 updated, 0 deleted'. The snapshot
        // comparison on the next line then checks that all three accounts came back.
        assertEquals("0 added, 0 updated, 0 deleted", Ui.message(Ui.dialog()));
        assertEquals(saved, accounts());
    }

    @Test
    public void aDeletionReachesTheCloudAndOtherInstalls() {
        Ui.signUp(name, "abc12345");
        saveAccounts();
        // A first backup uploads all three records, so the later deletion has a cloud copy to
        // remove.
        Ui.await(UserAccountApi.getInstance().backupData());
        LoginAccount gone = DataCenter.getLoginAccountDao().getAll().get(0);
        // Marks the first login deleted by its uid. The next backup must then report a deleteCount
        // of 1 and a loginSize of 0.
        assertTrue(DataCenter.getLoginAccountDao().markDeletedByUid(gone.uid));
        CloudDataDetail cloud = Ui.await(UserAccountApi.getInstance().backupData());
        assertEquals(1, cloud.syncResult.deleteCount);
        assertEquals(0, cloud.loginSize);

        newInstall();
        // On the wiped install, fetching the sync summary alone must bring back the two remaining
        // accounts. Sorted, these are the wallet and then the custom account; the 'Mail' login
        // must not return.
        Ui.await(UserAccountApi.getInstance().getSyncSummary());
        assertEquals(Arrays.asList("Coins/NULSd6Hgaddress/00ff", "Locker/4711"), accounts());
    }

    @Test
    public void memberBacksUpToWebDavExploresAndRestores() throws Exception {
        // The server accepts user 'dav' with password 'pw'.
        WebDavServer dav = new WebDavServer("dav", "pw").start();
        try {
            Ui.signUp(name, "abc12345");
            // The user is made a member before the panel is opened.
            AppSession.becomeMember();
            saveAccounts();
            List<String> saved = accounts();
            // Discovery's tile 5 must start WebDavPanelAT.
            Intent intent = tile(5);
            assertEquals(WebDavPanelAT.class.getName(), intent.getComponent().getClassName());
            WebDavPanelAT panel = session.open(WebDavPanelAT.class, intent).get();
            addWebDav(panel, dav.url(), "dav", "pw");
            RecyclerView accounts = panel.findViewById(R.id.recyclerView_webdav_panel);
            row(accounts, 0);
            // Context-menu entry 1 on the account runs a backup. The server's 'passvault' folder
            // must then hold exactly one file.
            menu(panel, "ItemContextMenuDialog", 1);
            Ui.awaitToast(panel.getString(R.string.backup_files_success));
            assertEquals(1, new File(dav.folder(), "passvault").list().length);

            row(accounts, 0);
            menu(panel, "ItemContextMenuDialog", 0);
            // Entry 0 starts WebDavExploreAT. Its intent is captured before newInstall and the
            // screen is opened afterwards, so exploring and restoring run with no local accounts.
            Intent browse = Ui.awaitStarted(panel, WebDavExploreAT.class);
            newInstall();
            WebDavExploreAT at = session.open(WebDavExploreAT.class, browse).get();
            RecyclerView files = at.findViewById(R.id.recyclerView_list_webdav_explore);
            listed(files, "passvault");
            ((FabWithLabelView) at.findViewById(R.id.fab_action_folder)).getFab().performClick();
            ((TextInputLayout) Ui.dialog().findViewById(R.id.input_folder_name)).getEditText().setText("old");
            // A folder named 'old' is created through the folder dialog, then long-pressed and
            // confirmed away. The check on dav.folder() proves it was removed on the server, not
            // only from the list.
            Ui.confirm();
            listed(files, "old", "passvault");
            named(files, "old").performLongClick();
            Ui.confirm();
            listed(files, "passvault");
            assertFalse(new File(dav.folder(), "old").exists());

            row(files, 0);
            // Opening 'passvault' lists its contents. The wait needs exactly one entry whose name
            // ends in '.denglu1', which is the backup made above.
            Ui.until(() -> files.getChildCount() == 1 && ((TextView) files.getChildAt(0).findViewById(R.id.tv_name_file_explore)).getText().toString().endsWith(".denglu1"));
            row(files, 0);
            // Entry 0 of the backup file's menu restores it. After the confirmation the result
            // dialog is dismissed, and the accounts must equal the snapshot.
            menu(at, "BackupFileClickMenuDialog1", 0);
            Ui.confirm();
            Ui.dialog().dismiss();
            assertEquals(saved, accounts());
            ((FabWithLabelView) at.findViewById(R.id.fab_action_backup)).getFab().performClick();
            // The backup button then uploads a second file into the open folder, so both the list
            // and the server folder must count 2.
            Ui.until(() -> files.getChildCount() == 2);
            assertEquals(2, new File(dav.folder(), "passvault").list().length);
        } finally {
            dav.stop();
        }
    }

    @Test
    public void wrongWebDavCredentialsGiveTheCodesErrorsUntilTheAccountIsEdited() throws Exception {
        WebDavServer dav = new WebDavServer("dav", "pw").start();
        try {
            Ui.signUp(name, "abc12345");
            AppSession.becomeMember();
            saveAccounts();
            WebDavPanelAT panel = session.open(WebDavPanelAT.class, null).get();
            // The account is added with the password 'wrong' against a server that expects 'pw'.
            addWebDav(panel, dav.url(), "dav", "wrong");
            RecyclerView accounts = panel.findViewById(R.id.recyclerView_webdav_panel);
            row(accounts, 0);
            menu(panel, "ItemContextMenuDialog", 1);
            // With wrong credentials, the backup (entry 1) must end with the failure toast.
            Ui.awaitToast(panel.getString(R.string.backup_files_failed));
            row(accounts, 0);
            menu(panel, "ItemContextMenuDialog", 0);
            session.open(WebDavExploreAT.class, Ui.awaitStarted(panel, WebDavExploreAT.class));
            // Explore (entry 0) must also fail with its toast, and nothing may be written to the
            // server folder.
            Ui.awaitToast(panel.getString(R.string.string_7f1200a4));
            assertEquals(0, dav.folder().list().length);

            row(accounts, 0);
            // Entry 4 opens the edit dialog, tagged WebDavEditDialog. Only the password is changed
            // there.
            menu(panel, "ItemContextMenuDialog", 4);
            Ui.until(() -> panel.getSupportFragmentManager().findFragmentByTag("WebDavEditDialog") != null);
            View edit = panel.getSupportFragmentManager().findFragmentByTag("WebDavEditDialog").requireView();
            ((EditText) edit.findViewById(R.id.et_password)).setText("pw");
            edit.findViewById(R.id.button_save).performClick();
            // Waits first on the stored row and then on the adapter's copy, so the retry below
            // starts only after the panel list holds the saved password.
            Ui.until(() -> "pw".equals(DataCenter.getWebdavDao().getAllForCurrentUser().get(0).password));
            Ui.until(() -> "pw".equals(((WebDavListAdapter) accounts.getAdapter()).getAccount(0).password));
            row(accounts, 0);
            menu(panel, "ItemContextMenuDialog", 1);
            // The same backup entry now succeeds.
            Ui.awaitToast(panel.getString(R.string.backup_files_success));
        } finally {
            dav.stop();
        }
    }
}
