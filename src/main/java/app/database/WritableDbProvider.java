/*
 * Caches the writable database taken from the open helper. getDatabase is synchronized per
 * instance, and it asks the helper again on the first call or whenever no database is cached.
 */
package app.database;

import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 提供一个在多线程情况下共享的 writable SQLiteDatabase
 */
public abstract class WritableDbProvider {
    private SQLiteOpenHelper mHelper;
    private SQLiteDatabase mDatabase;
    private AtomicInteger mCounter = new AtomicInteger();

    public WritableDbProvider(SQLiteOpenHelper openHelper) {
        this.mHelper = openHelper;
    }
    protected synchronized SQLiteDatabase getDatabase() {
        if (mCounter.incrementAndGet() == 1 || mDatabase == null) {
            mDatabase = mHelper.getWritableDatabase();
        }
        return mDatabase;
    }
}
