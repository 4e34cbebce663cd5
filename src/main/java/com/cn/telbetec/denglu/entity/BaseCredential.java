/*
 * Base for stored credentials: row id, Gson-exposed custom fields and remark, usage frequency,
 * last-use time, labels and an AccountTag code, with subclasses supplying getDisplayName.
 * isEncrypted, isPasswordVisible and isShared all derive from accountTag alone.
 */
package com.cn.telbetec.denglu.entity;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;

import java.util.List;

public abstract class BaseCredential extends SyncableEntity {
    /**
     * 数据库rowId
     */
    public int rowId;
    @Expose
    public List<CustomField> customFields;
    /**
     * 备注
     */
    @Expose
    public String remark;
    /**
     * 使用频率
     */
    public int frequency;
    /**
     * 最后一次使用时间
     */
    public long lastUseTime;
    /**
     * Holds an AccountTag code; any other int reads as visible, not shared and not encrypted.
     */
    @AccountTag
    public int accountTag;

    public String labels;

    public abstract String getDisplayName();

    public boolean isEncrypted() {
        return accountTag == AccountTag.THING_ENCRYPTED;
    }

    /**
     * False only for SHARED_PASS_UNVISIBLE; DEFAULT, SHARED_PASS_VISIBLE and THING_ENCRYPTED all
     * count as visible.
     */
    public boolean isPasswordVisible() {
        return accountTag != AccountTag.SHARED_PASS_UNVISIBLE;
    }

    /**
     * True for codes 1 and 2 only.
     */
    public boolean isShared() {
        return accountTag == AccountTag.SHARED_PASS_UNVISIBLE || accountTag == AccountTag.SHARED_PASS_VISIBLE;
    }

    @NonNull
    @Override
    public String toString() {
        return "BaseCredential{" +
                "rowId=" + rowId +
                ", customFields=" + customFields +
                ", remark='" + remark + '\'' +
                ", frequency=" + frequency +
                ", lastUseTime=" + lastUseTime +
                ", accountTag=" + accountTag +
                ", labels='" + labels + '\'' +
                ", userRowId=" + userRowId +
                ", version=" + version +
                ", uid='" + uid + '\'' +
                ", insertTime=" + insertTime +
                ", updateTime=" + updateTime +
                "} ";
    }
}
