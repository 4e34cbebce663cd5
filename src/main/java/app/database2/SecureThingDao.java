/*
 * Persists the current user's bound secure-thing rows in the secure_thing table and keeps
 * DataCenter's isBindThing flag in step with inserts and full deletes. An encrypt_count of -1
 * marks a row: resetEncryptCount sets the mark, getSecureThing skips marked rows, and
 * getPendingDeleteThing and deleteCachedSecureThings act only on marked rows. The status column
 * holds a time in seconds, written on insert and by updateStatusTime. Every query and delete is
 * scoped to the row id from UserDao.getCurrentUserRowId.
 */
package app.database2;

import android.content.ContentValues;

import androidx.annotation.Nullable;

import com.cn.telbetec.denglu.entity.SecureThing;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteOpenHelper;

import app.util.LogUtils;

import app.database.DbUtils;
import app.database.WritableDbProvider;

public class SecureThingDao extends WritableDbProvider {

    public SecureThingDao(SQLiteOpenHelper db) {
        super(db);
    }

    private SecureThing readSecureThing(Cursor cursor) {
        SecureThing secureThing = new SecureThing();
        secureThing.bindId = DbUtils.getString(cursor, "bind_id");
        secureThing.tagId = DbUtils.getString(cursor, "tag_id");
        secureThing.rowId = DbUtils.getInt(cursor, "_id");
        secureThing.userRowId = DbUtils.getInt(cursor, "user_row_id");
        secureThing.pubKey = DbUtils.getString(cursor, "bind_pub_key");
        // createTime is filled from the status column, which holds seconds from
        // DbUtils.currentTimeSeconds rather than milliseconds.
        secureThing.createTime = DbUtils.getLong(cursor, "status");
        secureThing.encryptCount = DbUtils.getInt(cursor, "encrypt_count");
        return secureThing;
    }

    public void insertSecureThing(SecureThing secureThing) {
        ContentValues values = new ContentValues();
        values.put("bind_id", secureThing.bindId);
        values.put("bind_pub_key", secureThing.pubKey);
        values.put("tag_id", secureThing.tagId);
        // The row belongs to whichever user is current at call time; encrypt_count is not written
        // here.
        values.put("user_row_id", UserDao.getCurrentUserRowId());
        values.put("status", DbUtils.currentTimeSeconds());
        // The in-memory flag is set before the insert and does not depend on the insert's result.
        DataCenter.getUser().isBindThing = true;
        getDatabase().insert("secure_thing", null, values);
    }

    public int resetEncryptCount(int rowId) {
        ContentValues values = new ContentValues();
        // -1 is the mark that getSecureThing excludes and that getPendingDeleteThing and
        // deleteCachedSecureThings select; the return value is the number of updated rows, 0 when
        // rowId matches none.
        values.put("encrypt_count", -1);
        return getDatabase().update("secure_thing", values, "_id = ?", new String[]{String.valueOf(rowId)});
    }

    /**
     * Removes every secure thing of the current user, pending or not; the user is no longer bound.
     */
    public int deleteAllSecureThings() {
        // The flag is cleared even when the delete matches no rows.
        DataCenter.getUser().isBindThing = false;
        int affectedRows = getDatabase().delete("secure_thing", "user_row_id = ?",
                new String[]{String.valueOf(UserDao.getCurrentUserRowId())});
        LogUtils.logWithTag("SecureThingDao", "affectedRows = " + affectedRows);
        return affectedRows;
    }

    public int deleteCachedSecureThings() {
        // Only marked rows go; the current user's unmarked row stays, so getSecureThing can still
        // find it afterwards.
        int affectedRows = getDatabase().delete("secure_thing", "user_row_id = ? AND encrypt_count = -1",
                new String[]{String.valueOf(UserDao.getCurrentUserRowId())});
        LogUtils.logWithTag("SecureThingDao", "affectedRows = " + affectedRows);
        return affectedRows;
    }

    /**
     * Stamps every row of the current user, marked or not, with one shared timestamp and returns
     * that same value to the caller.
     */
    public long updateStatusTime() {
        ContentValues values = new ContentValues();
        long now = DbUtils.currentTimeSeconds();
        values.put("status", now);
        getDatabase().update("secure_thing", values, "user_row_id = ?",
                new String[]{String.valueOf(UserDao.getCurrentUserRowId())});
        return now;
    }

    @Nullable
    public SecureThing getSecureThing() {
        int userRowId = UserDao.getCurrentUserRowId();
        // A null column list selects every column, which readSecureThing needs; if several
        // unmarked rows exist, only the first one the cursor returns is read, with no ORDER BY
        // deciding which.
        Cursor cursor = getDatabase().query("secure_thing", null, "user_row_id = ? AND encrypt_count != -1",
                new Object[]{userRowId}, null, null, null);
        if (DbUtils.isEmpty(cursor)) {
            cursor.close();
            return null;
        }
        cursor.moveToFirst();
        SecureThing secureThing = readSecureThing(cursor);
        cursor.close();
        return secureThing;
    }


    @Nullable
    public SecureThing getPendingDeleteThing() {
        int userId = UserDao.getCurrentUserRowId();

        Cursor cursor = getDatabase().query(
                "secure_thing",
                null,
                "user_row_id = ? AND encrypt_count = -1",
                new Object[]{userId}, null, null, null);
        // The count is logged before the emptiness check, so zero is logged too.
        LogUtils.logWithTag("SecureThingDao", "getDeleteCacheCount = " + cursor.getCount());
        if (DbUtils.isEmpty(cursor)) {
            cursor.close();
            return null;
        }
        cursor.moveToFirst();
        SecureThing secureThing = readSecureThing(cursor);
        cursor.close();
        return secureThing;
    }

}
