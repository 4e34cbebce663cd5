package com.tencent.wcdb;

/**
 * Stand-in for WCDB's com.tencent.wcdb.Cursor: the same contract as Android's Cursor, which the
 * stand-in database returns (see com.tencent.wcdb.database.SQLiteDatabase).
 */
public interface Cursor extends android.database.Cursor {
}
