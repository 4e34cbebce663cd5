package com.cn.gardelin.data.local;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import b1.i_2;
import b1.j_2;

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

import z0.c_2;
import z0.f_2;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BrowseDatabase_Impl extends BrowseDatabase {
  // Volatile so the unsynchronized first read sees a fully built DAO published by another thread.
  private volatile HistoryDao historyDao;

  private volatile BookmarkDao bookmarkDao;

  @Override
  public HistoryDao historyDao() {
    if (historyDao != null) {
      return historyDao;
    } else {
      // The null check is repeated under the lock so only one DAO instance is ever created.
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

  @Override
  protected InvalidationTracker h() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only these two tables are observed; queries on any other table get no change notifications.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "history","bookmarks");
  }

  @Override
  protected j_2 i(DatabaseConfiguration configuration) {
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void a(i_2 _db) {
        // Fresh installs create the version 2 schema directly, including timestamp, so the 1-to-2
        // migration is never run on them.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `history` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `url` TEXT, `title` TEXT, `user_id` INTEGER, `timestamp` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bookmarks` (`folder` TEXT, `_id` INTEGER PRIMARY KEY AUTOINCREMENT, `url` TEXT, `title` TEXT, `user_id` INTEGER, `timestamp` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The stored identity hash must equal the first hash passed to RoomOpenHelper below, or
        // opening fails the identity check.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '12978d3ccc615382f9ab64f4a3439359')");
      }

      @Override
      public void b(i_2 _db) {
        // Drops every table; this runs when a destructive fallback is used instead of a migration.
        _db.execSQL("DROP TABLE IF EXISTS `history`");
        _db.execSQL("DROP TABLE IF EXISTS `bookmarks`");
        if (h_4 != null) {
          for (int _i = 0, _size = h_4.size(); _i < _size; _i++) {
            h_4.get(_i).b(_db);
          }
        }
      }

      @Override
      protected void c(i_2 _db) {
        if (h_4 != null) {
          for (int _i = 0, _size = h_4.size(); _i < _size; _i++) {
            h_4.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(i_2 _db) {
        BrowseDatabase_Impl.this.a = _db;
        u(_db);
        if (h_4 != null) {
          for (int _i = 0, _size = h_4.size(); _i < _size; _i++) {
            h_4.get(_i).c(_db);
          }
        }
      }

      @Override
      public void e(i_2 _db) {
      }

      @Override
      public void f(i_2 _db) {
        c_2.a(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult g(i_2 _db) {
        // Each expected column must match the on-disk table exactly, including type, nullability
        // and primary-key position, so the migration's ALTER TABLE columns have to line up with
        // these definitions.
        final HashMap<String, f_2.a_2> _columnsHistory = new HashMap<String, f_2.a_2>(5);
        _columnsHistory.put("_id", new f_2.a_2("_id", "INTEGER", false, 1, null, 1));
        _columnsHistory.put("url", new f_2.a_2("url", "TEXT", false, 0, null, 1));
        _columnsHistory.put("title", new f_2.a_2("title", "TEXT", false, 0, null, 1));
        _columnsHistory.put("user_id", new f_2.a_2("user_id", "INTEGER", false, 0, null, 1));
        _columnsHistory.put("timestamp", new f_2.a_2("timestamp", "INTEGER", false, 0, null, 1));
        final HashSet<f_2.b_2> _foreignKeysHistory = new HashSet<f_2.b_2>(0);
        final HashSet<f_2.d_2> _indicesHistory = new HashSet<f_2.d_2>(0);
        final f_2 _infoHistory = new f_2("history", _columnsHistory, _foreignKeysHistory, _indicesHistory);
        final f_2 _existingHistory = f_2.a(_db, "history");
        // A mismatch makes Room reject the database, with the expected and found table layouts in
        // the message.
        if (!_infoHistory.equals(_existingHistory)) {
          return new RoomOpenHelper.ValidationResult(false, "history(com.cn.gardelin.entity.HistoryBean).\n"
                  + " Expected:\n" + _infoHistory + "\n"
                  + " Found:\n" + _existingHistory);
        }
        final HashMap<String, f_2.a_2> _columnsBookmarks = new HashMap<String, f_2.a_2>(6);
        _columnsBookmarks.put("folder", new f_2.a_2("folder", "TEXT", false, 0, null, 1));
        _columnsBookmarks.put("_id", new f_2.a_2("_id", "INTEGER", false, 1, null, 1));
        _columnsBookmarks.put("url", new f_2.a_2("url", "TEXT", false, 0, null, 1));
        _columnsBookmarks.put("title", new f_2.a_2("title", "TEXT", false, 0, null, 1));
        _columnsBookmarks.put("user_id", new f_2.a_2("user_id", "INTEGER", false, 0, null, 1));
        _columnsBookmarks.put("timestamp", new f_2.a_2("timestamp", "INTEGER", false, 0, null, 1));
        final HashSet<f_2.b_2> _foreignKeysBookmarks = new HashSet<f_2.b_2>(0);
        final HashSet<f_2.d_2> _indicesBookmarks = new HashSet<f_2.d_2>(0);
        final f_2 _infoBookmarks = new f_2("bookmarks", _columnsBookmarks, _foreignKeysBookmarks, _indicesBookmarks);
        final f_2 _existingBookmarks = f_2.a(_db, "bookmarks");
        if (!_infoBookmarks.equals(_existingBookmarks)) {
          return new RoomOpenHelper.ValidationResult(false, "bookmarks(com.cn.gardelin.entity.MarkBean).\n"
                  + " Expected:\n" + _infoBookmarks + "\n"
                  + " Found:\n" + _existingBookmarks);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "12978d3ccc615382f9ab64f4a3439359", "376fe2f737a4505e41328b3873066cf6");
    final j_2.b_2 _sqliteConfig = j_2.b_2.a(configuration.b)
        .c(configuration.c)
        .b(_openCallback)
        .a();
    final j_2 _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public List<y0.b_2> k(@NonNull Map<Class<? extends y0.a_2>, y0.a_2> autoMigrationSpecsMap) {
    // No automatic migrations; upgrades rely only on the migration added in BrowseDatabase.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends y0.a_2>> o() {
    final HashSet<Class<? extends y0.a_2>> _autoMigrationSpecsSet = new HashSet<Class<? extends y0.a_2>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> p() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(HistoryDao.class, HistoryDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(BookmarkDao.class, BookmarkDao2.emptyClassList());
    return _typeConvertersMap;
  }
}
