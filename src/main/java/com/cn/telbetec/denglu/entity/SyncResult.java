/*
 * Counts the added, updated and deleted items for one sync, with getTotalCount summing the three.
 */
package com.cn.telbetec.denglu.entity;

import com.google.gson.annotations.Expose;

/**
 * 单个模块同步的结果
 *
 */

public class SyncResult {
    @Expose
    public int addCount = 0;
    @Expose
    public int updateCount = 0;
    @Expose
    public int deleteCount = 0;

    public int getTotalCount() {
        return addCount + updateCount + deleteCount;
    }
}
