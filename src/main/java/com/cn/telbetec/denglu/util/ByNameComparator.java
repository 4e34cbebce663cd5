/*
 * Both names are turned into AccountSorter.toSortKey keys, which are compared as strings, so the
 * order follows the keys and not the raw names.
 */
package com.cn.telbetec.denglu.util;

import com.cn.telbetec.denglu.entity.AccountEntity;

import java.util.Comparator;

import app.backup.AccountSorter;

/** Older account list: by account name, Chinese names by their pinyin. */
public class ByNameComparator implements Comparator<AccountEntity> {
    @Override
    public int compare(AccountEntity a, AccountEntity b) {
        return AccountSorter.toSortKey(a.getAccountName()).compareTo(AccountSorter.toSortKey(b.getAccountName()));
    }
}
