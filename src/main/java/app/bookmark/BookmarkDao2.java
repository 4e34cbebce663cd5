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
        insertionAdapter = new EntityInsertionAdapter<MarkBean>(database) {
            @Override
            public String d() {
                // INSERT OR REPLACE means a bean whose _id matches an existing row replaces that
                // row instead of failing; a null _id leaves the key to the table.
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
                    // The id is narrowed with intValue() before binding, so only the int range
                    // reaches the table.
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
                if (bean.getTimestamp() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, bean.getTimestamp());
                }
            }
        };
        updateAdapter = new EntityDeletionOrUpdateAdapter<MarkBean>(database) {
            @Override
            public String d() {
                // The WHERE placeholder is the seventh binding and must hold the row's current
                // _id; UPDATE OR ABORT rolls back the statement on a constraint conflict.
                return "UPDATE OR ABORT `bookmarks` SET `folder` = ?,`_id` = ?,`url` = ?,`title` = ?,`user_id` = ?,`timestamp` = ? WHERE `_id` = ?";
            }
        };
        deleteByIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String d() {
                return "DELETE FROM bookmarks WHERE _id = ?";
            }
        };
        deleteByUserIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String d() {
                return "DELETE FROM bookmarks WHERE user_id = ?";
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void deleteById(int id) {
        // The check runs before any statement is acquired, so a misuse fails without holding a
        // shared statement.
        database.d();
        SupportSQLiteStatement statement = deleteByIdStatement.a();
        statement.bindLong(1, id);
        // The delete runs inside a transaction; it is marked successful only if
        // executeUpdateDelete returns, otherwise the finally block ends it as a rollback.
        database.e();
        try {
            statement.executeUpdateDelete();
            database.B();
        } finally {
            database.j();
            // The shared statement is released even when the delete throws, so later calls can
            // reuse it.
            deleteByIdStatement.release(statement);
        }
    }

    @Override
    public void deleteByUserId(int userId) {
        // Same pattern as deleteById: a userId with no rows deletes nothing and is not an error.
        database.d();
        SupportSQLiteStatement statement = deleteByUserIdStatement.a();
        statement.bindLong(1, userId);
        database.e();
        try {
            statement.executeUpdateDelete();
            database.B();
        } finally {
            database.j();
            deleteByUserIdStatement.release(statement);
        }
    }

    @Override
    public List<MarkBean> getBookmarksByUser(int userId) {
        // Newest-first by _id; an unknown user gives an empty list, never null.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM bookmarks WHERE user_id = ? ORDER BY _id DESC", 1);
        query.bindLong(1, userId);
        database.d();
        Cursor cursor = DBUtil.query(database, query, false, null);
        List<MarkBean> list;
        try {
            int folderIndex = CursorUtil.e(cursor, "folder");
            int idIndex = CursorUtil.e(cursor, "_id");
            int urlIndex = CursorUtil.e(cursor, "url");
            int titleIndex = CursorUtil.e(cursor, "title");
            int userIdIndex = CursorUtil.e(cursor, "user_id");
            int timestampIndex = CursorUtil.e(cursor, "timestamp");
            // Column indexes are looked up by name once, so the SELECT * column order does not
            // matter.
            list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                String folder = cursor.isNull(folderIndex) ? null : cursor.getString(folderIndex);
                Integer id = cursor.isNull(idIndex) ? null : Integer.valueOf(cursor.getInt(idIndex));
                String url = cursor.isNull(urlIndex) ? null : cursor.getString(urlIndex);
                String title = cursor.isNull(titleIndex) ? null : cursor.getString(titleIndex);
                Integer bookmarkUserId = cursor.isNull(userIdIndex) ? null : Integer.valueOf(cursor.getInt(userIdIndex));
                Long timestamp = cursor.isNull(timestampIndex) ? null : Long.valueOf(cursor.getLong(timestampIndex));
                // The MarkBean constructor order (id, url, title, userId, timestamp, folder)
                // differs from the column order; keep the arguments matched by name.
                list.add(new MarkBean(id, url, title, bookmarkUserId, timestamp, folder));
            }
        } finally {
            cursor.close();
            // Returns the pooled query object; it must follow cursor.close() and run even on a
            // read failure.
            query.l();
        }
        return list;
    }

    @Override
    public void insertBookmark(MarkBean bookmark) {
        database.d();
        database.e();
        try {
            insertionAdapter.h(bookmark);
            database.B();
        } finally {
            database.j();
        }
    }

    @Override
    public List<MarkBean> getBookmarksByUserAndUrl(int userId, String url) {
        // A null url is bound as NULL, and "url = NULL" matches no row in SQL, so a null url
        // always yields an empty list.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM bookmarks WHERE user_id = ? AND url = ?", 2);
        query.bindLong(1, userId);
        if (url == null) {
            query.bindNull(2);
        } else {
            query.bindString(2, url);
        }
        database.d();
        Cursor cursor = DBUtil.query(database, query, false, null);
        List<MarkBean> list;
        try {
            int folderIndex = CursorUtil.e(cursor, "folder");
            int idIndex = CursorUtil.e(cursor, "_id");
            int urlIndex = CursorUtil.e(cursor, "url");
            int titleIndex = CursorUtil.e(cursor, "title");
            int userIdIndex = CursorUtil.e(cursor, "user_id");
            int timestampIndex = CursorUtil.e(cursor, "timestamp");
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
            query.l();
        }
        return list;
    }
}
