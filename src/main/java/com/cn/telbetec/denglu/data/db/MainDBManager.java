/*
 * Single shared access point to an encrypted WCDB database holding two tables, account and user.
 * Callers first run initializeInstance2, which builds the helper with a key from DbUtils, and then
 * reach the instance through getInstance. Each operation fetches a connection through
 * openDatabase, which caches one writable handle until close clears it. Most account queries are
 * limited to the current user row id, read from AppKVs on every call, and they skip rows whose
 * version is -1. deleteAccount marks rows that way and deleteInvalidAccounts later removes them.
 * mergeAccounts brings in an external list in one transaction, inserting new identifiers and
 * overwriting local rows that are older.
 */
package com.cn.telbetec.denglu.data.db;

import android.content.ContentValues;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cn.zenlenix.config.AppKVs;
import app.util.LogUtils;
import app.util.TextFormat;
import com.cn.telbetec.denglu.entity.AccountEntity;
import com.cn.telbetec.denglu.entity.UserEntity;

import app.database.DbUtils;
import app.database2.MainDbHelper;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.SQLException;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class MainDBManager {

    /**
     * Created once by initializeInstance2; both static accessors are synchronized on the class, so
     * creation and reads do not race.
     */
    private static MainDBManager instance;

    /**
     * Opens the database through MainDbHelper, which is given the key when it is built.
     */
    private SQLiteOpenHelper dbHelper;
    /**
     * Cached writable handle shared by every method; close sets it back to null so the next
     * openDatabase fetches a new one.
     */
    private SQLiteDatabase database;

    /**
     * Incremented by every openDatabase call; only the first increment, or a null cached handle,
     * causes a reopen.
     */
    private AtomicInteger referenceCount = new AtomicInteger();

    private MainDBManager(Context context, String password) {

        // Uses the application context because the helper lives as long as the singleton, and an
        // activity context would stay alive along with it.
        dbHelper = new MainDbHelper(context.getApplicationContext(), password);
    }

    public static synchronized void initializeInstance2(Context context) {
        if (instance == null) {
            // The key comes from DbUtils.getOrCreateKey; once an instance exists, later calls are
            // ignored, along with their context.
            instance = new MainDBManager(context, DbUtils.getOrCreateKey("ad"));
        }
    }

    public static synchronized MainDBManager getInstance() {
        if (instance == null) {
            // Reached whenever getInstance runs before initializeInstance2 has created the
            // instance.
            throw new IllegalStateException(MainDBManager.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }

        return instance;
    }


    private int getCurrentUserId() {
        // Read fresh on each call, so switching the stored user immediately changes which account
        // rows later queries see.
        return AppKVs.getMultiKVs().getUserRowId();
    }


    private synchronized SQLiteDatabase openDatabase() {
        // Fetches a handle on the first call ever (count becomes 1) or after close nulled it. For
        // example, if the count is at 5 and close ran, the next call makes it 6, finds database
        // null and opens again; otherwise the cached handle is returned.
        if (referenceCount.incrementAndGet() == 1 || database == null) {
            database = dbHelper.getWritableDatabase();
        }
        return database;
    }

    public void close() {
        // Closes only an open handle; nulling the field is what makes openDatabase reopen on the
        // next call.
        if (database != null && database.isOpen()) {
            database.close();
            database = null;
        }
    }


    public List<AccountEntity> getAllAccounts() {
        // The user id is an int joined into the SQL, so only digits enter the statement; rows with
        // version -1 are left out.
        String sql = "SELECT * FROM account WHERE version !=-1 and user_id=" + getCurrentUserId();
        SQLiteDatabase database = openDatabase();
        Cursor cursor = database.rawQuery(sql, null);
        List<AccountEntity> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            list.add(readAccount(cursor));
        }
        cursor.close();
        return list;
    }

    public List<AccountEntity> getCurrentUserAccounts() {
        // Unlike getAllAccounts, there is no version filter, so soft-deleted rows with version -1
        // are included.
        String sql = "SELECT * FROM account WHERE user_id=?";
        SQLiteDatabase database = openDatabase();
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(getCurrentUserId())});
        List<AccountEntity> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            list.add(readAccount(cursor));
        }
        cursor.close();
        return list;
    }

    /**
     * Reads the row the cursor currently points at, so the caller must already have moved onto a
     * row; the query must return every column named here, which the SELECT * queries do.
     */
    private AccountEntity readAccount(Cursor cursor) {
        AccountEntity entity = new AccountEntity();
        entity.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        entity.setAccountName(cursor.getString(cursor.getColumnIndex("account_name")));
        entity.setLabelIndex(cursor.getInt(cursor.getColumnIndex("label_index")));
        entity.setUserName(cursor.getString(cursor.getColumnIndex("username")));
        entity.setPassword(cursor.getString(cursor.getColumnIndex("password")));
        entity.setWebSite(cursor.getString(cursor.getColumnIndex("web_site")));
        entity.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
        entity.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
        entity.setIdentifier(cursor.getString(cursor.getColumnIndex("identifier")));
        entity.setInsertTime(cursor.getString(cursor.getColumnIndex("insert_time")));
        entity.setUpdateTime(cursor.getString(cursor.getColumnIndex("update_time")));
        entity.setFrequency(cursor.getInt(cursor.getColumnIndex("frequency")));
        entity.setLastUseTime(cursor.getString(cursor.getColumnIndex("last_use_time")));
        entity.setFavorite(cursor.getInt(cursor.getColumnIndex("favorite")));
        entity.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
        return entity;
    }

    public List<AccountEntity> searchAccountsByWebSite(String webSite) {
        // Most recently used first; last_use_time is text from TextFormat, so the order follows
        // string comparison.
        String sql = "SELECT * FROM account WHERE web_site like ? and version != -1 and user_id=? ORDER BY last_use_time DESC";
        SQLiteDatabase database = openDatabase();
        String value = "%" + webSite + "%";
        Cursor cursor = database.rawQuery(sql, new String[]{value, String.valueOf(getCurrentUserId())});
        List<AccountEntity> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            list.add(readAccount(cursor));
        }
        cursor.close();
        return list;
    }

    public List<AccountEntity> searchAccounts(String content) {
        // The same pattern is bound to all four placeholders, so a row matches when any one of the
        // name, site, username or remark contains the text.
        String sql = "SELECT * FROM account WHERE ( account_name like ? or web_site like ? or username like ? or remark like ? ) and version != -1 and user_id=?";
        SQLiteDatabase database = openDatabase();
        String value = "%" + content + "%";
        Cursor cursor = database.rawQuery(sql, new String[]{value, value, value, value, String.valueOf(getCurrentUserId())});
        List<AccountEntity> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            list.add(readAccount(cursor));
        }
        cursor.close();
        return list;
    }

    public boolean matchAccount(String uri) {
        String sql = "SELECT * FROM account WHERE web_site like ? and version != -1 and user_id=?";
        LogUtils.logWithTag("DBManager", "matchAccount: " + sql);
        SQLiteDatabase database = openDatabase();
        String value = "%" + uri + "%";
        Cursor cursor = database.rawQuery(sql, new String[]{value, String.valueOf(getCurrentUserId())});
        // Only whether any row matched is used; the row data is never read.
        if (cursor.getCount() > 0) {
            cursor.close();
            LogUtils.logWithTag("DBManager", "matchAccount: 匹配成功");
            return true;
        } else {
            cursor.close();
            LogUtils.logWithTag("DBManager", "matchAccount: 匹配失败");
            return false;
        }
    }

    public boolean updateAccount(AccountEntity entity) {
        // Goes through updateAccountById, which finds the row by _id and stamps update_time with
        // now; identifier, frequency, favorite and last_use_time stay as they were.
        return updateAccountById(entity.getId(),
                entity.getAccountName(),
                entity.getLabelIndex(),
                entity.getUserName(),
                entity.getPassword(),
                entity.getWebSite(),
                entity.getRemark(),
                entity.getVersion());
    }

    /**
     * Takes the caller's handle so it runs inside the mergeAccounts transaction, and it looks only
     * at the first matching row. It returns true only when the local update_time sorts before the
     * incoming one. The comparison is chronological only if both strings share one fixed-width
     * format with the most significant field first. A null local update_time makes compareTo
     * throw.
     */
    private boolean isLocalAccountOutdated(SQLiteDatabase database, AccountEntity acInfo) {
        String sql = "SELECT * FROM account WHERE identifier = ? and version != -1 and user_id=?";
        Cursor cursor = database.rawQuery(sql, new String[]{acInfo.getIdentifier(), String.valueOf(getCurrentUserId())});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            String updateTime = cursor.getString(cursor.getColumnIndex("update_time"));
            // A false result when the times are equal keeps an unchanged incoming copy from being
            // written again.
            if (updateTime.compareTo(acInfo.getUpdateTime()) < 0) {
                cursor.close();
                return true;
            } else {
                cursor.close();
                return false;
            }
        }
        cursor.close();
        // No live local row for this identifier and user gives false.
        return false;
    }

    public boolean updateLastUseTime(String identifier, int frequency) {
        try {
            // The timestamp uses the same TextFormat format as the other time columns. frequency
            // is stored exactly as passed, so the caller works out the new count.
            String time = TextFormat.formatDateTime(System.currentTimeMillis());
            // Matches on identifier alone, with no user_id filter, so rows of any user with that
            // identifier are touched.
            String sql = "UPDATE account SET last_use_time=?,frequency=? WHERE identifier=?";
            openDatabase().execSQL(sql, new Object[]{time, frequency, identifier});
            LogUtils.logWithTag("DBManager", "updateLastUseTime success");
            return true;
        } catch (SQLException e) {
            LogUtils.logWithTag("DBManager", "updateLastUseTime error");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns -1 when no user row has this uid; otherwise it returns the _id of the first match.
     */
    public int getUserIdByUid(String uid) {
        String sql = "SELECT _id FROM user WHERE uid = ?";
        Cursor cursor = openDatabase().rawQuery(sql, new String[]{uid});
        if (cursor.getCount() == 0) {
            cursor.close();
            return -1;
        } else {
            cursor.moveToFirst();
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            cursor.close();
            return id;
        }
    }

    /**
     * Exact match on username, password and site for the current user; addAccount relies on it to
     * report DUPLICATE.
     */
    public boolean hasAccount(AccountEntity accountEntity) {
        String sql = "SELECT * FROM account WHERE username = ? and password = ? and web_site = ? and user_id=? and version != -1";
        SQLiteDatabase database = openDatabase();
        Cursor cursor = database.rawQuery(sql, new String[]{accountEntity.getUserName(),
                accountEntity.getPassword(), accountEntity.getWebSite(), String.valueOf(getCurrentUserId())});
        LogUtils.logWithTag("DBManager", "has account");
        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    /**
     * Shares the caller's handle for the same reason as isLocalAccountOutdated; soft-deleted rows
     * do not count as existing, so mergeAccounts inserts a fresh copy next to them.
     */
    private boolean existsByIdentifier(SQLiteDatabase database, AccountEntity accountEntity) {
        String sql = "SELECT * FROM account WHERE identifier = ? and version != -1 and user_id=?";
        Cursor cursor = database.rawQuery(sql, new String[]{accountEntity.getIdentifier(), String.valueOf(getCurrentUserId())});
        LogUtils.logWithTag("DBManager", "has account");
        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    public boolean insertUser(UserEntity user) {
        // rowId and pin are not written; sharePriKey and sharePubKey go into app_private_key and
        // app_public_key.
        String sql = "INSERT INTO user (username,password,salt_master_key,master_key,phone_number,email,token,uid,app_private_key,app_public_key) VALUES (?,?,?,?,?,?,?,?,?,?)";
        try {
            SQLiteDatabase database = openDatabase();
            database.execSQL(sql, new Object[]{
                    user.userName,
                    user.password,
                    user.saltMasterKey,
                    user.masterKey,
                    user.phone,
                    user.email,
                    user.token,
                    user.uid,
                    user.sharePriKey,
                    user.sharePubKey
            });
            LogUtils.logWithTag("DBManager", "user_info insert success");
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtils.logWithTag("DBManager", "user_info insert error");
            return false;
        }
    }

    public boolean updateUser(UserEntity user) {
        // Rows are matched by uid or username, so when each value points to a different row, both
        // rows get these values. username itself is not changed, while uid is set to the incoming
        // value.
        String sql = "UPDATE user SET password=?,salt_master_key=?,master_key=?,phone_number=?,email=?,token=?,uid=?,app_private_key=?,app_public_key=? WHERE uid=? or username=?";
        try {
            openDatabase().execSQL(sql, new Object[]{
                    user.password,
                    user.saltMasterKey,
                    user.masterKey,
                    user.phone,
                    user.email,
                    user.token,
                    user.uid,
                    user.sharePriKey,
                    user.sharePubKey,
                    user.uid,
                    user.userName
            });
            LogUtils.logWithTag("DBManager", "updateUser success");
            return true;
        } catch (SQLException e) {
            LogUtils.logWithTag("DBManager", "updateUser error");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns {inserted, updated}. For three incoming accounts where one identifier is new, one is
     * newer than the local copy and one is unchanged, the result is {1, 1}.
     */
    public int[] mergeAccounts(List<AccountEntity> accounts) {
        int[] nums = new int[]{0, 0};
        int insertNum = 0;
        int updateNum = 0;
        // Captured once, so every insert in the batch gets the same user_id even if the stored
        // user changes during the loop.
        int userId = getCurrentUserId();
        SQLiteDatabase database = openDatabase();
        database.beginTransaction();
        try {
            for (AccountEntity info : accounts) {
                if (!existsByIdentifier(database, info)) {
                    // upsertAccount catches SQLException itself and returns false, so a failing
                    // row is only left out of the count and does not abort the transaction.
                    if (upsertAccount(database, info, false, userId))
                        ++insertNum;
                } else if (isLocalAccountOutdated(database, info) && upsertAccount(database, info, true, userId)) {
                    ++updateNum;
                }
            }
            // The counts are copied only after the whole loop, so any exception leaves the result
            // at {0, 0}.
            nums[0] = insertNum;
            nums[1] = updateNum;
            // If an exception skips this line, endTransaction rolls back every insert and update
            // from the batch.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        return nums;
    }

    public boolean savePatternPsw(String patternPsw, int uid) {
        // The uid parameter is matched against the _id row id, not the uid column.
        String sql = "UPDATE user SET pattern_psw=? WHERE _id=?";
        try {
            openDatabase().execSQL(sql, new Object[]{
                    patternPsw,
                    uid
            });
            LogUtils.logWithTag("DBManager", "savePatternPsw success");
            return true;
        } catch (SQLException e) {
            LogUtils.logWithTag("DBManager", "savePatternPsw error");
            e.printStackTrace();
            return false;
        }
    }

    public boolean updatePhoneNumber(int uid, String phone) {
        String sql = "UPDATE user SET phone_number=? WHERE _id=?";
        try {
            openDatabase().execSQL(sql, new Object[]{phone, uid});
            LogUtils.logWithTag("DBManager", "updatePhoneNumber update success");
            return true;
        } catch (SQLException e) {
            LogUtils.logWithTag("DBManager", "updatePhoneNumber update error");
            e.printStackTrace();
            return false;
        }
    }

    @Nullable
    public UserEntity getUserById(int uid) {
        // The int is joined directly into the SQL; with no matching row, the method returns null.
        String sql = "SELECT * FROM user WHERE _id= " + uid;
        Cursor cursor = openDatabase().rawQuery(sql, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        } else {
            cursor.moveToFirst();
            UserEntity user = readUser(cursor);
            cursor.close();
            return user;
        }
    }


    /**
     * The update branch finds rows by identifier only, across all users, and leaves user_id,
     * insert_time and identifier alone. The insert branch stores the userId argument, not the
     * entity's own user id, and keeps the entity's times and counters instead of stamping now.
     */
    private boolean upsertAccount(SQLiteDatabase database, AccountEntity info, boolean update, int userId) {
        if (update) {
            String sql = "UPDATE account SET account_name=?,label_index=?,username=?,password=?,web_site=?,remark=?,version=?,update_time=?,frequency=?,last_use_time=?,favorite=? WHERE identifier=?";
            try {
                database.execSQL(sql, new Object[]{
                        info.getAccountName(),
                        info.getLabelIndex(),
                        info.getUserName(),
                        info.getPassword(),
                        info.getWebSite(),
                        info.getRemark(),
                        info.getVersion(),
                        info.getUpdateTime(),
                        info.getFrequency(),
                        info.getLastUseTime(),
                        info.getFavorite(),
                        info.getIdentifier()
                });
                LogUtils.logWithTag("DBManager", "account restore update success");
                return true;
            } catch (SQLException e) {
                e.printStackTrace();
                LogUtils.logWithTag("DBManager", "account restore update error");
                return false;
            }
        } else {
            String sql = "INSERT INTO account (account_name,label_index,username,password,web_site,remark,version,identifier,insert_time,update_time,frequency,last_use_time,favorite,user_id) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            try {
                database.execSQL(sql, new Object[]{
                        info.getAccountName(),
                        info.getLabelIndex(),
                        info.getUserName(),
                        info.getPassword(),
                        info.getWebSite(),
                        info.getRemark(),
                        info.getVersion(),
                        info.getIdentifier(),
                        info.getInsertTime(),
                        info.getUpdateTime(),
                        info.getFrequency(),
                        info.getLastUseTime(),
                        info.getFavorite(),
                        userId
                });
                LogUtils.logWithTag("DBManager", "account restore insert success");
                return true;
            } catch (SQLException e) {
                e.printStackTrace();
                LogUtils.logWithTag("DBManager", "account restore insert error");
                return false;
            }
        }
    }

    /**
     * pin is filled from the pattern_psw column, which savePatternPsw writes.
     */
    private UserEntity readUser(Cursor cursor) {
        UserEntity user = new UserEntity();
        user.rowId = cursor.getInt(cursor.getColumnIndex("_id"));
        user.password = cursor.getString(cursor.getColumnIndex("password"));
        user.userName = cursor.getString(cursor.getColumnIndex("username"));
        user.pin = cursor.getString(cursor.getColumnIndex("pattern_psw"));
        user.masterKey = cursor.getString(cursor.getColumnIndex("master_key"));
        user.saltMasterKey = cursor.getString(cursor.getColumnIndex("salt_master_key"));
        user.phone = cursor.getString(cursor.getColumnIndex("phone_number"));
        user.email = cursor.getString(cursor.getColumnIndex("email"));
        user.token = cursor.getString(cursor.getColumnIndex("token"));
        user.uid = cursor.getString(cursor.getColumnIndex("uid"));
        user.sharePriKey = cursor.getString(cursor.getColumnIndex("app_private_key"));
        user.sharePubKey = cursor.getString(cursor.getColumnIndex("app_public_key"));
        return user;
    }


    /*** 账号表操作 ***/

    public int addAccount(@NonNull AccountEntity accountEntity) {
        // The duplicate check uses the current user, but the insert stores
        // accountEntity.getUserId(), so the two can refer to different users.
        if (hasAccount(accountEntity)) {
            return AccountInsertResult.DUPLICATE;
        } else {
            boolean success = insertAccount(accountEntity.getAccountName(), accountEntity.getLabelIndex(),
                    accountEntity.getUserName(), accountEntity.getPassword(), accountEntity.getWebSite(),
                    accountEntity.getRemark(), accountEntity.getIdentifier(), accountEntity.getUserId());
            // Maps the insert outcome to AccountInsertResult: 1 on success, -1 when insertAccount
            // caught an SQLException.
            return success ? AccountInsertResult.SUCCESS : AccountInsertResult.FAILED;
        }
    }

    private boolean insertAccount(String accountName, int labelIndex, String username, String password
            , String website, String remark, String identifier, int userId) {
        // A new row starts with version 0, frequency 0 and favorite 0, and insert, update and
        // last-use time all take the same current timestamp.
        String sql = "INSERT INTO account (account_name,label_index,username,password,web_site,remark,version,identifier,insert_time,update_time,frequency,last_use_time,favorite,user_id) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        try {
            String time = TextFormat.formatDateTime(System.currentTimeMillis());
            openDatabase().execSQL(sql, new Object[]{
                    accountName,
                    labelIndex,
                    username,
                    password,
                    website,
                    remark,
                    0,
                    identifier,
                    time,
                    time,
                    0,
                    time,
                    0,
                    userId
            });
            LogUtils.logWithTag("DBManager", "account insert success");
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtils.logWithTag("DBManager", "account insert error");
            return false;
        }
    }


    /**
     * Works through ContentValues, so the result reflects the number of changed rows. An unknown
     * identifier gives false, not an exception. Like updateLastUseTime, it has no user_id filter.
     */
    public boolean changeAccountPassword(String password, String identifier, int frequency, int version) {
        String updateTime = TextFormat.formatDateTime(System.currentTimeMillis());
        ContentValues cv = new ContentValues();
        cv.put("password", password);
        cv.put("update_time", updateTime);
        cv.put("frequency", frequency);
        cv.put("version", version);

        SQLiteDatabase database = openDatabase();
        int count = database.update("account", cv,
                "identifier=?", new String[]{identifier});

        // A count above 1 is possible when several users' rows share the identifier.
        if (count > 0) {
            LogUtils.logWithTag("DBManager", "changeAccountPassword success");
            return true;
        } else {
            LogUtils.logWithTag("DBManager", "changeAccountPassword error");
            return false;
        }
    }


    private boolean updateAccountById(int id, String accountName, int labelIndex, String username, String password,
                                      String website, String remark, int version) {
        // Finds the row by _id, so it reaches the row whatever its identifier or user.
        String sql = "UPDATE account SET account_name=?,label_index=?,username=?,password=?,web_site=?,remark=?,version=?,update_time=? WHERE _id=?";
        try {
            String time = TextFormat.formatDateTime(System.currentTimeMillis());
            openDatabase().execSQL(sql, new Object[]{
                    accountName,
                    labelIndex,
                    username,
                    password,
                    website,
                    remark,
                    version,
                    time,

                    id
            });
            LogUtils.logWithTag("DBManager", "account update success");
            return true;
        } catch (SQLException e) {
            LogUtils.logWithTag("DBManager", "account update error");
            e.printStackTrace();
            return false;
        }
    }

    public boolean deleteInvalidAccounts() {
        // Physically removes only the current user's soft-deleted rows; other users' rows marked
        // -1 remain.
        String sql = "DELETE FROM account WHERE version = -1 and user_id=?";
        try {
            SQLiteDatabase database = openDatabase();
            database.execSQL(sql, new Object[]{getCurrentUserId()});
            LogUtils.logWithTag("DBManager", "account delete success");
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtils.logWithTag("DBManager", "account delete error");
            return false;
        }
    }

    public boolean deleteAccount(String identifier) {
        // Soft delete: version -1 hides the row from the filtered queries until
        // deleteInvalidAccounts removes it. The method returns true even when no row matched,
        // since execSQL does not report a row count.
        String sql = "UPDATE account SET version=-1 WHERE identifier=? and user_id=?";
        try {
            openDatabase().execSQL(sql, new Object[]{identifier, getCurrentUserId()});
            LogUtils.logWithTag("DBManager", "account deleteAccountWithCache success");
            return true;
        } catch (SQLException e) {
            LogUtils.logWithTag("DBManager", "account deleteAccountWithCache error");
            e.printStackTrace();
            return false;
        }
    }


    public String getUidById(int id) {
        String sql = "SELECT uid FROM user WHERE _id = ?";
        // Returns null when no user row has this _id.
        Cursor cursor = openDatabase().rawQuery(sql, new String[]{String.valueOf(id)});
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        } else {
            cursor.moveToFirst();
            String uid = cursor.getString(cursor.getColumnIndex("uid"));
            cursor.close();
            return uid;
        }
    }

    public boolean saveUser(UserEntity user) {
        // Decides between update and insert through userExists, which looks up by uid or username.
        if (userExists(user.uid, user.userName)) {
            return updateUser(user);
        } else {
            return insertUser(user);
        }
    }

    private boolean userExists(String uid, String username) {
        String sql = "SELECT * FROM user WHERE uid=? or username=?";
        SQLiteDatabase database = openDatabase();
        Cursor cursor = database.rawQuery(sql, new String[]{uid, username});
        // True only for exactly one match. If uid and username each match a different row, the
        // count is 2, so saveUser falls through to insertUser.
        if (cursor.getCount() == 1) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    public boolean updateEmail(int uid, String email) {
        String sql = "UPDATE user SET email=? WHERE _id=?";
        try {
            openDatabase().execSQL(sql, new Object[]{email, uid});
            LogUtils.logWithTag("DBManager", "updateEmail update success");
            return true;
        } catch (SQLException e) {
            LogUtils.logWithTag("DBManager", "updateEmail update error");
            e.printStackTrace();
            return false;
        }
    }

    public boolean changeUserPassword(String newPsw, String token, String masterKey, int uid) {
        LogUtils.logWithTag("DBManager", "changeUserPsw");
        // Password, token and master key change in one statement, so they cannot end up half
        // updated.
        String sql = "UPDATE user SET password=?,token=?,master_key=? WHERE _id=?";
        try {
            openDatabase().execSQL(sql, new Object[]{newPsw, token, masterKey, uid});
            LogUtils.logWithTag("DBManager", "changeUserPsw update success");
            return true;
        } catch (SQLException e) {
            LogUtils.logWithTag("DBManager", "changeUserPsw update error");
            e.printStackTrace();
            return false;
        }
    }


    public boolean saveMasterKey(String mk, int uid) {
        // uid is compared against _id here too.
        String sql = "UPDATE user SET master_key=? WHERE _id=?";
        try {
            openDatabase().execSQL(sql, new Object[]{mk, uid});
            LogUtils.logWithTag("DBManager", "saveMasterKey success");
            return true;
        } catch (SQLException e) {
            LogUtils.logWithTag("DBManager", "saveMasterKey error");
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Results of addAccount: the positive value means inserted, and the negative values separate a
     * failed insert from an existing identical account.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AccountInsertResult {
        int SUCCESS = 1;
        int FAILED = -1;
        int DUPLICATE = -2;
    }
}
