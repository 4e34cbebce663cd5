/*
 * Base class for syncable records, giving each one an owner row id, a version, a uid and insert
 * and update times.
 */
package com.cn.telbetec.denglu.entity;

import androidx.annotation.NonNull;

/**
 * 基类
 *
 */

public abstract class SyncableEntity {
    public int userRowId;
    public int version;
    public String uid;
    public long insertTime;
    public long updateTime;

    @NonNull
    @Override
    public String toString() {
        // Subclasses that override toString, such as OtpAuthEntity, do not include these fields.
        return "SyncableEntity{" +
                "userRowId=" + userRowId +
                ", version=" + version +
                ", uid='" + uid + '\'' +
                ", insertTime=" + insertTime +
                ", updateTime=" + updateTime +
                '}';
    }
}
