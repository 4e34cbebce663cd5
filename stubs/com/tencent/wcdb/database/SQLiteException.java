package com.tencent.wcdb.database;

import com.tencent.wcdb.SQLException;

/** Stand-in for WCDB's SQLiteException: an error reported by SQLite. */
public class SQLiteException extends SQLException {
    public SQLiteException(String error, Throwable cause) {
        super(error, cause);
    }
}
