package com.tencent.wcdb.database;

import android.content.Context;

/**
 * Stand-in for WCDB's SQLiteOpenHelper (WCDB loads native code that cannot run on a JVM). It keeps
 * the data for real in an ordinary SQLite file through Android's own
 * android.database.sqlite.SQLiteOpenHelper, with the same callbacks (onConfigure, onCreate,
 * onUpgrade, onOpen) and version handling.
 * <p>
 * This stand-in does NOT encrypt: the password is accepted and kept, but the file on disk is plain
 * SQLite. The cipher spec and error handler arguments are accepted and not used.
 */
public abstract class SQLiteOpenHelper {
    private final Delegate delegate;
    private final byte[] password;
    private SQLiteDatabase database;

    public SQLiteOpenHelper(Context context, String name, byte[] password, Object cipherSpec,
                            int version, Object errorHandler) {
        this.delegate = new Delegate(context, name, version);
        // No key check: a wrong password opens the file here, while WCDB fails to open a file with
        // the wrong key.
        this.password = password;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public void onConfigure(SQLiteDatabase db) {
    }

    public void onOpen(SQLiteDatabase db) {
    }

    public String getDatabaseName() {
        return delegate.getDatabaseName();
    }

    public synchronized SQLiteDatabase getWritableDatabase() {
        try {
            return wrap(delegate.getWritableDatabase());
        } catch (android.database.SQLException e) {
            throw SQLiteDatabase.translate(e);
        }
    }

    public synchronized SQLiteDatabase getReadableDatabase() {
        try {
            return wrap(delegate.getReadableDatabase());
        } catch (android.database.SQLException e) {
            throw SQLiteDatabase.translate(e);
        }
    }

    public synchronized void close() {
        delegate.close();
        database = null;
    }

    private synchronized SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
        if (database == null || database.delegate != db) {
            database = new SQLiteDatabase(db);
        }
        return database;
    }

    private final class Delegate extends android.database.sqlite.SQLiteOpenHelper {
        Delegate(Context context, String name, int version) {
            super(context, name, null, version);
        }

        @Override
        public void onConfigure(android.database.sqlite.SQLiteDatabase db) {
            SQLiteOpenHelper.this.onConfigure(wrap(db));
        }

        @Override
        public void onCreate(android.database.sqlite.SQLiteDatabase db) {
            SQLiteOpenHelper.this.onCreate(wrap(db));
        }

        @Override
        public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
            SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
        }

        @Override
        public void onOpen(android.database.sqlite.SQLiteDatabase db) {
            SQLiteOpenHelper.this.onOpen(wrap(db));
        }
    }
}
