/*
 * Counts of cloud-stored items per kind plus the last sync result. lastSyncTime is kept locally,
 * without @Expose.
 */
package com.cn.telbetec.denglu.entity;

import com.google.gson.annotations.Expose;

public class CloudDataDetail {
    @Expose
    public int loginSize;
    @Expose
    public int walletSize;
    @Expose
    public int customSize;
    @Expose
    public int otpAuthSize;
    @Expose
    public SyncResult syncResult;
    @Expose
    public int webDavSize;
    /**
     * 上次同步云端数据的时间
     */
    public String lastSyncTime;

    /**
     * True only when all five counts are exactly zero; e.g. webDavSize 1 makes it false and the
     * total 1.
     */
    public boolean isEmpty() {
        return loginSize == 0 && walletSize == 0 && customSize == 0 && otpAuthSize == 0 && webDavSize == 0;
    }

    public int getTotalSize() {
        return loginSize + walletSize + customSize + otpAuthSize + webDavSize;
    }
}
