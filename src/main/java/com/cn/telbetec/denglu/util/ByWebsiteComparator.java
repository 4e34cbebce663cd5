/*
 * This works like the name order but on getWebSite: both sites become AccountSorter sort keys,
 * which are then compared as strings.
 */
package com.cn.telbetec.denglu.util;

import com.cn.telbetec.denglu.entity.AccountEntity;

import java.util.Comparator;

import app.backup.AccountSorter;

/** Older account list: by website. */
public class ByWebsiteComparator implements Comparator<AccountEntity> {
    @Override
    public int compare(AccountEntity a, AccountEntity b) {
        return AccountSorter.toSortKey(a.getWebSite()).compareTo(AccountSorter.toSortKey(b.getWebSite()));
    }
}
