/*
 * Collects the per-module SyncResult objects from one sync and sums their counters across modules.
 * Each total getter adds the matching counter from loginResult, otpAuthResult, walletResult,
 * customResult and webDavResult. A null result counts as zero, so a summary with no results filled
 * in reports 0.
 */
package com.cn.telbetec.denglu.entity;

/**
 * 同步的总结果
 *
 */

public class SyncSummary {
    public SyncResult loginResult;
    public SyncResult otpAuthResult;
    public SyncResult walletResult;
    public SyncResult customResult;
    public SyncResult cusFieldResult;
    public SyncResult webDavResult;

    /**
     * For example, if login adds 3, wallet adds 2 and the other results are null, the total is 5.
     */
    public int getTotalAddCount(){
        int count = 0;
        if (loginResult != null) {
            count += loginResult.addCount;
        }
        if (otpAuthResult != null) {
            count += otpAuthResult.addCount;
        }
        if (walletResult != null) {
            count += walletResult.addCount;
        }
        if (customResult != null) {
            count += customResult.addCount;
        }
        if (webDavResult != null) {
            count += webDavResult.addCount;
        }
        return count;
    }

    /**
     * Uses the same null-skipping sum as getTotalAddCount, over deleteCount.
     */
    public int getTotalDeleteCount(){
        int count = 0;
        if (loginResult != null) {
            count += loginResult.deleteCount;
        }
        if (otpAuthResult != null) {
            count += otpAuthResult.deleteCount;
        }
        if (walletResult != null) {
            count += walletResult.deleteCount;
        }
        if (customResult != null) {
            count += customResult.deleteCount;
        }
        if (webDavResult != null) {
            count += webDavResult.deleteCount;
        }
        return count;
    }

    /**
     * Sums updateCount over the same five results, skipping any that are null.
     */
    public int getTotalUpdateCount(){
        int count = 0;
        if (loginResult != null) {
            count += loginResult.updateCount;
        }
        if (otpAuthResult != null) {
            count += otpAuthResult.updateCount;
        }
        if (walletResult != null) {
            count += walletResult.updateCount;
        }
        if (customResult != null) {
            count += customResult.updateCount;
        }
        if (webDavResult != null) {
            count += webDavResult.updateCount;
        }
        return count;
    }
}
