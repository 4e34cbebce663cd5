/*
 * Maps OtpAuthEntity objects to and from rows of auth_otp and adds queries scoped to the signed-in
 * user, whose row id comes from DataCenter. Rows with version -1 count as deleted and are skipped
 * by the user queries and by exists. Bulk import runs inside one transaction and prunes the
 * caller's list down to what was actually added.
 */
package auth.db;

import android.content.ContentValues;

import androidx.annotation.NonNull;

import com.cn.telbetec.denglu.entity.OtpAuthEntity;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteOpenHelper;

import app.util.LogUtils;

import java.util.Iterator;
import java.util.List;

import app.database.DbUtils;
import app.database.SyncableDao;

import app.database2.DataCenter;

import app.importer.ImportResult;

public class OtpAuthDao extends SyncableDao<OtpAuthEntity> {
    public OtpAuthDao(SQLiteOpenHelper dbHelper) {
        super(dbHelper);
    }

    @Override
    @NonNull
    public String getTableName() {
        return "auth_otp";
    }

    @NonNull
    @Override
    public OtpAuthEntity fromCursor(@NonNull Cursor cursor) {
        // Columns are read by name, so their order in the table does not matter.
        OtpAuthEntity entity = new OtpAuthEntity();
        entity.provider = DbUtils.getString(cursor, "provider");
        entity.userName = DbUtils.getString(cursor, "username");
        entity.version = DbUtils.getInt(cursor, "version");
        entity.secret = DbUtils.getString(cursor, "secret");
        entity.counter = DbUtils.getInt(cursor, "counter");
        entity.type = DbUtils.getInt(cursor, "type");
        entity.updateTime = DbUtils.getLong(cursor, "update_time");
        entity.insertTime = DbUtils.getLong(cursor, "insert_time");
        entity.userRowId = DbUtils.getInt(cursor, "user_row_id");
        entity.uid = DbUtils.getString(cursor, "uid");
        return entity;
    }

    public void deleteByUserRowId(int userRowId) {
        // Hard delete of every row for that user, including rows with version -1; the count is
        // only logged.
        int count = getDatabase().delete(getTableName(), "user_row_id = ?",
                new String[]{String.valueOf(userRowId)});
        LogUtils.logWithTag("deleteUserWithData", "deleteNumberOfUser->" + count);
    }

    public int countAll() {
        // Counts by loading the matching rows and asking the cursor for its size; the cursor is
        // closed before returning.
        Cursor cursor = queryCursor(null, "user_row_id = ? AND version != -1",
                new Object[]{DataCenter.getUser().rowId}, null);
        int x = cursor.getCount();
        cursor.close();
        return x;
    }

    @NonNull
    public List<OtpAuthEntity> getCurrentUserEntities() {
        Cursor cursor = queryCursor(null, "user_row_id = ? AND version != -1",
                new Object[]{DataCenter.getUser().rowId}, null);
        return toList(cursor);
    }

    @Override
    @NonNull
    public ContentValues toValues(@NonNull OtpAuthEntity entry) {
        // Only the five user-editable columns are written, so an update built from these values
        // leaves user_row_id, uid, version and the timestamps as they were.
        ContentValues values = new ContentValues();
        values.put("username", entry.userName);
        values.put("secret", entry.secret);
        values.put("counter", entry.counter);
        values.put("type", entry.type);
        values.put("provider", entry.provider);
        return values;
    }

    @Override
    @NonNull
    public ContentValues toSyncValues(@NonNull OtpAuthEntity entry) {
        // Writes the same five columns as toValues, but secret must be non-null because replace is
        // called on it; for example, "AB10" becomes "ABIO".
        ContentValues values = new ContentValues();
        // digits 1 and 0 are stored as the letters I and O
        values.put("secret", entry.secret.replace('1', 'I').replace('0', 'O'));
        values.put("counter", entry.counter);
        values.put("username", entry.userName);
        values.put("type", entry.type);
        values.put("provider", entry.provider);
        return values;
    }

    @Override
    public boolean isValid(@NonNull OtpAuthEntity entry) {
        // Every entry is accepted.
        return true;
    }

    public ImportResult importEntities(List<OtpAuthEntity> entityList) {
        ImportResult result = new ImportResult();
        getDatabase().beginTransaction();
        try {
            // The list must allow Iterator.remove; on return it holds only the entries that were
            // added or that came back with a code other than -2 or -1.
            Iterator<OtpAuthEntity> iterator = entityList.iterator();
            while (iterator.hasNext()) {
                // insertIfAbsent returns 1 for added, -2 for already present and -1 for a failed
                // write; for example, codes 1, -2, 1 give added 2 and skipped 1, and leave two
                // entries in the list.
                int insertState = insertIfAbsent(iterator.next());
                if (insertState == 1) {
                    result.added++;
                } else if (insertState == -2) {
                    iterator.remove();
                    result.skipped++;
                } else if (insertState == -1) {
                    iterator.remove();
                    result.failed++;
                }
            }
            getDatabase().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            getDatabase().endTransaction();
        }
        return result;
    }

    public void incrementCounter(@NonNull String uid, int oldCounter) {
        ContentValues values = new ContentValues();
        // The new value comes from the caller's counter, not from the stored row: passing 5 stores
        // 6.
        values.put("counter", oldCounter + 1);
        touchByUid(values, uid);
    }

    public void updateUserName(String uid, String userName) {
        ContentValues values = new ContentValues();
        values.put("username", userName);
        touchByUid(values, uid);
    }

    @Override
    public boolean exists(@NonNull OtpAuthEntity entry) {
        // There is no user_row_id condition, so this matches across all users; only rows not
        // marked deleted count.
        String cnd = "secret = ? and type = ? and counter = ? and version != -1";
        Cursor cursor = getDatabase().query("auth_otp", null, cnd,
                new String[]{entry.secret, String.valueOf(entry.type), String.valueOf(entry.counter)}, null, null, null);
        boolean x = DbUtils.isEmpty(cursor);
        return !x;
    }

}
