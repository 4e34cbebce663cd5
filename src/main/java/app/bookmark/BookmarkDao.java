/*
 * Declares the bookmark operations that callers use. Every query is keyed by user id, so each
 * user's bookmarks stay apart, and deleteByUserId removes all of one user's bookmarks at once.
 */
package app.bookmark;

import androidx.room.Dao;

import com.cn.gardelin.entity.MarkBean;

import java.util.List;

/**
 * The browser's bookmarks in the bookmarks table, per user; BookmarkDao2 is its Room
 * implementation.
 */
@Dao
public interface BookmarkDao {
    void deleteById(int id);

    void deleteByUserId(int userId);

    /** The user's bookmarks, newest first. */
    List<MarkBean> getBookmarksByUser(int userId);

    void insertBookmark(MarkBean bookmark);

    List<MarkBean> getBookmarksByUserAndUrl(int userId, String url);
}
