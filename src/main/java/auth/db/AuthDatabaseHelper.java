/*
 * Opens the encrypted auth.db through WCDB and keeps its auth_otp table of one-time-password
 * entries at schema version 3. A fresh file gets the version 3 table directly from onCreate, and
 * an older file is brought forward by onUpgrade, which chains the per-version migrations. Each
 * migration runs inside one transaction: it renames the old table, creates the new one, copies the
 * rows across and drops the renamed copy, so a failure leaves the old table as it was.
 */
package auth.db;

import android.content.Context;

import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

import app.util.LogUtils;

import app.database2.UserDao;

public class AuthDatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "AuthDBHelper";

    public AuthDatabaseHelper(Context context, String key) {
        // The key string's bytes become the database password, and the schema version is 3;
        // raising this number is what makes WCDB call onUpgrade on existing files.
        super(context, "auth.db", key.getBytes(), null, 3, null);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS auth_otp (user_row_id INTEGER NOT NULL," +
                "username TEXT NOT NULL,secret TEXT NOT NULL,update_time INTEGER DEFAULT (strftime('%s','now'))," +
                "insert_time INTEGER DEFAULT (strftime('%s','now')),counter INTEGER DEFAULT 0,version INTEGER DEFAULT 0," +
                "uid TEXT NOT NULL,provider TEXT,type INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The cases fall through on purpose: a version 1 file runs migrateToV2 and then
        // migrateToV3, a version 2 file runs only migrateToV3, and any other old version runs
        // nothing.
        switch (oldVersion) {
            case 1:
                migrateToV2(db);
                // falls through to the next migration
            case 2:
                migrateToV3(db);
        }
    }


    private void migrateToV2(SQLiteDatabase database) {
        // Every existing row is given the row id of the user who is current at upgrade time,
        // joined into the SQL as a literal. The old edit_time and identifier columns are copied
        // into update_time and uid, and insert_time is set to the moment of the upgrade.
        String insertSql = "insert into auth_otp select " + UserDao.getCurrentUserRowId() + ", " +
                "username,secret,edit_time,(strftime('%s','now','localtime')),counter,version,identifier," +
                "provider,type from temp_auth_otp";
        database.beginTransaction();
        try {
            database.execSQL("alter table auth_otp rename to temp_auth_otp");
            database.execSQL("CREATE TABLE IF NOT EXISTS auth_otp (user_row_id INTEGER NOT NULL," +
                    "username TEXT NOT NULL,secret TEXT NOT NULL,update_time INTEGER DEFAULT " +
                    "(strftime('%s','now','localtime')),insert_time INTEGER DEFAULT (strftime('%s','now','localtime'))," +
                    "counter INTEGER DEFAULT 0,version INTEGER DEFAULT 0,uid TEXT NOT NULL," +
                    "provider TEXT,type INTEGER DEFAULT 0)");
            database.execSQL(insertSql);
            database.execSQL("drop table if exists temp_auth_otp");
            database.setTransactionSuccessful();
            LogUtils.logWithTag(TAG, "数据库升级到版本2成功");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logWithTag(TAG, "数据库升级到版本2失败");
        } finally {
            database.endTransaction();
        }
    }

    private void migrateToV3(SQLiteDatabase database) {
        database.beginTransaction();
        try {
            database.execSQL("alter table auth_otp rename to temp_auth_otp");
            database.execSQL("CREATE TABLE IF NOT EXISTS auth_otp (user_row_id INTEGER NOT NULL," +
                    "username TEXT NOT NULL,secret TEXT NOT NULL,update_time INTEGER DEFAULT " +
                    "(strftime('%s','now'))," +
                    "insert_time INTEGER DEFAULT (strftime('%s','now'))," +
                    "counter INTEGER DEFAULT 0,version INTEGER DEFAULT 0,uid TEXT NOT NULL," +
                    "provider TEXT,type INTEGER DEFAULT 0)");
            // select * relies on the new table having the same columns in the same order as the
            // renamed one; only the time defaults change, dropping 'localtime' so that new rows
            // get UTC seconds.
            database.execSQL("insert into auth_otp select * from temp_auth_otp");
            database.execSQL("drop table if exists temp_auth_otp");
            database.setTransactionSuccessful();
            LogUtils.logWithTag(TAG, "数据库升级到版本3成功");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logWithTag(TAG, "数据库升级到版本3失败");
        } finally {
            database.endTransaction();
        }
    }

}
