package com.tencent.wcdb.database;

/** Stand-in for WCDB's SQLiteConstraintException: a UNIQUE, NOT NULL or foreign key rule broke. */
public class SQLiteConstraintException extends SQLiteException {
    public SQLiteConstraintException(String error, Throwable cause) {
        super(error, cause);
    }
}
