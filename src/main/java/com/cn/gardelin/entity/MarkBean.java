/*
 * Room entity for the "bookmarks" table that reuses HistoryBean's columns, header support and
 * id-only equality, and adds a stored folder column.
 */
package com.cn.gardelin.entity;

import androidx.room.Entity;
import androidx.room.Ignore;

/**
 * Description : 书签
 *
 */
@Entity(tableName = "bookmarks")
public class MarkBean extends HistoryBean {
    private String folder;

    @Ignore
    public MarkBean() {
    }

    public MarkBean(Integer id, String url, String title, Integer userId, Long timeMillis, String folder) {
        super(id, url, title, userId, timeMillis);
        this.folder = folder;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }
}
