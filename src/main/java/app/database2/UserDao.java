/*
 * Manages rows in the user table and copies each successful change onto the user object held by
 * DataCenter. The current user is identified by a row id kept in the AppKVs multi-KV store, with
 * -1 meaning none; the single-row updates target that id and count success as exactly one changed
 * row. saveUser looks a user up by uid and either refreshes token and flags on the existing row
 * through updateToken or validates and inserts a new row through insertUser. Both paths store the
 * new current row id, compute isBindThing through SecureThingDao and hand the entity to
 * DataCenter.
 */
package app.database2;

import android.content.ContentValues;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cn.zenlenix.config.AppKVs;
import com.cn.telbetec.denglu.entity.ShareKeyPair;
import com.cn.telbetec.denglu.entity.UserEntity;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteOpenHelper;

import app.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import app.database.DbUtils;
import app.database.WritableDbProvider;

public class UserDao extends WritableDbProvider {

    public UserDao(SQLiteOpenHelper db) {
        super(db);
    }

    /**
     * Writes one string column on the current user's row; callers change the DataCenter copy only
     * when this reports exactly one changed row.
     */
    private boolean updateField(String colName, String value) {
        ContentValues values = new ContentValues();
        values.put(colName, value);
        return updateCurrentUser(values);
    }


    private boolean updateToken(UserEntity userEntity, int rowId) {
        // The stored row id is switched first because updateCurrentUser targets whatever id is
        // stored, so the write lands on rowId.
        AppKVs.getMultiKVs().setCurrentUserRowId(rowId);


        ContentValues values = new ContentValues();
        values.put("token", userEntity.token);
        values.put("tfa_enable_tag", userEntity.twoFAEnableTag);
        values.put("require_auth_tag", userEntity.requireAuthTag);

        // Optional fields are written only when non-empty, so a blank value on the entity leaves
        // the stored email, phone or share keys as they are.
        if (!TextUtils.isEmpty(userEntity.email)) {
            values.put("email", userEntity.email);
        }
        if (!TextUtils.isEmpty(userEntity.phone)) {
            values.put("phone", userEntity.phone);
        }
        if (!TextUtils.isEmpty(userEntity.sharePubKey)) {
            values.put("share_pub_key", userEntity.sharePubKey);
        }
        if (!TextUtils.isEmpty(userEntity.sharePriKey)) {
            values.put("share_pri_key", userEntity.sharePriKey);
        }

        boolean success = updateCurrentUser(values);
        // The row is read back whether or not the update succeeded; getUserByRowId throws if the
        // row is gone.
        UserEntity currentUser = getUserByRowId(rowId);

        LogUtils.logWithTag("UserDao", "updateToken->currentRowId->" + rowId);

        if (success) {
            LogUtils.logWithTag("UserDao", "updateToken->success");

            // This runs after the row id switch, so getSecureThing looks at the unmarked rows of
            // the user just made current.
            currentUser.isBindThing = DataCenter.getSecureThingDao().getSecureThing() != null;
            DataCenter.getInstance().setUser(currentUser);
        } else {
            LogUtils.logWithTag("UserDao", "updateToken->failed");
        }
        return success;
    }


    /**
     * All six fields must be non-empty before insertUser writes anything; the first empty one is
     * logged and ends the check with false.
     */
    private boolean checkInsertData(UserEntity userEntity) {
        if (TextUtils.isEmpty(userEntity.userName)) {
            LogUtils.logWithTag("UserDao", "checkInsertData:empty->userName");
            return false;
        }
        if (TextUtils.isEmpty(userEntity.password)) {
            LogUtils.logWithTag("UserDao", "checkInsertData:empty->password");
            return false;
        }
        if (TextUtils.isEmpty(userEntity.saltMasterKey)) {
            LogUtils.logWithTag("UserDao", "checkInsertData:empty->saltMasterKey");
            return false;
        }
        if (TextUtils.isEmpty(userEntity.masterKey)) {
            LogUtils.logWithTag("UserDao", "checkInsertData:empty->masterKey");
            return false;
        }
        if (TextUtils.isEmpty(userEntity.token)) {
            LogUtils.logWithTag("UserDao", "checkInsertData:empty->token");
            return false;
        }
        if (TextUtils.isEmpty(userEntity.uid)) {
            LogUtils.logWithTag("UserDao", "checkInsertData:empty->uid");
            return false;
        }
        return true;
    }

