/*
 * Lazily created, process-wide holder of account counts per category; each count is -1 until code
 * sets it.
 */
package com.cn.telbetec.denglu.entity;

public class AccountsStatistics {
    public int loginSize = -1;
    public int walletSize = -1;
    public int customSize = -1;
    public int authSize = -1;

    private static AccountsStatistics INSTANCE;

    private AccountsStatistics() {
    }

    public static AccountsStatistics getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AccountsStatistics();
        }
        return INSTANCE;
    }
}
