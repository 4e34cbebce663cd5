/*
 * Maps CustomField objects to and from rows of custom_fields for the shared SyncableDao methods.
 * toValues adds account_uid to the key and value from toSyncValues. fromCursor reads the sync
 * fields through DbUtils before the field's own three columns. Every query here leaves out rows
 * whose version is -1.
 */
package app.database2;

import android.content.ContentValues;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.cn.telbetec.denglu.entity.CustomField;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteOpenHelper;

import java.util.List;

import app.database.DbUtils;
import app.database.SyncableDao;

/**
 * The custom fields (key and value) that belong to an account, in custom_fields; account_uid
 * points at the owning account. Rows with version -1 count as deleted.
 */
public class AccountDao extends SyncableDao<CustomField> {

    /**
     * Package-private, so only classes in app.database2 can create it.
     */
    AccountDao(SQLiteOpenHelper openHelper) {
        super(openHelper);
    }

    /** The live fields of one account, oldest first. */
    @NonNull
    public List<CustomField> findByAccountUid(@NonNull String accountUid) {
        // insert_time ASC lists an account's fields in the order they were added.
        return toList(queryCursor(null, "account_uid = ? AND version != -1",
                new Object[]{accountUid}, "insert_time ASC"));
    }

    @Override
    public boolean isValid(@NonNull CustomField data) {
        // A field needs a key and an owning account; only the value may be empty.
        return !TextUtils.isEmpty(data.key) && !TextUtils.isEmpty(data.accountUId);
    }

    @NonNull
    @Override
    public ContentValues toValues(@NonNull CustomField data) {
        // toSyncValues leaves account_uid out; only toValues adds it.
        ContentValues values = toSyncValues(data);
        values.put("account_uid", data.accountUId);
        return values;
    }

    @NonNull
    @Override
    public ContentValues toSyncValues(@NonNull CustomField data) {
        ContentValues values = new ContentValues();
        values.put("key", data.key);
        values.put("value", data.value);
        return values;
    }

    @NonNull
    @Override
    public String getTableName() {
        return "custom_fields";
    }

    /** The same key and value on the same account. */
    @Override
    public boolean exists(@NonNull CustomField data) {
        // Only the uid column is fetched, because the check needs to know whether a row exists,
        // not its data.
        Cursor cursor = queryCursor(new String[]{"uid"},
                "account_uid = ? AND key = ? AND value = ? AND version != -1",
                new Object[]{data.accountUId, data.key, data.value}, null);
        boolean exists = !DbUtils.isEmpty(cursor);
        cursor.close();
        return exists;
    }

    @NonNull
    @Override
    public CustomField fromCursor(@NonNull Cursor cursor) {
        CustomField field = new CustomField();
        // readSyncFields fills the inherited sync fields first; the field's own columns are then
        // read by name.
        DbUtils.readSyncFields(cursor, field);
        field.key = DbUtils.getString(cursor, "key");
        field.value = DbUtils.getString(cursor, "value");
        field.accountUId = DbUtils.getString(cursor, "account_uid");
        return field;
    }
}