    /**
     * isBindThing has no column and keeps its default here; getCurrentUser callers must derive it
     * themselves, as updateToken and insertUser do.
     */
    private UserEntity readUser(Cursor cursor) {
        UserEntity userEntity = new UserEntity();
        userEntity.rowId = DbUtils.getInt(cursor, "_id");
        userEntity.password = DbUtils.getString(cursor, "password");
        userEntity.userName = DbUtils.getString(cursor, "username");
        userEntity.pin = DbUtils.getString(cursor, "pin");
        userEntity.masterKey = DbUtils.getString(cursor, "master_key");
        userEntity.saltMasterKey = DbUtils.getString(cursor, "salt_master_key");
        userEntity.phone = DbUtils.getString(cursor, "phone");
        userEntity.email = DbUtils.getString(cursor, "email");
        userEntity.token = DbUtils.getString(cursor, "token");
        userEntity.uid = DbUtils.getString(cursor, "uid");
        userEntity.passwordTip = DbUtils.getString(cursor, "password_tip");
        userEntity.twoFAEnableTag = DbUtils.getInt(cursor, "tfa_enable_tag");
        userEntity.requireAuthTag = DbUtils.getInt(cursor, "require_auth_tag");
        userEntity.sharePubKey = DbUtils.getString(cursor, "share_pub_key");
        userEntity.sharePriKey = DbUtils.getString(cursor, "share_pri_key");
        return userEntity;
    }

    public static int getCurrentUserRowId() {
        // The value -1 stands for no current user, which isNoCurrentUser and getCurrentUser test
        // for.
        return AppKVs.getMultiKVs().getUserRowId();
    }


    private long getRowIdByUid(String uid) {
        Cursor cursor = getDatabase().query("user", new String[]{"_id"}, "uid = ?",
                new Object[]{uid}, null, null, null);
        // -1 doubles as not found, which saveUser tests to choose between update and insert; if
        // several rows share the uid, the first one is used.
        long rowId = -1;
        if (!DbUtils.isEmpty(cursor)) {
            cursor.moveToFirst();
            rowId = DbUtils.getLong(cursor, "_id");
        }
        cursor.close();
        return rowId;
    }


    private UserEntity getUserByRowId(int targetRowId) {
        Cursor cursor = getDatabase().query("user", null, "_id = ?",
                new Object[]{targetRowId}, null, null, null);
        // Unlike the other lookups this throws instead of returning null, so callers should pass
        // only row ids known to exist.
        if (DbUtils.isEmpty(cursor)) {
            cursor.close();
            throw new IllegalStateException(
                    "UserDao.getUserByRowId() => try to getCurrentUserByRowId get NULL, currentUserRowId = " + targetRowId);
        }
        cursor.moveToFirst();
        UserEntity userEntity = readUser(cursor);
        cursor.close();
        return userEntity;
    }


    public static boolean isNoCurrentUser() {
        return getCurrentUserRowId() == -1;
    }


    private boolean updateCurrentUser(ContentValues values) {
        // Exactly one changed row counts as success, so the method reports false when the stored
        // id matches no row.
        int count = getDatabase().update("user", values, "_id = ?", new String[]{String.valueOf(getCurrentUserRowId())});
        return count == 1;
    }


    public boolean updateSharePasswordTip(String tip) {
        boolean success = updateField("password_tip", tip);
        if (success) {
            DataCenter.getUser().passwordTip = tip;
        }
        return success;
    }

