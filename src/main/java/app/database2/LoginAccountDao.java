/*
 * Stores login accounts for the current user in account_login and ties each account to Android
 * packages through two more tables: login_link_app holds one row per package with its name and
 * signing hash, and login_link_info maps an account uid to a package name. Nearly every query is
 * limited to UserDao.getCurrentUserRowId(), and a version of -1 marks a soft-deleted row that live
 * queries skip. The autofill path runs saveAutofill, then findCredentials, and then either updates
 * the stored password or inserts a new account with its link rows. Deleting an account marks it
 * and its links, and removes the app row once no other live link uses it. The restore methods
 * rebuild app rows and link rows from backup lists inside transactions.
 */
package app.database2;

import android.content.ContentValues;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.autofill.AutofillSaveInfo;

import com.cn.telbetec.denglu.entity.AccountTag;
import com.cn.telbetec.denglu.entity.LoginAccount;
import com.cn.telbetec.denglu.entity.LoginLinkApp;
import com.cn.telbetec.denglu.entity.LoginLinkInfo;
import com.cn.telbetec.denglu.function.autofill.AutofillData;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteConstraintException;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

import app.database.CredentialDao;
import app.database.DbUtils;
import app.importer.ImportResult;
import app.util.AppContextHolder;
import app.util.CollectionUtils;
import app.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class LoginAccountDao extends CredentialDao<LoginAccount> {

    /**
     * Shared by findCredentials and findAutofillData, which append their own "AND ..." conditions
     * right after it.
     */
    private static String whereClause;
    private static String fromClause;

    static {
        // Both clauses begin and end with a space, so plain string concatenation gives valid SQL
        // with no added separators.
        fromClause = " FROM account_login as login,login_link_app as app,login_link_info as link ";
        whereClause = " WHERE link.app_pkg_name = app.pkg_name AND link.account_uid = login.uid ";
    }

    /**
     * Package-private, so only code in app.database2 can create this DAO.
     */
    LoginAccountDao(SQLiteOpenHelper sqLiteOpenHelper) {
        super(sqLiteOpenHelper);
    }

    /**
     * Returns {uid, password} from the first live row of the current user whose username and
     * linked package match, or null when there is none. With several matches the rest are ignored.
     */
    private String[] findCredentials(String appPkgName, String signature, String username) {
        String selectStmt = "SELECT login.uid, login.password"
                + fromClause
                + whereClause
                + "AND link.app_pkg_name = ? AND login.version != -1 AND login.username = ? AND login.user_row_id = ?";
        Cursor cursor = getDatabase().rawQuery(selectStmt, new Object[]{appPkgName, username, UserDao.getCurrentUserRowId()});

        String[] obtainInfo = null;
        if (!DbUtils.isEmpty(cursor)) {
            cursor.moveToFirst();
            String loginUid = DbUtils.getString(cursor, "uid");
            String password = DbUtils.getString(cursor, "password");
            obtainInfo = new String[]{loginUid, password};
        }
        cursor.close();
        return obtainInfo;
    }

    /**
     * The account row, its app row and its link row are all written in one transaction. If the
     * account insert returns -1, the transaction ends without being marked successful and nothing
     * is committed.
     */
    private boolean insertAutofillAccount(final String appName, final String appPkgName, final String appSignature, final String password, final String username) {
        ContentValues cv = new ContentValues();
        final String uid = DbUtils.generateUuid();
        cv.put("account_name", appName);
        cv.put("password", password);
        cv.put("username", username);
        cv.put("uid", uid);
        cv.put("user_row_id", UserDao.getCurrentUserRowId());
        final SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        if (getDatabase().insert("account_login", null, cv) != -1) {
            saveLinkedApp(appName, appPkgName, appSignature);
            saveLinkInfo(uid, appPkgName);
            db.setTransactionSuccessful();
            db.endTransaction();
            return true;
        }
        db.endTransaction();
        return false;
    }

    /**
     * Changes only the password and update_time. touchByUid in the base class applies the values
     * to the row with that uid.
     */
    private boolean updateAutofillPassword(String appName, String password, String uid) {
        ContentValues cv = new ContentValues();
        cv.put("password", password);
        cv.put("update_time", DbUtils.currentTimeSeconds());
        return touchByUid(cv, uid);
    }

    /**
     * Removes the package's app row for the current user only. Link rows that point at it are left
     * alone.
     */
    private void deleteLinkedApp(@NonNull String appPkgName) {
        getDatabase().delete("login_link_app", "pkg_name = ? AND user_row_id = ?", new String[]{appPkgName, String.valueOf(UserDao.getCurrentUserRowId())});
    }

    /**
     * Hard-deletes every link row of the account whatever its user, and logs how many rows went
     * under the table name.
     */
    private void deleteAccountLinkInfo(String accountUId) {
        int row = getDatabase().delete("login_link_info", "account_uid = ?", new String[]{accountUId});
        LogUtils.logWithTag(getTableName(), "deleteAccountInRestore->" + row);
    }

    @Nullable
    public static String normalizeWebsite(String appName, String website) {
        String nameWithUrl;

        if (TextUtils.isEmpty(website)) {
            nameWithUrl = null;
        } else {
            nameWithUrl = website.replace("：", ":");
            if (!website.startsWith("http://") && !website.startsWith("https://")) {
                // 当前链接为纯域名(domain)，需要补全前缀
                nameWithUrl = appName + nameWithUrl;
            }
        }
        return nameWithUrl;
    }

    /**
     * An empty signature falls back to the hash of the installed package, which is null when the
     * package is missing. With CONFLICT_IGNORE, an insert that breaks a table constraint is
     * skipped and the existing row stays unchanged.
     */
    private void saveLinkedApp(@NonNull String appName, @NonNull String appPkgName, @Nullable String appSignature) {
        ContentValues cv = new ContentValues();
        cv.put("name", appName);
        cv.put("pkg_name", appPkgName);
        cv.put("signature", TextUtils.isEmpty(appSignature) ? installedSignature(appPkgName) : appSignature);
        cv.put("user_row_id", UserDao.getCurrentUserRowId());
        getDatabase().insertWithOnConflict("login_link_app", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * The signing certificate of an installed package as hex (SHA-256), or null when the package
     * is not installed.
     */
    @Nullable
    private static String installedSignature(String pkgName) {
        try {
            android.content.pm.PackageInfo info = AppContextHolder.getContext().getPackageManager()
                    .getPackageInfo(pkgName, android.content.pm.PackageManager.GET_SIGNATURES);
            // A package with no signatures yields null instead of a hash.
            if (info.signatures == null || info.signatures.length == 0) {
                return null;
            }
            byte[] digest = java.security.MessageDigest.getInstance("SHA-256")
                    .digest(info.signatures[0].toByteArray());
            StringBuilder hex = new StringBuilder();
            // Each byte becomes two uppercase hex characters, so the 32-byte SHA-256 digest gives
            // a 64-character string.
            for (byte b : digest) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The insert already ignores conflicts. The catch only covers constraint errors that still
     * surface as an exception, so a failed link never aborts the caller's transaction.
     */
    private void saveLinkInfo(String accountUid, String appPkgName) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("account_uid", accountUid);
            cv.put("app_pkg_name", appPkgName);
            cv.put("user_row_id", UserDao.getCurrentUserRowId());
            getDatabase().insertWithOnConflict("login_link_info", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects a row with this uid to exist. After reading it, the method attaches the linked apps
     * (null when there are none) and the custom fields kept by DataCenter.
     */
    private LoginAccount loadAccountDetail(String accountUid) {
        Cursor cursor = queryCursor(null, "uid = ?", new Object[]{accountUid}, null);
        cursor.moveToFirst();
        LoginAccount account = fromCursor(cursor);
        cursor.close();
        account.linkApps = findLinkedApps(accountUid);
        account.customFields = DataCenter.getInstance().findCustomFields(accountUid);
        return account;
    }

    /**
     * All updates share one transaction. An exception skips setTransactionSuccessful, so
     * endTransaction rolls back the whole batch. Rows are matched by rowId, not uid.
     */
    public void updatePasswords(List<LoginAccount> passwordList) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for (LoginAccount loginAccount : passwordList) {
                updatePasswordById(loginAccount.password, loginAccount.rowId);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Writes the new password, a fresh update_time and the given frequency to the row with this
     * uid.
     */
    public boolean updatePasswordAndFrequency(String newPassword, String uid, int frequency) {
        ContentValues cv = new ContentValues();
        cv.put("password", newPassword);
        cv.put("update_time", DbUtils.currentTimeSeconds());
        cv.put("frequency", frequency);
        return touchByUid(cv, uid);
    }

    @Override
    @NonNull
    public LoginAccount fromCursor(@NonNull Cursor cursor) {
        LoginAccount account = new LoginAccount();
        DbUtils.readCredential(cursor, account);
        account.accountName = DbUtils.getString(cursor, "account_name");
        account.password = DbUtils.getString(cursor, "password");
        account.userName = DbUtils.getString(cursor, "username");
        account.labelIndex = DbUtils.getInt(cursor, "label_index");
        account.website = DbUtils.getString(cursor, "website");
        return account;
    }

    /**
     * Writing favorite 0 takes the row out of the encrypted state that saveEncryptedPassword sets.
     */
    public void updatePasswordById(String password, int id) {
        ContentValues cv = new ContentValues();
        cv.put("password", password);
        cv.put("favorite", AccountTag.DEFAULT);
        cv.put("update_time", DbUtils.currentTimeSeconds());
        // Matches on the local _id, not the uid.
        getDatabase().update("account_login", cv, "_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Physically removes link rows soft-deleted by markLinksDeleted, across all users, since no
     * user filter is applied.
     */
    public void deleteDeletedLinks() {
        getDatabase().delete("login_link_info", "version = -1", null);
    }

    /**
     * Soft-deletes every link row of the account. Returns true when at least one row changed.
     */
    public boolean markLinksDeleted(String accountUid) {
        ContentValues cv = new ContentValues();
        cv.put("version", -1);
        return getDatabase().update("login_link_info", cv, "account_uid = ?", new String[]{accountUid}) > 0;
    }

    /**
     * The favorite column holds the account tag; THING_ENCRYPTED is the value findEncrypted and
     * hasEncrypted query for.
     */
    public void saveEncryptedPassword(String password, int id) {
        ContentValues values = new ContentValues();
        values.put("password", password);
        values.put("favorite", AccountTag.THING_ENCRYPTED);
        values.put("update_time", DbUtils.currentTimeSeconds());
        getDatabase().update("account_login", values, "_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Substring match on website among live rows of the current user whose favorite column is 0,
     * most recently used first. A % or _ in the argument acts as a LIKE wildcard.
     */
    public List<LoginAccount> findByWebsite(String websiteOrWord) {
        return toList(queryCursor(null,
                String.format("%s LIKE ? AND %s != -1 AND %s = ? AND %s = 0",
                        "website", "version", "user_row_id", "favorite"),
                new Object[]{"%" + websiteOrWord + "%", UserDao.getCurrentUserRowId()}, "last_use_time DESC"));
    }

    @NonNull
    public List<LoginAccount> findByDomain(String domain) {
        if (domain.startsWith("www.")) {
            domain = domain.substring(4);
        }

        return toList(queryCursor(null,
                String.format("%s LIKE ? AND %s != -1 AND %s = ?",
                        "website", "version", "user_row_id"),
                new Object[]{"%" + domain + "%", UserDao.getCurrentUserRowId()}, "last_use_time DESC"));
    }

    /** Whether the current user keeps a live login account whose website contains the domain. */
    public boolean containsDomain(String domain) {
        return !findByDomain(domain).isEmpty();
    }

    @NonNull
    public ArrayList<AutofillData> findAutofillData(String appPkgName) {
        String selectStmt = "SELECT login.account_name,login.username,login.password,app.signature"
                + fromClause
                + whereClause
                + "AND link.app_pkg_name = ? AND login.version != -1 AND login.user_row_id = ?";
        Cursor cursor = getDatabase().rawQuery(selectStmt, new Object[]{appPkgName, UserDao.getCurrentUserRowId()});
        ArrayList<AutofillData> list = new ArrayList<>();
        if (!DbUtils.isEmpty(cursor)) {
            // The cursor starts before the first row, so moveToNext also visits the first result.
            while (cursor.moveToNext()) {
                AutofillData data = new AutofillData();
                // 账号名称
                data.displayName = DbUtils.getString(cursor, "account_name");
                // 用户名称
                data.username = DbUtils.getString(cursor, "username");
                // 密码
                data.password = DbUtils.getString(cursor, "password");
                // 签名
                data.signature = DbUtils.getString(cursor, "signature");
                list.add(data);
            }
        }
        cursor.close();
        return list;
    }

    /**
     * 查询给定账号对应的所有关联App
     *
     * @param accountUid 账号uid
     * @return LinkedApps列表
     */
    @Nullable
    public ArrayList<LoginLinkApp> findLinkedApps(String accountUid) {
        // The only filters are the account uid and live link rows. link._id is selected to fill
        // linkInfoId.
        String query = "SELECT app.*,link._id FROM login_link_app as app,login_link_info as link WHERE link.app_pkg_name = app.pkg_name AND link.account_uid = ? AND link.version != -1";
        Cursor cursor = getDatabase().rawQuery(query, new Object[]{accountUid});
        // An empty result returns null, not an empty list, and callers such as markDeletedByUid
        // check for null.
        if (!DbUtils.isEmpty(cursor)) {
            ArrayList<LoginLinkApp> list = new ArrayList<>();
            LoginLinkApp linkedApp;
            while (cursor.moveToNext()) {
                linkedApp = new LoginLinkApp();
                linkedApp.linkInfoId = DbUtils.getInt(cursor, "_id");
                linkedApp.name = DbUtils.getString(cursor, "name");
                linkedApp.packageName = DbUtils.getString(cursor, "pkg_name");
                linkedApp.signature = DbUtils.getString(cursor, "signature");
                list.add(linkedApp);
            }
            cursor.close();
            return list;
        }
        return null;
    }

    /**
     * 获取当前User下的所有关联Apps
     *
     * @return 当前User下的所有关联Apps
     */
    public List<LoginLinkApp> getAllLinkedApps() {
        LoginLinkApp linkedApp;

        // Returns every app row of the current user, whatever its version, together with the
        // version and update time.
        Cursor cursor = getDatabase().query("login_link_app", null, "user_row_id=?", new Object[]{UserDao.getCurrentUserRowId()}, null, null, null);
        List<LoginLinkApp> appList = new ArrayList<>();
        if (!DbUtils.isEmpty(cursor)) {
            while (cursor.moveToNext()) {
                linkedApp = new LoginLinkApp();
                linkedApp.name = DbUtils.getString(cursor, "name");
                linkedApp.packageName = DbUtils.getString(cursor, "pkg_name");
                linkedApp.signature = DbUtils.getString(cursor, "signature");
                linkedApp.version = DbUtils.getInt(cursor, "version");
                linkedApp.updateTime = DbUtils.getLong(cursor, "update_time");
                linkedApp.userRowId = DbUtils.getInt(cursor, "user_row_id");
                appList.add(linkedApp);
            }
        }

        cursor.close();
        return appList;
    }

    /**
     * 获取当前User下的所有关联信息
     *
     * @return 当前User下的所有关联信息
     */
    public List<LoginLinkInfo> getAllLinkInfos() {
        LoginLinkInfo linkInfo;
        // Soft-deleted rows are included with their version, so restoreLinkInfos can later replay
        // version -1 entries as deletions.
        Cursor cursor = getDatabase().query("login_link_info", null, "user_row_id=?", new Object[]{UserDao.getCurrentUserRowId()}, null, null, null);
        List<LoginLinkInfo> linkInfoList = new ArrayList<>();
        if (!DbUtils.isEmpty(cursor)) {
            while (cursor.moveToNext()) {
                linkInfo = new LoginLinkInfo();
                linkInfo.accountUId = DbUtils.getString(cursor, "account_uid");
                linkInfo.appPackageName = DbUtils.getString(cursor, "app_pkg_name");
                linkInfo.version = DbUtils.getInt(cursor, "version");
                linkInfoList.add(linkInfo);
            }
        }
        cursor.close();
        return linkInfoList;
    }

    /**
     * Rows tagged THING_ENCRYPTED, for live rows of the current user only.
     */
    public List<LoginAccount> findEncrypted() {
        Cursor cursor = getDatabase().query("account_login",
                null,
                "favorite = ? AND user_row_id = ? AND version != -1",
                new String[]{String.valueOf(AccountTag.THING_ENCRYPTED), String.valueOf(UserDao.getCurrentUserRowId())}, null, null, null);
        return toList(cursor);
    }

    public boolean hasEncrypted() {
        // Uses the same filter as findEncrypted but only checks whether any row matches.
        Cursor cursor = getDatabase().query("account_login",
                null,
                "favorite = ? AND user_row_id = ? AND version != -1",
                new String[]{String.valueOf(AccountTag.THING_ENCRYPTED), String.valueOf(UserDao.getCurrentUserRowId())}, null, null, null);
        return !DbUtils.isEmpty(cursor);
    }

    @NonNull
    public ImportResult importAccounts(@Nullable final List<LoginAccount> importedList) {
        final ImportResult result = new ImportResult();
        if (CollectionUtils.isEmpty(importedList)) {
            return result;
        }
        final SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for (LoginAccount account : importedList) {
                int code = insertIfAbsent(account);
                switch (code) {
                    case -2:
                        // 已跳过
                        result.skipped++;
                        break;
                    case -1:
                        // 添加失败
                        result.failed++;
                        break;
                    case 1:
                        // 添加成功
                        result.added++;
                        break;
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return result;
    }

    @Override
    public boolean insertNew(@NonNull LoginAccount account) {
        if (!isValid(account)) {
            LogUtils.logWithTag("LoginAccountDao", "应该在UI层面控制该字段不能为NULL！");
            return false;
        }
        ContentValues cv = toValues(account);
        cv.put("user_row_id", UserDao.getCurrentUserRowId());
        final String uid = DbUtils.generateUuid();
        cv.put("uid", uid);
        final SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        if (db.insert("account_login", null, cv) != -1) {
            if (!CollectionUtils.isEmpty(account.linkApps)) {
                for (LoginLinkApp linkApp : account.linkApps) {
                    saveLinkedApp(linkApp.name, linkApp.packageName, linkApp.signature);
                    saveLinkInfo(uid, linkApp.packageName);
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            return true;
        }
        db.endTransaction();
        return false;
    }

    @Override
    public boolean isValid(@NonNull LoginAccount account) {
        if (TextUtils.isEmpty(account.accountName)) {
            LogUtils.logWithTag("LoginAccountDao", "accountName->NULL");
            return false;
        } else if (TextUtils.isEmpty(account.userName)) {
            LogUtils.logWithTag("LoginAccountDao", "userName->NULL");
            return false;
        } else if (TextUtils.isEmpty(account.password)) {
            LogUtils.logWithTag("LoginAccountDao", "password->NULL");
            return false;
        }
        return true;
    }

    @NonNull
    @Override
    public ContentValues toValues(@NonNull LoginAccount account) {
        ContentValues cv = new ContentValues();
        DbUtils.putCredentialFields(account, cv);
        cv.put("account_name", account.accountName);
        cv.put("label_index", account.labelIndex);
        cv.put("username", account.userName);
        cv.put("password", account.password);

        if (!TextUtils.isEmpty(account.website)) {
            cv.put("website", account.website);
        }

        return cv;
    }

    @NonNull
    @Override
    public String getTableName() {
        return "account_login";
    }

    @Override
    public boolean exists(@NonNull LoginAccount account) {
        // The first filter matches account name, username, password, current user and live rows.
        // The websites are then compared in Java so that null and empty count as equal.
        Cursor cursor = queryCursor(new String[]{"website"},
                "account_name = ? AND username = ? AND password = ? AND user_row_id = ? AND version != -1",
                new Object[]{account.accountName, account.userName, account.password, UserDao.getCurrentUserRowId()}, null);

        boolean hasData = false;
        if (!DbUtils.isEmpty(cursor)) {
            String website;
            while (cursor.moveToNext()) {
                website = DbUtils.getString(cursor, "website");
                // Stored null with an incoming "" still counts as a match, because both are empty.
                if (TextUtils.isEmpty(website) && TextUtils.isEmpty(account.website)) {
                    return true;
                } else if (TextUtils.equals(website, account.website)) {
                    return true;
                }
            }
        }
        cursor.close();
        return hasData;
    }

    /**
     * Hard-deletes the account's link rows and writes the new set in one transaction, so an
     * exception restores the old links. App rows of packages no longer linked stay in place.
     */
    public boolean replaceLinkedApps(@NonNull List<LoginLinkApp> linkedApps, @NonNull String uid) {
        SQLiteDatabase db = getDatabase();
        try {
            db.beginTransaction();
            // Deleting first means a package in both the old and new lists gets a fresh link row
            // instead of keeping a soft-deleted one.
            getDatabase().delete("login_link_info", "account_uid = ?", new String[]{uid});
            for (LoginLinkApp linkApp : linkedApps) {
                saveLinkedApp(linkApp.name, linkApp.packageName, linkApp.signature);
                saveLinkInfo(uid, linkApp.packageName);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return false;
    }

    /**
     * Returns true when at least one live row of the current user has a website containing the
     * argument.
     */
    public boolean isWebsiteUnused(String website) {
        Cursor cursor = queryCursor(
                new String[]{"_id"},
                String.format("%s LIKE ? AND %s != -1 AND %s = ?",
                        "website", "version", "user_row_id"),
                new Object[]{"%" + website + "%", UserDao.getCurrentUserRowId()}, null);
        boolean empty = DbUtils.isEmpty(cursor);
        cursor.close();
        return !empty;
    }

    /**
     * Applies to every row of the current user, soft-deleted ones included, and sets the favorite
     * column to 0.
     */
    public void resetPasswords() {
        ContentValues cv = new ContentValues();
        cv.put("password", "reset password");
        cv.put("favorite", 0);
        cv.put("update_time", DbUtils.currentTimeSeconds());
        getDatabase().update("account_login", cv, "user_row_id = ?", new String[]{String.valueOf(UserDao.getCurrentUserRowId())});
    }

    @NonNull
    @Override
    public ContentValues toSyncValues(@NonNull LoginAccount account) {
        // Only the login-specific columns are included, with no fields from
        // DbUtils.putCredentialFields and no user row id or uid.
        ContentValues values = new ContentValues();
        values.put("account_name", account.accountName);
        values.put("label_index", account.labelIndex);
        values.put("username", account.userName);
        values.put("password", account.password);
        // Unlike toValues, a null or empty website is written through as it is.
        values.put("website", account.website);
        return values;
    }

    @Override
    public boolean markDeletedByUid(@NonNull String uid) {
        boolean markSuccess = super.markDeletedByUid(uid);
        try {
            List<LoginLinkApp> linkedApps = findLinkedApps(uid);
            if (linkedApps != null) {
                LogUtils.logAutofill("当前删除账号关联App数量 = " + linkedApps.size());
                int rowId = UserDao.getCurrentUserRowId();
                for (LoginLinkApp linkedApp : linkedApps) {
                    // The count runs before markLinksDeleted, so this account's own link is still
                    // live. A count of exactly 1 means no other live account of the user uses the
                    // package, so its app row is deleted.
                    Cursor cursor = getDatabase().query("login_link_info", new String[]{"_id"}, "app_pkg_name = ? AND user_row_id = ? AND version != -1", new Object[]{linkedApp.packageName, rowId}, null, null, null);
                    if (cursor.getCount() == 1) {
                        LogUtils.logAutofill("当前删除账号关联App删除计数+1");
                        deleteLinkedApp(linkedApp.packageName);
                    }
                    cursor.close();
                }
            } else {
                LogUtils.logAutofill("当前删除账号关联App数量 = 0");
            }
            // This runs after the counting loop. Doing it first would drop every count to 0, and
            // no app row would ever be removed.
            markLinksDeleted(uid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return markSuccess;
    }

    /**
     * Writes every app row in one transaction. Rows that hit a conflict are skipped silently.
     */
    public void restoreLinkedApps(@Nullable List<LoginLinkApp> linkedApps) {
        if (CollectionUtils.isEmpty(linkedApps)) {
            return;
        }
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        int i = 0;
        for (LoginLinkApp linkedApp : linkedApps) {
            saveLinkedApp(linkedApp.name, linkedApp.packageName, linkedApp.signature);
            // Counts loop passes, not successful inserts.
            i++;
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        LogUtils.logWithTag("LoginAccountDao", "restoreLinkedApps:dataSize->" + linkedApps.size());
        LogUtils.logWithTag("LoginAccountDao", "restoreLinkedApps:restoreSize->" + i);

    }

    public void restoreLinkInfos(@Nullable List<LoginLinkInfo> linkInfos) {
        if (CollectionUtils.isEmpty(linkInfos)) {
            return;
        }
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        int i = 0;
        // Wipes all link rows of the current user first. A version -1 entry then deletes rows for its
        // account that may already have been written earlier in this loop, so list order matters.
        getDatabase().delete("login_link_info", "user_row_id = ?", new String[]{String.valueOf(UserDao.getCurrentUserRowId())});
        for (LoginLinkInfo linkInfo : linkInfos) {
            if (linkInfo.version == -1) {
                deleteAccountLinkInfo(linkInfo.accountUId);
            } else {
                saveLinkInfo(linkInfo.accountUId, linkInfo.appPackageName);
                // Counts only entries that are written. With 3 entries of which one has version
                // -1, i is 2 and the log reports "failed" even though nothing went wrong.
                i++;
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        LogUtils.logWithTag("LoginAccountDao", "restoreLinkedInfos->" + ((i == linkInfos.size()) ? "success" : "failed"));
    }

    @Override
    public void purgeDeleted() {
        // Purging is done entirely by CredentialDao, and no extra clean-up of link rows happens
        // here.
        super.purgeDeleted();
    }

    /**
     * Returns -2 when a matching account already has this password, -3 after updating the
     * password, and -4 after inserting a new account. For the -4 case the insert's own boolean is
     * not checked.
     */
    public int saveAutofill(AutofillSaveInfo info) {
        String[] obtainInfo = findCredentials(info.appPkgName, info.appSignature, info.username);
        if (obtainInfo != null) {
            String accountUid = obtainInfo[0];
            String password = obtainInfo[1];
            // Compares the passwords with equals, so info.password must not be null.
            if (!info.password.equals(password)) {
                // 进行更新
                LogUtils.logWithTag("LoginAccountDao", "autofillUpdate");
                updateAutofillPassword(info.appName, info.password, accountUid);
                return -3;
            }
            return -2;
        } else {
            LogUtils.logWithTag("LoginAccountDao", "autofillInsert");
            insertAutofillAccount(info.appName, info.appPkgName, info.appSignature, info.password, info.username);
            return -4;
        }
    }

    public List<LoginAccount> searchAccounts(String query) {
        query = "%" + query + "%";
        // One pattern is bound four times and checked against account name, username, website and
        // remark. A row matches if any of the four contains the query, for example "bo" matches
        // username "bob".
        return toList(queryCursor(null,
                String.format("(%s LIKE ? OR %s LIKE ? OR %s LIKE ? OR %s LIKE ?) AND %s != -1 AND %s = ?",
                        "account_name", "username", "website", "remark", "version", "user_row_id"),
                new Object[]{query, query, query, query, UserDao.getCurrentUserRowId()}, null));
    }

    public boolean updateAccount(@NonNull LoginAccount account) {
        ContentValues cv = new ContentValues();
        cv.put("account_name", account.accountName);
        cv.put("username", account.userName);
        cv.put("password", account.password);
        cv.put("remark", account.remark);
        cv.put("label_index", account.labelIndex);
        // Unlike toValues, an empty website is stored as "", so clearing the field in an edit
        // clears the column.
        if (!TextUtils.isEmpty(account.website)) {
            cv.put("website", account.website);
        } else {
            cv.put("website", "");
        }
        return touchByUid(cv, account.uid);
    }

    /**
     * 更新账号的最近使用时间和使用次数
     */
    public boolean updateLastUse(String uid, int frequency) {
        ContentValues cv = new ContentValues();
        cv.put("last_use_time", DbUtils.currentTimeSeconds());
        cv.put("frequency", frequency);
        return touchByUid(cv, uid);
    }

    @NonNull
    @Override
    public io.reactivex.rxjava3.core.Observable<LoginAccount> findByUidAsync(@NonNull String uid) {
        // The account loads on an io thread and reaches the subscriber on the main thread. An
        // exception in loadAccountDetail, such as an unknown uid, reaches onError.
        return io.reactivex.rxjava3.core.Observable.just(uid)
                .map(this::loadAccountDetail)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread());
    }
}
