/*
 * Checks the account store under Robolectric, with DataCenter's DAOs, CredentialCache, BackupJson
 * and the per-user MMKV settings. setUp runs before every test: it installs the key-store stub,
 * sets up the app context, MMKV and CredentialCache, preloads DataCenter and signs in a new user
 * through signIn. Tests then write through the DAOs and read back what the store returns. For the
 * backup tests, BackupJson.initEncryptKey runs against the signed-in user before a backup is built
 * or parsed. The upgrade test builds a version 4 database by hand and opens it through a
 * MainDbHelper pointed at that file.
 */
package app.database2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContextWrapper;

import com.cn.telbetec.denglu.data.api.AppException;
import com.cn.telbetec.denglu.entity.BackupData;
import com.cn.telbetec.denglu.entity.LoginAccount;
import com.cn.telbetec.denglu.entity.OtpAuthEntity;
import com.cn.telbetec.denglu.entity.UserEntity;
import com.cn.telbetec.denglu.entity.WalletAccount;
import com.cn.telbetec.denglu.entity.WebDavAccount;
import com.cn.zenlenix.config.AppKVs;
import com.tencent.mmkv.MMKV;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.autofill.AutofillSaveInfo;
import app.backup.BackupJson;
import app.backup.KeyDeriver;
import app.database.DbUtils;
import app.importer.ImportResult;
import app.importer.LoginImporterFactory;
import app.util.AppContextHolder;
import auth.db.CredentialCache;
import stubs.keystore.AndroidKeyStoreStub;
import stubs.vvcdb.ShadowKeyProvider;

