/*
 * Carries out the history operations as SQL on the history table through a RoomDatabase. Inserts
 * go through an EntityInsertionAdapter that binds each HistoryBean field, or NULL. Deletes and
 * trimming reuse SharedSQLiteStatement objects that are acquired, bound, run inside a transaction
 * and then released. Reads bind a pooled RoomSQLiteQuery and map each cursor row to a new
 * HistoryBean. Every method first asserts that it is not running inside a suspending Room
 * transaction.
 */
package app.bookmark;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cn.gardelin.entity.HistoryBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Room implementation of {@link HistoryDao} backed by the {@code history} table. */
public final class HistoryDao_Impl implements HistoryDao {
    private final RoomDatabase database;
    /**
     * Builds its INSERT statement once and reuses it for every insertHistory call.
     */
    private final EntityInsertionAdapter<HistoryBean> insertionAdapter;
    private final SharedSQLiteStatement deleteByIdStatement;
    private final SharedSQLiteStatement deleteByUserIdStatement;
    private final SharedSQLiteStatement trimByUserStatement;

    public HistoryDao_Impl(RoomDatabase database) {
        this.database = database;
        insertionAdapter = new EntityInsertionAdapter<HistoryBean>(database) {
            @Override
            protected String createQuery() {
                // OR REPLACE means a bean whose _id already exists overwrites that row instead of
                // failing.
                return "INSERT OR REPLACE INTO `history` (`_id`,`url`,`title`,`user_id`,`timestamp`) VALUES (?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, HistoryBean bean) {
                // Positions 1 to 5 follow the column order in createQuery. Each nullable field is
                // bound as NULL rather than unboxed, because unboxing a null would throw.
                if (bean.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, bean.getId());
                }
                if (bean.getUrl() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, bean.getUrl());
                }
                if (bean.getTitle() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, bean.getTitle());
                }
                if (bean.getUserId() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, bean.getUserId());
                }
                if (bean.getTimeMillis() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, bean.getTimeMillis());
                }
            }
        };
        deleteByIdStatement = new SharedSQLiteStatement(database) {
            @Override
            protected String createQuery() {
                return "DELETE FROM history WHERE _id = ?";
            }
        };
        deleteByUserIdStatement = new SharedSQLiteStatement(database) {
            @Override
            protected String createQuery() {
                return "DELETE FROM history WHERE user_id = ?";
            }
        };
        trimByUserStatement = new SharedSQLiteStatement(database) {
            @Override
            protected String createQuery() {
                // Keeps the user's rows with the highest keepCount ids, so newness is judged by
                // _id, not by the timestamp column. Example: ids 1 to 5 with keepCount 2 leave 4
                // and 5. keepCount 0 deletes all of the user's rows, and a negative LIMIT means no
                // limit in SQLite, so a negative keepCount deletes nothing.
                return "DELETE FROM history WHERE user_id = ? AND _id NOT IN "
                        + "(SELECT _id FROM history WHERE user_id = ? ORDER BY _id DESC LIMIT ?)";
            }
        };
    }

    /**
     * No type converters are needed, because every column maps to a plain integer or text.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void insertHistory(HistoryBean history) {
        database.assertNotSuspendingTransaction();
        // The insert runs in its own transaction: setTransactionSuccessful is reached only if the
        // insert returns, and otherwise endTransaction rolls it back.
        database.beginTransaction();
        try {
            insertionAdapter.insert(history);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public List<HistoryBean> getHistoryByUser(int userId) {
        // The second argument is the number of bind slots. The query comes from a shared pool and
        // must be released.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM history WHERE user_id = ? ORDER BY _id DESC", 1);
        query.bindLong(1, userId);
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            // Column indices are looked up once by name, so the mapping does not depend on the
            // table's column order; a missing column throws.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int urlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "url");
            int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            int userIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "user_id");
            int timestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
            // getCount sizes the list up front; an empty result gives an empty list, never null.
            List<HistoryBean> list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // The isNull checks keep NULL columns as null instead of the 0 that getInt would
                // return.
                Integer id = cursor.isNull(idIndex) ? null : cursor.getInt(idIndex);
                String url = cursor.isNull(urlIndex) ? null : cursor.getString(urlIndex);
                String title = cursor.isNull(titleIndex) ? null : cursor.getString(titleIndex);
                Integer rowUserId = cursor.isNull(userIdIndex) ? null : cursor.getInt(userIdIndex);
                Long timestamp = cursor.isNull(timestampIndex) ? null : cursor.getLong(timestampIndex);
                list.add(new HistoryBean(id, url, title, rowUserId, timestamp));
            }
            return list;
        } finally {
            // The cursor is closed and the pooled query released even when mapping throws.
            cursor.close();
            query.release();
        }
    }

    @Override
    public void deleteById(int id) {
        runDelete(deleteByIdStatement, id);
    }

    @Override
    public void deleteByUserId(int userId) {
        runDelete(deleteByUserIdStatement, userId);
    }

    @Override
    public void trimByUser(int userId, int keepCount) {
        database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = trimByUserStatement.acquire();
        // The user id is bound twice, once for the outer DELETE and once for the inner SELECT, and
        // keepCount fills the LIMIT.
        statement.bindLong(1, userId);
        statement.bindLong(2, userId);
        statement.bindLong(3, keepCount);
        database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            // Released in finally, so the shared statement is free for the next call even if the
            // delete throws.
            trimByUserStatement.release(statement);
        }
    }

    /**
     * Common path for the two single-key deletes: value fills the only placeholder in either
     * statement.
     */
    private void runDelete(SharedSQLiteStatement shared, int value) {
        database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = shared.acquire();
        statement.bindLong(1, value);
        database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            shared.release(statement);
        }
    }
}
