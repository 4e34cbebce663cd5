/*
 * A process-wide SQLite helper. initialize must run before getInstance, which otherwise throws,
 * and both share one instance built on first initialize. The cache.db file, at schema version 1,
 * gets its single change_log table on first open. addChange appends a row stamped with the
 * formatted current time and returns the new row id.
 */
package com.cn.telbetec.denglu.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cn.telbetec.denglu.entity.LogEntity;

import app.util.TextFormat;

/**
 * The local cache database: a log of changes made to accounts on this device (one row per change,
 * with its LogEntity.LogOperate code), kept until it is uploaded.
 */
public class CacheDbInitializer extends SQLiteOpenHelper {
    /**
     * Built only in initialize and only from the application context, so the helper never holds an
     * activity.
     */
    private static CacheDbInitializer instance;

    private CacheDbInitializer(Context context) {
        super(context, "cache.db", null, 1);
    }

    /**
     * A second call is ignored, even with another context; synchronized keeps two threads from
     * building two helpers.
     */
    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new CacheDbInitializer(context.getApplicationContext());
        }
    }

    public static synchronized CacheDbInitializer getInstance() {
        if (instance == null) {
            throw new IllegalStateException("CacheDbInitializer is not initialized, call initialize(..) first.");
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS leaves an existing table untouched; with AUTOINCREMENT, ids of deleted
        // rows are not reused.
        db.execSQL("CREATE TABLE IF NOT EXISTS change_log (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "operate INTEGER NOT NULL, account_uid TEXT, account_name TEXT, username TEXT, timestamp TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Records one change; operate is a LogEntity.LogOperate code. */
    public long addChange(@LogEntity.LogOperate int operate, String accountUid, String accountName, String userName) {
        ContentValues values = new ContentValues();
        values.put("operate", operate);
        values.put("account_uid", accountUid);
        values.put("account_name", accountName);
        values.put("username", userName);
        // Stored as the text TextFormat.formatDateTime makes of the current time, not as a number.
        values.put("timestamp", TextFormat.formatDateTime(System.currentTimeMillis()));
        // insert returns the new row id, or -1 when SQLite rejects the row; getWritableDatabase
        // opens or creates the file on first use.
        return getWritableDatabase().insert("change_log", null, values);
    }
}
