/*
 * Implements BrowseDatabase for Room by creating the DAOs on first use, building the open helper
 * that creates, validates and opens the two tables, and emptying them on request. Room calls
 * createOpenHelper and createInvalidationTracker while it initialises the database. On open, the
 * delegate hands the SQLite connection to the base class and starts change tracking before user
 * callbacks run. The DAOs and the invalidation tracker share this database object, so writes
 * through a DAO can notify observers of history or bookmarks.
 */
package com.cn.gardelin.data.local;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.bookmark.BookmarkDao;
import app.bookmark.BookmarkDao2;
import app.bookmark.HistoryDao;
import app.bookmark.HistoryDao_Impl;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BrowseDatabase_Impl extends BrowseDatabase {
  // Volatile so that the unsynchronised first read in historyDao sees a fully built DAO published
  // by another thread.
  private volatile HistoryDao historyDao;

  private volatile BookmarkDao bookmarkDao;

  // Double-checked locking: the fast path skips the lock once the field is set, and the second
  // null check under the lock stops two racing threads from each creating a DAO.
  @Override
  public HistoryDao historyDao() {
    if (historyDao != null) {
      return historyDao;
    } else {
      synchronized(this) {
        if(historyDao == null) {
          historyDao = new HistoryDao_Impl(this);
        }
        return historyDao;
      }
    }
  }

  @Override
  public BookmarkDao bookmarkDao() {
    if (bookmarkDao != null) {
      return bookmarkDao;
    } else {
      synchronized(this) {
        if(bookmarkDao == null) {
          bookmarkDao = new BookmarkDao2(this);
        }
        return bookmarkDao;
      }
    }
  }

  // There are no shadow tables and no views, so only the two named tables are watched for changes.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "history","bookmarks");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 2 here must match the @Database version; a file at version 1 is upgraded through the
    // migrations given to the builder.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Runs for a new database file, and IF NOT EXISTS makes it harmless when a table is
        // already there. The identity hash written into room_master_table is the same string
        // passed to RoomOpenHelper below, which compares the two on each open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `history` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `url` TEXT, `title` TEXT, `user_id` INTEGER, `timestamp` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bookmarks` (`folder` TEXT, `_id` INTEGER PRIMARY KEY AUTOINCREMENT, `url` TEXT, `title` TEXT, `user_id` INTEGER, `timestamp` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '12978d3ccc615382f9ab64f4a3439359')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops both tables before Room recreates them, then tells each registered callback that
        // the data was destroyed.
        _db.execSQL("DROP TABLE IF EXISTS `history`");
        _db.execSQL("DROP TABLE IF EXISTS `bookmarks`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the invalidation tracker is initialised on the same connection,
        // and both happen before user onOpen callbacks, so those callbacks can already query and
        // observe.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        // Clears any leftover FTS sync triggers once migrations finish; neither table here is an
        // FTS table.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Builds the expected shape of history, and the capacity 5 equals its column count. Only
        // _id has primary-key position 1, and every column allows NULL with no default.
        final HashMap<String, TableInfo.Column> _columnsHistory = new HashMap<String, TableInfo.Column>(5);
        _columnsHistory.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
        _columnsHistory.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, 1));
        _columnsHistory.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsHistory.put("user_id", new TableInfo.Column("user_id", "INTEGER", false, 0, null, 1));
        _columnsHistory.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHistory = new TableInfo("history", _columnsHistory, _foreignKeysHistory, _indicesHistory);
        // Reads the live schema. Any difference in columns, types, keys or indices yields an
        // invalid result whose message holds both dumps, and Room then refuses to open the
        // database.
        final TableInfo _existingHistory = TableInfo.read(_db, "history");
        if (!_infoHistory.equals(_existingHistory)) {
          return new RoomOpenHelper.ValidationResult(false, "history(com.cn.gardelin.entity.HistoryBean).\n"
                  + " Expected:\n" + _infoHistory + "\n"
                  + " Found:\n" + _existingHistory);
        }
        // Same check for bookmarks with its six columns. Map order is irrelevant, so folder coming
        // first in the CREATE statement does not matter.
        final HashMap<String, TableInfo.Column> _columnsBookmarks = new HashMap<String, TableInfo.Column>(6);
        _columnsBookmarks.put("folder", new TableInfo.Column("folder", "TEXT", false, 0, null, 1));
        _columnsBookmarks.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
        _columnsBookmarks.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, 1));
        _columnsBookmarks.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsBookmarks.put("user_id", new TableInfo.Column("user_id", "INTEGER", false, 0, null, 1));
        _columnsBookmarks.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBookmarks = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBookmarks = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBookmarks = new TableInfo("bookmarks", _columnsBookmarks, _foreignKeysBookmarks, _indicesBookmarks);
        final TableInfo _existingBookmarks = TableInfo.read(_db, "bookmarks");
        if (!_infoBookmarks.equals(_existingBookmarks)) {
          return new RoomOpenHelper.ValidationResult(false, "bookmarks(com.cn.gardelin.entity.MarkBean).\n"
                  + " Expected:\n" + _infoBookmarks + "\n"
                  + " Found:\n" + _existingBookmarks);
        }
        // Reached only when both tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "12978d3ccc615382f9ab64f4a3439359", "376fe2f737a4505e41328b3873066cf6");
    // Wraps the delegate in a helper for the file name from the configuration, which is browse.db
    // when opened through getInstance. The configured factory decides the concrete helper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, since the deletes and the VACUUM block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes commit together or not at all.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `history`");
      _db.execSQL("DELETE FROM `bookmarks`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // This runs after commit or rollback because it sits in finally. The full WAL checkpoint
      // writes changes back to the main file, and VACUUM then shrinks the file, but only outside
      // any enclosing transaction because SQLite rejects VACUUM inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public List<Migration> getAutoMigrations(@NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // There are no auto-migrations, so upgrades rely on MIGRATION_1_2.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Lists the type converters each DAO implementation needs, keyed by the DAO interface, so Room
    // can check that they were supplied.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(HistoryDao.class, HistoryDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(BookmarkDao.class, BookmarkDao2.getRequiredConverters());
    return _typeConvertersMap;
  }
}
