/*
 * Declares per-user history operations: insertion, a newest-first listing, deletion, and
 * trimByUser, which caps a user's history by removing every row older than the newest keepCount.
 */
package app.bookmark;

import androidx.room.Dao;

import com.cn.gardelin.entity.HistoryBean;

import java.util.List;

/** Room DAO of the browser's {@code history} table; {@link HistoryDao_Impl} is its implementation. */
@Dao
public interface HistoryDao {

    void insertHistory(HistoryBean history);

    /** Newest first. */
    List<HistoryBean> getHistoryByUser(int userId);

    void deleteById(int id);

    void deleteByUserId(int userId);

    /** Keeps only the newest {@code keepCount} rows of the user. */
    void trimByUser(int userId, int keepCount);
}
