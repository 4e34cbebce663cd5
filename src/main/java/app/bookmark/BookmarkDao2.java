/*
 * Stores and reads MarkBean rows in the bookmarks table through a RoomDatabase. The constructor
 * compiles one insert adapter, one update adapter and two shared delete statements once, and the
 * methods reuse them. Each write runs in its own transaction and commits only when its statement
 * returns without throwing. Each read acquires a pooled RoomSQLiteQuery, maps every cursor row to
 * a new MarkBean by column name, then closes the cursor and releases the query in a finally block.
 */
package app.bookmark;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cn.gardelin.entity.MarkBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Room implementation of {@link BookmarkDao} backed by the {@code bookmarks} table. */
public final class BookmarkDao2 implements BookmarkDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<MarkBean> insertionAdapter;
    private final EntityDeletionOrUpdateAdapter<MarkBean> updateAdapter;
    private final SharedSQLiteStatement deleteByIdStatement;
    private final SharedSQLiteStatement deleteByUserIdStatement;

    public BookmarkDao2(RoomDatabase database) {
        this.database = database;
        // OR REPLACE makes a row that collides with an existing row on a unique or primary key
        // replace that row instead of failing. Parameters are 1-based and follow the column list,
        // so position 2 is _id.
        insertionAdapter = new EntityInsertionAdapter<MarkBean>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `bookmarks` (`folder`,`_id`,`url`,`title`,`user_id`,`timestamp`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, MarkBean bean) {
                if (bean.getFolder() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, bean.getFolder());
                }
                if (bean.getId() == null) {
                    statement.bindNull(2);
                } else {
                    // Both boxed Integer fields pass through intValue() and are then widened to
                    // long by bindLong.
                    statement.bindLong(2, bean.getId().intValue());
                }
                if (bean.getUrl() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, bean.getUrl());
                }
                if (bean.getTitle() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, bean.getTitle());
                }
                if (bean.getUserId() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, bean.getUserId().intValue());
                }
                if (bean.getTimeMillis() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, bean.getTimeMillis());
                }
            }
        };
        // The seventh parameter is the WHERE key, so the bean's own id is bound twice: a bean with
        // id 7 sets _id to 7 on the row whose _id is 7. OR ABORT makes a constraint violation
        // abort this statement and raise an error.
        updateAdapter = new EntityDeletionOrUpdateAdapter<MarkBean>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `bookmarks` SET `folder` = ?,`_id` = ?,`url` = ?,`title` = ?,`user_id` = ?,`timestamp` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, MarkBean bean) {
                Object[] values = {bean.getFolder(), bean.getId(), bean.getUrl(), bean.getTitle(),
                        bean.getUserId(), bean.getTimeMillis(), bean.getId()};
                // Binds by runtime type: null becomes NULL, a String is bound as text, and any
                // other value must be a Number, such as the Integer ids or the Long timestamp, and
                // is bound as its long value. i + 1 turns the 0-based array index into SQLite's
                // 1-based parameter index.
                for (int i = 0; i < values.length; i++) {
                    if (values[i] == null) {
                        statement.bindNull(i + 1);
                    } else if (values[i] instanceof String) {
                        statement.bindString(i + 1, (String) values[i]);
                    } else {
                        statement.bindLong(i + 1, ((Number) values[i]).longValue());
                    }
                }
            }
        };
        // Shared statements are compiled once and handed out by acquire(); each caller must
        // release() the same statement afterwards so the next call can reuse it.
        deleteByIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM bookmarks WHERE _id = ?";
            }
        };
        deleteByUserIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM bookmarks WHERE user_id = ?";
            }
        };
    }

    /**
     * Returns an empty list, since every column here is bound and read directly as text or integer
     * and no type converter is involved.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void deleteById(int id) {
        database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = deleteByIdStatement.acquire();
        statement.bindLong(1, id);
        // If executeUpdateDelete throws, setTransactionSuccessful is skipped and endTransaction
        // rolls back; an id with no row simply deletes nothing.
        database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            // The transaction is ended before the statement goes back to the shared pool, on both
            // the success and the failure path.
            database.endTransaction();
            deleteByIdStatement.release(statement);
        }
    }

    @Override
    public void deleteByUserId(int userId) {
        database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = deleteByUserIdStatement.acquire();
        // Removes every row of one user in a single statement, for example all rows with user_id 3
        // when userId is 3.
        statement.bindLong(1, userId);
        database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteByUserIdStatement.release(statement);
        }
    }

    @Override
    public List<MarkBean> getBookmarksByUser(int userId) {
        // Highest ids come first: rows with _id 3, 9 and 5 come back as 9, 5, 3. The 1 is the
        // number of bind arguments the pooled query must hold.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM bookmarks WHERE user_id = ? ORDER BY _id DESC", 1);
        query.bindLong(1, userId);
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, query, false, null);
        List<MarkBean> list;
        try {
            // Indices are looked up by name once, before the loop, so the mapping does not depend
            // on the column order of SELECT *; a missing column throws instead of giving -1.
            int folderIndex = CursorUtil.getColumnIndexOrThrow(cursor, "folder");
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int urlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "url");
            int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            int userIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "user_id");
            int timestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
            // getCount() only sizes the list; no matching rows yields an empty list, never null.
            list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                String folder = cursor.isNull(folderIndex) ? null : cursor.getString(folderIndex);
                // Each isNull check keeps a NULL column as null in the bean instead of letting
                // getInt or getLong turn it into 0.
                Integer id = cursor.isNull(idIndex) ? null : Integer.valueOf(cursor.getInt(idIndex));
                String url = cursor.isNull(urlIndex) ? null : cursor.getString(urlIndex);
                String title = cursor.isNull(titleIndex) ? null : cursor.getString(titleIndex);
                Integer bookmarkUserId = cursor.isNull(userIdIndex) ? null : Integer.valueOf(cursor.getInt(userIdIndex));
                Long timestamp = cursor.isNull(timestampIndex) ? null : Long.valueOf(cursor.getLong(timestampIndex));
                // The MarkBean constructor takes folder last, not in column order.
                list.add(new MarkBean(id, url, title, bookmarkUserId, timestamp, folder));
            }
        } finally {
            // Closing the cursor and releasing the query back to the pool happen even when mapping
            // throws.
            cursor.close();
            query.release();
        }
        return list;
    }

    @Override
    public void insertBookmark(MarkBean bookmark) {
        // Wrapped in a transaction like the deletes: if insert throws, nothing commits.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertionAdapter.insert(bookmark);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public List<MarkBean> getBookmarksByUserAndUrl(int userId, String url) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM bookmarks WHERE user_id = ? AND url = ?", 2);
        query.bindLong(1, userId);
        // A null url binds NULL, and url = NULL is never true in SQL, so a null url always returns
        // an empty list, even for rows whose url is NULL.
        if (url == null) {
            query.bindNull(2);
        } else {
            query.bindString(2, url);
        }
        database.assertNotSuspendingTransaction();
        // No ORDER BY here, so the row order of the result is not defined.
        Cursor cursor = DBUtil.query(database, query, false, null);
        List<MarkBean> list;
        try {
            int folderIndex = CursorUtil.getColumnIndexOrThrow(cursor, "folder");
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int urlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "url");
            int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            int userIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "user_id");
            int timestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
            list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                String folder = cursor.isNull(folderIndex) ? null : cursor.getString(folderIndex);
                Integer id = cursor.isNull(idIndex) ? null : Integer.valueOf(cursor.getInt(idIndex));
                String bookmarkUrl = cursor.isNull(urlIndex) ? null : cursor.getString(urlIndex);
                String title = cursor.isNull(titleIndex) ? null : cursor.getString(titleIndex);
                Integer bookmarkUserId = cursor.isNull(userIdIndex) ? null : Integer.valueOf(cursor.getInt(userIdIndex));
                Long timestamp = cursor.isNull(timestampIndex) ? null : Long.valueOf(cursor.getLong(timestampIndex));
                list.add(new MarkBean(id, bookmarkUrl, title, bookmarkUserId, timestamp, folder));
            }
        } finally {
            cursor.close();
            query.release();
        }
        return list;
    }
}
