/*
 * Keeps the current user's WebDAV backup accounts in account_webdav, using the inherited
 * queryCursor and touchByUid helpers. Queries filter on user_row_id from
 * UserDao.getCurrentUserRowId() and skip rows with version -1. All six columns go through
 * toSyncValues, which toValues returns unchanged. fromCursor reads them back after the fields that
 * DbUtils.readSyncFields fills. updateBackupTime writes one column through touchByUid, so a backup
 * can be recorded without touching the rest of the account.
 */
package app.database2;

import android.content.ContentValues;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.cn.telbetec.denglu.entity.WebDavAccount;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteOpenHelper;

import app.database.DbUtils;
import app.database.SyncableDao;

/**
 * WebDAV server accounts used for backup, in account_webdav. Rows with version -1 count as
 * deleted.
 */
public class WebdavDao extends SyncableDao<WebDavAccount> {

    WebdavDao(SQLiteOpenHelper openHelper) {
        super(openHelper);
    }

    /** The number of live accounts of the current user. */
    public int countAll() {
        // Only _id is fetched because the count comes from the cursor's row count, not from the
        // data.
        Cursor cursor = queryCursor(new String[]{"_id"}, "user_row_id = ? AND version != -1",
                new Object[]{UserDao.getCurrentUserRowId()}, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /** Records the time of the last backup made to this account. */
    public boolean updateBackupTime(@NonNull String uid, long backupTime) {
        // Holds backup_time alone, so the other columns of the row keep their stored values.
        ContentValues values = new ContentValues();
        values.put("backup_time", backupTime);
        return touchByUid(values, uid);
    }

    @Override
    public boolean isValid(@NonNull WebDavAccount data) {
        return !TextUtils.isEmpty(data.address) && !TextUtils.isEmpty(data.username)
                && !TextUtils.isEmpty(data.password);
    }

    @NonNull
    @Override
    public ContentValues toValues(@NonNull WebDavAccount data) {
        // There are no local-only columns here: everything stored is also synced.
        return toSyncValues(data);
    }

    @NonNull
    @Override
    public ContentValues toSyncValues(@NonNull WebDavAccount data) {
        ContentValues values = new ContentValues();
        values.put("provider_tag", data.providerTag);
        values.put("provider_name", data.providerName);
        values.put("address", data.address);
        values.put("username", data.username);
        values.put("password", data.password);
        values.put("backup_time", data.backupTime);
        return values;
    }

    @NonNull
    @Override
    public String getTableName() {
        return "account_webdav";
    }

    /** The same server address and user name for the current user. */
    @Override
    public boolean exists(@NonNull WebDavAccount data) {
        // Two rows with the same address and user name count as one account even if the password
        // or provider differ. Deleted rows do not block adding it again.
        Cursor cursor = queryCursor(new String[]{"_id"},
                "address = ? AND username = ? AND user_row_id = ? AND version != -1",
                new Object[]{data.address, data.username, UserDao.getCurrentUserRowId()}, null);
        boolean exists = !DbUtils.isEmpty(cursor);
        cursor.close();
        return exists;
    }

    @NonNull
    @Override
    public WebDavAccount fromCursor(@NonNull Cursor cursor) {
        WebDavAccount account = new WebDavAccount();
        DbUtils.readSyncFields(cursor, account);
        // provider_tag is read as an int, matching the value toSyncValues puts.
        account.providerTag = DbUtils.getInt(cursor, "provider_tag");
        account.providerName = DbUtils.getString(cursor, "provider_name");
        account.address = DbUtils.getString(cursor, "address");
        account.username = DbUtils.getString(cursor, "username");
        account.password = DbUtils.getString(cursor, "password");
        account.backupTime = DbUtils.getLong(cursor, "backup_time");
        return account;
    }
}
