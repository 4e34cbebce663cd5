/*
 * Key and value pair exposed to Gson. Insert and update times, owning account uid and version are
 * fields without @Expose.
 */
package com.cn.telbetec.denglu.entity;

import com.google.gson.annotations.Expose;

public class CustomField extends SyncableEntity {
    @Expose
    public String key;
    @Expose
    public String value;

    public long insertTime;
    public long updateTime;
    public String accountUId;
    public int version;

    public CustomField() {
    }

    @Override
    public String toString() {
        return "CustomField{" +
                "key='" + key + '\'' +
                ", value='" + value + '\'' +
                ", uid='" + uid + '\'' +
                '}';
    }

    /**
     * Leaves the timestamps, accountUId and version at their zero or null defaults.
     */
    public CustomField(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
