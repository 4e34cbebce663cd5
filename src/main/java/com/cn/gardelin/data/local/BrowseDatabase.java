/*
 * Declares the Room database stored in browse.db, which holds the history and bookmarks tables at
 * schema version 2. It hands out one shared instance and supplies the step that upgrades version 1
 * files.
 */
package com.cn.gardelin.data.local;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.cn.gardelin.entity.HistoryBean;
import com.cn.gardelin.entity.MarkBean;

import app.bookmark.BookmarkDao;
import app.bookmark.HistoryDao;

@Database(version = 2, entities = {HistoryBean.class, MarkBean.class})
public abstract class BrowseDatabase extends RoomDatabase {

    private static BrowseDatabase instance;

    // Builds lazily from the application context, so the cached instance does not keep a caller's
    // Activity alive; later calls return the same object.
    public static BrowseDatabase getInstance(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), BrowseDatabase.class, "browse.db")
                    .addMigrations(MIGRATION_1_2)
                    .build();
        }
        return instance;
    }

    public abstract HistoryDao historyDao();

    public abstract BookmarkDao bookmarkDao();

    // Adds nullable INTEGER timestamp columns with no default, which is the shape schema
    // validation expects. Rows carried over from version 1 get NULL.
    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // 给 history 表添加 timestamp 字段
            database.execSQL("ALTER TABLE history ADD timestamp INTEGER");

            // 给 bookmarks 表添加 timestamp 字段
            database.execSQL("ALTER TABLE bookmarks ADD timestamp INTEGER");

        }
    };

}