    public boolean updatePhone(String phone) {
        boolean success = updateField("phone", phone);
        if (success) {
            DataCenter.getUser().phone = phone;
        }
        return success;
    }

    /**
     * Only the database row changes; the DataCenter copy keeps its old keys.
     */
    public boolean saveKeyPair(ShareKeyPair pair) {

        ContentValues values = new ContentValues();
        values.put("share_pub_key", pair.sharePubKey);
        values.put("share_pri_key", pair.sharePriKey);
        return updateCurrentUser(values);
    }

    public boolean updateRequireAuth(UserEntity userEntity) {
        // The auth requirement is derived from the entity: isTwoFAuthOff true gives 0, false gives
        // 1.
        userEntity.requireAuthTag = userEntity.isTwoFAuthOff() ? 0 : 1;

        ContentValues values = new ContentValues();
        values.put("token", userEntity.token);
        values.put("require_auth_tag", userEntity.requireAuthTag);
        // The DataCenter copy is changed before the write, independent of the update's result.
        DataCenter.getUser().token = userEntity.token;
        DataCenter.getUser().requireAuthTag = userEntity.requireAuthTag;

        return updateCurrentUser(values);
    }


    public boolean updateUserName(String userName) {
        boolean success = updateField("username", userName);
        if (success) {
            DataCenter.getUser().userName = userName;
        }
        return success;
    }

    public boolean deleteUserByUid(String uid) {
        // Returns true only when exactly one row had that uid; the stored current row id is left
        // unchanged even if the deleted row was current.
        int count = getDatabase().delete("user", "uid = ?", new String[]{uid});
        return count == 1;
    }

    @Nullable
    public UserEntity getCurrentUser() {
        int userRowId = getCurrentUserRowId();
        // With no current user this returns null instead of reaching the exception in
        // getUserByRowId.
        if (userRowId == -1) {
            return null;
        }
        return getUserByRowId(userRowId);
    }


    public String getCurrentUid() {
        // The uid is null when the stored row id matches no row.
        Cursor cursor = getDatabase().query("user", new String[]{"uid"}, "_id = ?",
                new Object[]{getCurrentUserRowId()}, null, null, null);
        String uid = null;
        if (!DbUtils.isEmpty(cursor)) {
            cursor.moveToFirst();
            uid = DbUtils.getString(cursor, "uid");
        }
        cursor.close();
        return uid;
    }

    @Nullable
    public String getMasterKeyByRowId(String rowId) {
        Cursor cursor = getDatabase().query("user", new String[]{"master_key"}, "_id = ?",
                new String[]{rowId}, null, null, null);
        String masterKey = null;
        // The cursor is moved to the first row before the read, like the other queries in this class.
        if (!DbUtils.isEmpty(cursor)) {
            cursor.moveToFirst();
            masterKey = DbUtils.getString(cursor, "master_key");
        }
        cursor.close();
        return masterKey;
    }

    @NonNull
    public List<String> getAllUserNames() {
        List<String> userList = new ArrayList<>();
        Cursor cursor = getDatabase().query("user", new String[]{"username"},
                null, null, null, null, null);
        // Collects every user row, not just the current one; an empty table gives an empty list.
        while (cursor.moveToNext()) {
            userList.add(DbUtils.getString(cursor, "username"));
        }
        cursor.close();
        return userList;
    }

