package app.bookmark;

import androidx.room.Dao;

import com.cn.gardelin.entity.MarkBean;

import java.util.List;

/** Room DAO of the browser's {@code bookmarks} table; {@link BookmarkDao2} is its implementation. */
@Dao
public interface BookmarkDao {

    void deleteById(int id);

    void deleteByUserId(int userId);

    /** Newest first. */
    List<MarkBean> getBookmarksByUser(int userId);

    void insertBookmark(MarkBean bookmark);

    List<MarkBean> getBookmarksByUserAndUrl(int userId, String url);
}
