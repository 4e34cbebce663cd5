/*
 * A null time compares as empty text, which is smaller than any other string, and comparing y with
 * x reverses the order.
 */
package com.cn.telbetec.denglu.util;

import com.cn.telbetec.denglu.entity.AccountEntity;

import java.util.Comparator;

/** Older account list: the latest used first (the stored times sort as text); never used last. */
public class ByLastUsedComparator implements Comparator<AccountEntity> {
    @Override
    public int compare(AccountEntity a, AccountEntity b) {
        String x = a.getLastUseTime() == null ? "" : a.getLastUseTime();
        String y = b.getLastUseTime() == null ? "" : b.getLastUseTime();
        return y.compareTo(x);
    }
}
