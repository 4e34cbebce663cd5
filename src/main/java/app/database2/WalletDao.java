/*
 * Stores and finds the current user's custom accounts in custom_record, using the inherited
 * queryCursor, toList and touchByUid helpers. Every query adds user_row_id from
 * UserDao.getCurrentUserRowId() and leaves out rows with version -1. toValues starts from
 * toSyncValues and adds the fields DbUtils.putCredentialFields writes. fromCursor reads those
 * fields back through DbUtils.readCredential before its own three columns, so a new column has to
 * go into both methods.
 */
package app.database2;

import android.content.ContentValues;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.cn.telbetec.denglu.entity.CustomAccount;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteOpenHelper;

import java.util.List;

import app.database.CredentialDao;
import app.database.DbUtils;

/**
 * Custom accounts (a title and free content) in custom_record. Rows with version -1 count as
 * deleted.
 */
public class WalletDao extends CredentialDao<CustomAccount> {

    WalletDao(SQLiteOpenHelper openHelper) {
        super(openHelper);
    }

    /** Live accounts of the current user whose title, content or remark contain the text. */
    @NonNull
    public List<CustomAccount> searchAccounts(@NonNull String key) {
        // Wrapping the key in % matches it anywhere in a column, so "bank" finds "My bank card". A
        // % or _ typed by the user still acts as a wildcard, and SQLite's LIKE ignores case only
        // for ASCII letters.
        String value = "%" + key + "%";
        return toList(queryCursor(null,
                "(title LIKE ? OR content LIKE ? OR remark LIKE ?) AND version != -1 AND user_row_id = ?",
                new Object[]{value, value, value, UserDao.getCurrentUserRowId()}, null));
    }

    /** Writes the editable columns of an existing account, found by uid. */
    public boolean updateAccount(@NonNull CustomAccount account) {
        // Takes the full set of values from toValues, so the credential fields are written along
        // with title, content and labels.
        ContentValues values = toValues(account);
        return touchByUid(values, account.uid);
    }

    @Override
    public boolean isValid(@NonNull CustomAccount data) {
        return !TextUtils.isEmpty(data.title) && !TextUtils.isEmpty(data.content);
    }

    @NonNull
    @Override
    public ContentValues toValues(@NonNull CustomAccount data) {
        ContentValues values = toSyncValues(data);
        DbUtils.putCredentialFields(data, values);
        return values;
    }

    @NonNull
    @Override
    public ContentValues toSyncValues(@NonNull CustomAccount data) {
        ContentValues values = new ContentValues();
        values.put("title", data.title);
        values.put("content", data.content);
        values.put("labels", data.labels);
        return values;
    }

    @NonNull
    @Override
    public String getTableName() {
        return "custom_record";
    }

    /** The same title and content for the current user. */
    @Override
    public boolean exists(@NonNull CustomAccount data) {
        // Deleted rows are ignored, so an account deleted earlier can be added again with the same
        // title and content.
        Cursor cursor = queryCursor(new String[]{"_id"},
                "title = ? AND content = ? AND user_row_id = ? AND version != -1",
                new Object[]{data.title, data.content, UserDao.getCurrentUserRowId()}, null);
        boolean exists = !DbUtils.isEmpty(cursor);
        cursor.close();
        return exists;
    }

    @NonNull
    @Override
    public CustomAccount fromCursor(@NonNull Cursor cursor) {
        CustomAccount account = new CustomAccount();
        DbUtils.readCredential(cursor, account);
        account.title = DbUtils.getString(cursor, "title");
        account.content = DbUtils.getString(cursor, "content");
        account.labels = DbUtils.getString(cursor, "labels");
        return account;
    }
}