    public boolean insertUser(@NonNull UserEntity userEntity) {
        //检查插入数据是否完整
        if (!checkInsertData(userEntity)) {
            return false;
        }
        //插入用户数据

        ContentValues values = new ContentValues();
        values.put("username", userEntity.userName);
        values.put("password", userEntity.password);
        values.put("salt_master_key", userEntity.saltMasterKey);
        values.put("master_key", userEntity.masterKey);
        values.put("token", userEntity.token);
        values.put("uid", userEntity.uid);

        values.put("tfa_enable_tag", userEntity.twoFAEnableTag);
        values.put("require_auth_tag", userEntity.requireAuthTag);

        if (!TextUtils.isEmpty(userEntity.passwordTip)) {
            values.put("password_tip", userEntity.passwordTip);
        }
        if (!TextUtils.isEmpty(userEntity.phone)) {
            values.put("phone", userEntity.phone);
        }
        if (!TextUtils.isEmpty(userEntity.email)) {
            values.put("email", userEntity.email);
        }
        if (!TextUtils.isEmpty(userEntity.sharePubKey)) {
            values.put("share_pub_key", userEntity.sharePubKey);
        }
        if (!TextUtils.isEmpty(userEntity.sharePriKey)) {
            values.put("share_pri_key", userEntity.sharePriKey);
        }

        values.put("username", userEntity.userName);
        //保存插入后的rowId
        long rowId = getDatabase().insert("user", null, values);
        //判断插入是否成功
        if (rowId != -1) {
            // Insert reports failure as -1; on success the new row id is narrowed to int to match
            // the int-typed current row id.
            userEntity.rowId = (int) rowId;

            // The new user becomes current before isBindThing is computed, so the secure-thing
            // lookup runs for this user's rows.
            AppKVs.getMultiKVs().setCurrentUserRowId(userEntity.rowId);

            userEntity.isBindThing = DataCenter.getSecureThingDao().getSecureThing() != null;
            DataCenter.getInstance().setUser(userEntity);
            return true;
        }
        return false;
    }


    public boolean updateMasterKey(String masterKey) {
        boolean success = updateField("master_key", masterKey);
        if (success) {
            DataCenter.getUser().masterKey = masterKey;
        }
        return success;
    }


    public boolean updatePin(String pin) {
        // The row id is logged before the write, so the log shows which row the pin update
        // targeted.
        LogUtils.logWithTag("UserDao", "userId->" + getCurrentUserRowId());

        boolean success = updateField("pin", pin);
        if (success) {
            DataCenter.getUser().pin = pin;
        }
        return success;
    }

    public boolean updateTwoFAEnableTag(int tfaEnableTag) {
        ContentValues values = new ContentValues();
        values.put("tfa_enable_tag", tfaEnableTag);
        // Changing the two-factor tag also resets require_auth_tag to 0, in both the row and the
        // DataCenter copy once the update succeeds.
        values.put("require_auth_tag", 0);
        boolean success = updateCurrentUser(values);
        if (success) {
            DataCenter.getUser().twoFAEnableTag = tfaEnableTag;
            DataCenter.getUser().requireAuthTag = 0;
        }
        return success;
    }


    public boolean updateEmail(String email) {
        boolean success = updateField("email", email);
        if (success) {
            DataCenter.getUser().email = email;
        }
        return success;
    }

    public boolean saveUser(@NonNull UserEntity userEntity) {
        // The tag is derived before either branch, so both the update and the insert write the
        // same require_auth_tag.
        userEntity.requireAuthTag = userEntity.isTwoFAuthOff() ? 0 : 1;

        // An existing uid goes through updateToken, which overwrites token, flags and non-empty
        // contact and key fields but leaves password, master key and username as stored; a new uid
        // goes through insertUser and its completeness check.
        long rowId = getRowIdByUid(userEntity.uid);

        //更新用户信息
        if (rowId != -1) {
            LogUtils.logWithTag("UserDao", "用户存在，更新数据");

            return updateToken(userEntity, (int) rowId);
        }

        LogUtils.logWithTag("UserDao", "用户不存在，insertUser");

        //插入用户信息
        return insertUser(userEntity);
    }


    public boolean saveCredentials(String password, String token, String masterKey) {
        ContentValues values = new ContentValues();
        values.put("password", password);
        values.put("token", token);
        values.put("master_key", masterKey);
        // The three values go in one update on the current row; unlike the single-field setters,
        // the DataCenter copy is not changed.
        return updateCurrentUser(values);
    }
}
