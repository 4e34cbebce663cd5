/*
 * Maps one visited page to a row of the Room table "history" and also serves as a list row for
 * display. The constructor that takes only a date builds a group-header row whose date is kept in
 * a field Room does not store. Equality and hashing use only id.
 */
package com.cn.gardelin.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.Objects;

/**
 * Description : 浏览记录基类
 */
@Entity(tableName = "history")
public class HistoryBean {

    /**
     * id
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    private Integer id;
    /**
     * 网址
     */
    private String url;
    /**
     * 标题
     */
    private String title;
    /**
     * Stored in the "user_id" column.
     */
    @ColumnInfo(name = "user_id")
    private Integer userId;
    /**
     * 时间戳
     */
    @ColumnInfo(name = "timestamp")
    private Long timeMillis;

    /**
     * Lives only in memory; rows read back from the table come without it unless set later.
     */
    @Ignore
    private String date;

    @Ignore
    public HistoryBean() {
    }
    public HistoryBean(Integer id, String url, String title, Integer userId, Long timeMillis) {
        this.id = id;
        this.url = url;
        this.title = title;
        this.userId = userId;
        this.timeMillis = timeMillis;
    }

    public HistoryBean(String date) {
        this.id = -1; // 特殊值表示这是一个分组头
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public Integer getId() {
        return id;
    }

    public Long getTimeMillis() {
        return timeMillis;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Compares only id. Every header row has id -1, so any two headers are equal, and two unsaved
     * beans with null ids are equal too.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        HistoryBean bean = (HistoryBean) o;
        return Objects.equals(id, bean.id);
    }

    public Integer getUserId() {
        return userId;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTimeMillis(Long timeMillis) {
        this.timeMillis = timeMillis;
    }

    /**
     * Hashes the same single field that equals compares, keeping the two consistent.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }
}
