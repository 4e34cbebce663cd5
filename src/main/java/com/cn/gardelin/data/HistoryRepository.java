/*
 * Singleton facade over the history and bookmark DAOs of BrowseDatabase, scoped to the user row
 * id. The database, reached through BookmarkManager, and the user id, read from AppKVs, are both
 * looked up on every call. Queries read all of the user's rows, cut them to the caller's limit in
 * memory, then stamp each row with a display date. Adds enforce a per-user cap: bookmarks are
 * refused once the cap is reached, while history is trimmed after each insert.
 */
package com.cn.gardelin.data;

import com.cn.gardelin.data.local.BrowseDatabase;
import com.cn.gardelin.entity.HistoryBean;
import com.cn.gardelin.entity.MarkBean;
import com.cn.zenlenix.config.AppKVs;

import java.util.List;

import app.bookmark.BookmarkManager;
import app.util2.DateFormatter;

/**
 * The browser's history and bookmarks of the signed-in user (BrowseDatabase). Every call does
 * database work and must run off the main thread.
 */
public class HistoryRepository {
    /** Date label of rows saved without a time; HistoryMarkFragment and DateFormatter know it. */
    private static final String NO_DATE = "Long Time Ago";
    private static HistoryRepository instance;

    public static synchronized HistoryRepository getInstance() {
        if (instance == null) {
            instance = new HistoryRepository();
        }
        return instance;
    }

    /**
     * Not cached, so each call uses whatever database BookmarkManager holds at that moment.
     */
    private BrowseDatabase database() {
        return BookmarkManager.getInstance().getDatabase();
    }

    private int userId() {
        return AppKVs.getMultiKVs().getUserRowId();
    }

    /** Newest first, at most {@code limit} rows, each with its yyyy-MM-dd date set. */
    public List<HistoryBean> queryHistory(int limit) {
        List<HistoryBean> list = database().historyDao().getHistoryByUser(userId());
        // subList is a view on the DAO's list, so withDates writes into the same bean objects.
        // With a limit of 2 and 5 rows, the first two rows come back.
        return withDates(list.size() > limit ? list.subList(0, limit) : list);
    }

    /** Newest first, at most {@code limit} rows, each with its yyyy-MM-dd date set. */
    public List<MarkBean> queryBookmarks(int limit) {
        List<MarkBean> list = database().bookmarkDao().getBookmarksByUser(userId());
        return withDates(list.size() > limit ? list.subList(0, limit) : list);
    }

    /**
     * Also takes MarkBean lists because of the HistoryBean bound. A time that DateFormatter
     * returns null for gets the NO_DATE label.
     */
    private static <T extends HistoryBean> List<T> withDates(List<T> list) {
        for (T bean : list) {
            String date = DateFormatter.INSTANCE.formatMillis(bean.getTimeMillis());
            bean.setDate(date == null ? NO_DATE : date);
        }
        return list;
    }

    /** Clears the whole history of the user; {@code pageSize} is the caller's page length. */
    public Boolean clearHistory(int pageSize) {
        database().historyDao().deleteByUserId(userId());
        // True only when a fresh read after the delete finds no rows left for the user.
        return database().historyDao().getHistoryByUser(userId()).isEmpty();
    }

    /** Clears all bookmarks of the user; {@code pageSize} is the caller's page length. */
    public Boolean clearBookmarks(int pageSize) {
        database().bookmarkDao().deleteByUserId(userId());
        return database().bookmarkDao().getBookmarksByUser(userId()).isEmpty();
    }

    public Boolean deleteHistory(int id) {
        database().historyDao().deleteById(id);
        return true;
    }

    public Boolean deleteBookmark(int id) {
        database().bookmarkDao().deleteById(id);
        return true;
    }

    /**
     * Saves a bookmark unless the user already has one for this url or already holds
     * {@code maxCount} bookmarks; returns whether it was saved.
     */
    public boolean addBookmark(String title, String url, int maxCount, String folder, long timeMillis) {
        int userId = userId();
        // The duplicate check comes first, so a known url returns false even below the cap. With
        // maxCount 100 and 100 saved bookmarks, a new url is refused too.
        if (!database().bookmarkDao().getBookmarksByUserAndUrl(userId, url).isEmpty()) {
            return false;
        }
        if (database().bookmarkDao().getBookmarksByUser(userId).size() >= maxCount) {
            return false;
        }
        database().bookmarkDao().insertBookmark(new MarkBean(null, url, title, userId, timeMillis, folder));
        return true;
    }

    /** Records a visit and keeps only the newest {@code maxCount} history rows of the user. */
    public boolean addHistory(String title, String url, int maxCount, long timeMillis) {
        int userId = userId();
        database().historyDao().insertHistory(new HistoryBean(null, url, title, userId, timeMillis));
        // Trimming after the insert lets the new visit count toward maxCount.
        database().historyDao().trimByUser(userId, maxCount);
        return true;
    }
}