/**
 * The rules the account jobs rest on, through the DAOs as DataCenter joins them. DataCenter and
 * CredentialCache are process-wide, so each test signs in a fresh user of its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowKeyProvider.class)
public class DataLayerTest {
    /**
     * The login DAO fetched once in setUp. The backup test keeps using this same object after
     * DataCenter.reset and later sign-ins, and expects it to see the newly signed-in user's rows.
     */
    private LoginAccountDao logins;
    /**
     * The user signed in by setUp. The backup test deletes it, and the app-link test saves it
     * again to make it current once more.
     */
    private UserEntity user;

    @Before
    public void setUp() {
        // The stub must be in place before anything asks for a key.
        // databaseKeySurvivesAnUnusableKeyStore removes its provider, and this call puts it back
        // for the next test.
        AndroidKeyStoreStub.install();
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        MMKV.initialize(app);
        CredentialCache.init(app);
        DataCenter.preloadUser();
        // If this fails, the database keys are not going through the stub key store, and the other
        // assertions would test a different key path.
        assertTrue("the database keys live in the key-store-backed store",
                AppKVs.getGeneralKVs().isCompatTEE());
        user = signIn("pw-hash");
        logins = DataCenter.getLoginAccountDao();
    }

    /** Saves a new user with this password and makes it the current one. */
    private static UserEntity signIn(String password) {
        // Builds a user whose masterKey comes from the password and the fixed salt "salt". Two
        // sign-ins with "pw-hash" therefore get the same key, so a backup made before deleting the
        // user still decrypts. A sign-in with "another-password" gets a different key, and the
        // same backup is refused.
        UserEntity user = new UserEntity();
        user.userName = "user";
        user.password = password;
        user.saltMasterKey = "salt";
        user.masterKey = KeyDeriver.deriveKey(password, "salt");
        user.token = "token";
        // A new uid on each call, so rows written under an earlier user don't appear in the new
        // user's queries.
        user.uid = DbUtils.generateUuid();
        assertTrue(DataCenter.getUserDao().saveUser(user));
        // saveUser must also make the saved user the current one, because every DAO call after
        // this works for DataCenter.getUser().
        assertEquals(user.uid, DataCenter.getUser().uid);
        return user;
    }

    /** What the autofill service saves for a chat app's sign-in form. */
    private static AutofillSaveInfo chatLogin() {
        // The package name and signature identify the app. findAutofillData later looks the saved
        // login up by the package name alone.
        AutofillSaveInfo info = new AutofillSaveInfo();
        info.appName = "Chat";
        info.appPkgName = "org.example.chat";
        info.appSignature = "AB:CD";
        info.username = "me";
        info.password = "c1";
        return info;
    }

    /**
     * website may be null. insertNew refuses an empty password, which savesUpdates and the import
     * test both rely on.
     */
    private static LoginAccount login(String name, String user, String pass, String site) {
        LoginAccount account = new LoginAccount();
        account.accountName = name;
        account.userName = user;
        account.password = pass;
        account.website = site;
        return account;
    }

    @Test
    public void savesUpdatesSoftDeletesAndListsLogins() {
        assertTrue(logins.insertNew(login("Mail", "me", "secret1", "https://mail.example")));
        // insertNew returns false and writes nothing, so getAll still holds the single Mail row.
        assertFalse("an account without a password is refused", logins.insertNew(login("X", "me", "", null)));
        List<LoginAccount> list = logins.getAll();
        assertEquals(1, list.size());
        LoginAccount saved = list.get(0);
        assertEquals("secret1", saved.password);

        // The row from getAll keeps its uid, so updateAccount rewrites that row instead of adding
        // one.
        saved.password = "secret2";
        assertTrue(logins.updateAccount(saved));
        assertEquals("secret2", logins.getAll().get(0).password);

        // A soft delete: getAll hides the row, but existsByUid still finds it.
        assertTrue(logins.markDeletedByUid(saved.uid));
        assertTrue(logins.getAll().isEmpty());
        assertTrue("the deleted row stays for sync", logins.existsByUid(saved.uid));
    }

    @Test
    public void importSkipsDuplicatesAndAutofillSaveUpdatesInPlace() {
        // A header and two identical rows; both survive parsing, and the duplicate is caught only
        // when the batch is imported.
        String csv = "name,url,username,password\n"
                + "Shop,https://shop.example,me,p1\n"
                + "Shop,https://shop.example,me,p1\n";
        List<LoginAccount> batch = new ArrayList<>(LoginImporterFactory.Companion.create(0)
                .parse(new java.io.ByteArrayInputStream(csv.getBytes(java.nio.charset.StandardCharsets.UTF_8))));
        assertEquals(2, batch.size());
        // Traced: the first Shop row is added, the second matches it and is skipped, and this Bank
        // row with an empty password fails. That gives added 1, skipped 1, failed 1.
        batch.add(login("Bank", "me", "", null));
        ImportResult result = logins.importAccounts(batch);
        assertEquals(1, result.added);
        assertEquals(1, result.skipped);
        assertEquals(1, result.failed);

        AutofillSaveInfo info = chatLogin();
        // The first save of the chat login returns -4 and adds a row. The same info again returns
        // -2 and adds nothing. With only the password changed it returns -3 and updates that row,
        // so getAll holds Shop plus one Chat row, which is 2.
        assertEquals(-4, logins.saveAutofill(info));
        assertEquals(-2, logins.saveAutofill(info));
        info.password = "c2";
        assertEquals(-3, logins.saveAutofill(info));
        assertEquals(2, logins.getAll().size());
        assertEquals("c2", logins.findAutofillData("org.example.chat").get(0).password);
    }

    @Test
    public void otpStoreKeepsOneEntryPerSecret() {
        // OTP entries go through CredentialCache, not a DataCenter DAO. setUp's
        // CredentialCache.init is what makes getInstance usable here.
        OtpAuthEntity entry = new OtpAuthEntity();
        entry.userName = "me@example";
        entry.provider = "Example";
        entry.secret = "JBFHX9CSUMMI2IFV";
        CredentialCache cache = CredentialCache.getInstance();
        assertTrue(cache.insert(entry));
        assertTrue(cache.exists(entry));
        List<OtpAuthEntity> all = cache.queryAll();
        assertEquals(1, all.size());
        // updateName changes the entry's userName; the row is addressed by the uid that queryAll
        // returned.
        cache.updateName(all.get(0).uid, "renamed");
        assertEquals("renamed", cache.queryAll().get(0).userName);
        assertTrue(cache.remove(all.get(0).uid));
        assertTrue(cache.queryAll().isEmpty());
        // The static DAO accessor is expected to be set once init has run.
        assertNotNull(CredentialCache.getOtpAuthDao());
    }

    @Test
    public void backupRestoresIntoAnEmptyDatabaseAndRefusesAWrongPassword() {
        // Two logins, one of them with no website, and a WebDAV account. The restore must bring
        // back all three, null website included.
        logins.insertNew(login("Mail", "me", "secret1", "https://mail.example"));
        logins.insertNew(login("Shop", "you", "secret2", null));
        assertTrue(DataCenter.getInstance().addWebDavAccount(new WebDavAccount(1, "Dav", "dav-user", "dav-pass-1", "https://dav.example/", 0)));
        BackupJson.initEncryptKey(DataCenter.getUser());
        String backup = BackupJson.backupToJson(BackupJson.buildBackupData()).toString();
        // None of these plaintexts may appear in the JSON text, which shows the backup holds those
        // fields only in encrypted form.
        assertFalse("fields are stored encrypted", backup.contains("secret1") || backup.contains("dav-pass-1") || backup.contains("dav-user"));

        // The user and, by cascade, all its accounts go: the database holds no account.
        assertTrue(DbUtils.deleteUser(user));
        // Clears DataCenter's cached state for the deleted user, so the next signIn starts from
        // nothing.
        DataCenter.reset();
        // Same password and salt, so the same master key as the deleted user but a new uid. The
        // backup decrypts and is restored under the new user.
        signIn("pw-hash");
        assertTrue(logins.getAll().isEmpty());
        BackupJson.initEncryptKey(DataCenter.getUser());
        BackupJson.syncBackup(BackupJson.parseBackup(backup));
        List<String> restored = new ArrayList<>();
        for (LoginAccount account : logins.getAll()) {
            restored.add(account.accountName + "/" + account.userName + "/" + account.password + "/" + account.website);
        }
        // Sorted because getAll's order isn't asserted. A null website comes back as the text
        // "null" in the joined string.
        restored.sort(null);
        assertEquals(Arrays.asList("Mail/me/secret1/https://mail.example", "Shop/you/secret2/null"), restored);
        WebDavAccount dav = DataCenter.getWebdavDao().getAllForCurrentUser().get(0);
        assertEquals("dav-user/dav-pass-1/https://dav.example/", dav.username + "/" + dav.password + "/" + dav.address);

        // A third user whose key comes from a different password, so parseBackup cannot read the
        // backup and throws AppException with code 1001.
        signIn("another-password");
        BackupJson.initEncryptKey(DataCenter.getUser());
        try {
            BackupJson.parseBackup(backup);
            fail("a backup made under another password must be refused");
        } catch (AppException e) {
            assertEquals(1001, e.getCode());
        }
    }

    @Test
    public void restoringANewerBackupEntryKeepsItsUpdateTime() {
        // Round-trips a backup of one login, then edits the parsed entry so that it differs from
        // the stored row and carries a later updateTime.
        logins.insertNew(login("Mail", "me", "secret1", "https://mail.example"));
        BackupJson.initEncryptKey(DataCenter.getUser());
        BackupData data = BackupJson.parseBackup(BackupJson.backupToJson(BackupJson.buildBackupData()).toString());
        // The entry as another device edited it an hour later.
        LoginAccount remote = data.loginList.get(0);
        remote.password = "secret2";
        remote.updateTime += 3600;
        // The newer entry replaces the stored one, counted once in updateCount. The stored row
        // takes the backup's updateTime, not a time stamp from this write.
        assertEquals(1, BackupJson.syncBackup(data).loginResult.updateCount);
        LoginAccount stored = logins.getAll().get(0);
        assertEquals("secret2", stored.password);
        assertEquals(remote.updateTime, stored.updateTime);
    }

    @Test
    public void restoringABackupLeavesAnotherUsersAppLinks() {
        AutofillSaveInfo info = chatLogin();
        // The first user links the chat app to a new login.
        assertEquals(-4, logins.saveAutofill(info));

        // A second user links a different package and then restores its own backup; that restore
        // must not touch the first user's links.
        signIn("another-password");
        info.appPkgName = "org.example.shop";
        assertEquals(-4, logins.saveAutofill(info));
        BackupJson.initEncryptKey(DataCenter.getUser());
        BackupJson.syncBackup(BackupJson.parseBackup(BackupJson.backupToJson(BackupJson.buildBackupData()).toString()));

        // Saving the already stored first user makes it current again, so findAutofillData
        // searches that user's links.
        assertTrue("the first user signs in again", DataCenter.getUserDao().saveUser(user));
        assertEquals(1, logins.findAutofillData("org.example.chat").size());
    }

    @Test
    public void backupKeyIsReadFromTheStoreWhenTheSignedInUserHoldsNone() {
        logins.insertNew(login("Mail", "me", "secret1", null));
        BackupJson.initEncryptKey(DataCenter.getUser());
        String backup = BackupJson.backupToJson(BackupJson.buildBackupData()).toString();

        // The object that DataCenter holds for the signed-in user. Its masterKey is blanked, yet
        // initEncryptKey must still produce a key that opens the backup, which the read-back of
        // secret1 proves.
        UserEntity cached = DataCenter.getUser();
        cached.masterKey = "";
        BackupJson.initEncryptKey(cached);
        assertEquals("secret1", BackupJson.parseBackup(backup).loginList.get(0).password);
    }

    @Test
    public void onePassword7EntryWithoutNotesIsImported() {
        // One entry with title, location and a username and password field but no notes, followed
        // by a separator line.
        String export = "{\"title\":\"Mail\",\"location\":\"https://mail.example\",\"secureContents\":{\"fields\":["
                + "{\"designation\":\"username\",\"value\":\"me\"},{\"designation\":\"password\",\"value\":\"p1\"}]}}\n"
                + "***5642bee8-a5ff-11dc-8314-0800200c9a66***\n";
        List<LoginAccount> batch = LoginImporterFactory.Companion.create(6)
                .parse(new java.io.ByteArrayInputStream(export.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        // The entry's title, location and designated username and password fields must land in
        // accountName, website, userName and password.
        assertEquals(1, logins.importAccounts(batch).added);
        LoginAccount saved = logins.getAll().get(0);
        assertEquals("Mail/me/p1/https://mail.example",
                saved.accountName + "/" + saved.userName + "/" + saved.password + "/" + saved.website);
    }

    @Test
    public void clearingAccount1SettingsKeepsAccount11s() {
        // Settings are kept per current user row id. Ids 1 and 11 are chosen so that one id's
        // digits begin the other's.
        AppKVs.PersonalKVs personal = AppKVs.getPersonalKVs();
        AppKVs.getMultiKVs().setCurrentUserRowId(11);
        personal.setAutoLockIndex(2);
        AppKVs.getMultiKVs().setCurrentUserRowId(1);
        personal.setAutoLockIndex(3);
        // Clears only row 1's keys: row 1's value falls back to 0, while row 11's value of 2 must
        // stay.
        personal.clearUserKeys();
        assertEquals(0, personal.getAutoLockIndex());
        AppKVs.getMultiKVs().setCurrentUserRowId(11);
        assertEquals(2, personal.getAutoLockIndex());
    }

    @Test
    public void addingTheSameWalletTwiceWithALowerCaseCoinKeepsOneRow() {
        WalletAccountDao wallets = DataCenter.getWalletAccountDao();
        WalletAccount wallet = new WalletAccount();
        wallet.walletName = "Main";
        wallet.coinName = "eth";
        wallet.address = "0xabc";
        wallet.privateKey = "k1";
        // The first insert returns 1. The identical wallet returns -2 and no second row is
        // written.
        assertEquals(1, wallets.insertIfAbsent(wallet));
        assertEquals(-2, wallets.insertIfAbsent(wallet));
        assertEquals(1, wallets.getAll().size());
    }

    @Test
    public void version4DatabaseUpgradesToTheCurrentSchemaWithItsLinks() {
        // The version 4 tables and columns that the upgrade steps read, with one linked login.
        Application app = RuntimeEnvironment.getApplication();
        File file = app.getDatabasePath("v4.db");
        // The user row gets the current user's row id so that the linked login a1 belongs to the
        // user whose data the DAOs read.
        int rowId = UserDao.getCurrentUserRowId();
        android.database.sqlite.SQLiteDatabase v4 = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null);
        // user_version 4 makes the helper run its upgrade steps from version 4. Only the tables
        // and columns those steps read are created.
        for (String sql : new String[]{
                "CREATE TABLE user (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT UNIQUE, tfa_enable_tag TEXT)",
                "CREATE TABLE account_login (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT NOT NULL UNIQUE, user_row_id INTEGER NOT NULL)",
                "CREATE TABLE custom_fields (uid TEXT PRIMARY KEY, account_uid TEXT)",
                "CREATE TABLE login_link_app (pkg_name TEXT PRIMARY KEY, name TEXT, signature TEXT)",
                "CREATE TABLE login_link_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_uid TEXT, app_pkg_name TEXT)",
                "INSERT INTO user (_id, uid) VALUES (" + rowId + ", 'u1')",
                "INSERT INTO account_login (uid, user_row_id) VALUES ('a1', " + rowId + ")",
                "INSERT INTO login_link_app VALUES ('org.example.chat', 'Chat', 'AB:CD')",
                "INSERT INTO login_link_info (account_uid, app_pkg_name) VALUES ('a1', 'org.example.chat')",
                "PRAGMA user_version = 4"}) {
            v4.execSQL(sql);
        }
        v4.close();

        // Whatever name the helper asks for, this wrapper points it at the hand-built file.
        // "db-key" is the key the helper is opened with.
        MainDbHelper helper = new MainDbHelper(new ContextWrapper(app) {
            @Override
            public File getDatabasePath(String name) {
                return file;
            }
        }, "db-key");
        // The link between a1 and the chat app must survive the upgrade with its package name.
        assertEquals("org.example.chat", new LoginAccountDao(helper).getAllLinkInfos().get(0).appPackageName);
        assertTrue(new AccountDao(helper).getAllForCurrentUser().isEmpty());
        // The query would fail if the upgrade hadn't added otp_key to the user table.
        helper.getWritableDatabase().rawQuery("SELECT otp_key FROM user", new Object[0]).close();
        helper.close();
    }

    @Test
    public void databaseKeySurvivesAnUnusableKeyStore() {
        // With the stub provider removed, the key store can't be used. getOrCreateKey must still
        // return a 40-character key, record the fallback by clearing isCompatTEE, and return the
        // same key when asked again.
        java.security.Security.removeProvider(AndroidKeyStoreStub.NAME);
        try {
            String key = DbUtils.getOrCreateKey("test_key");
            assertEquals(40, key.length());
            assertFalse(AppKVs.getGeneralKVs().isCompatTEE());
            assertEquals("the stored key is read back", key, DbUtils.getOrCreateKey("test_key"));
        } finally {
            // Puts the flag back to what the setUp assertion expects; the next setUp reinstalls
            // the provider.
            AppKVs.getGeneralKVs().setCompatTEE(true);
        }
    }
}
