/*
 * The arguments are swapped in Integer.compare: frequencies 7 and 3 compare as 3 against 7, which
 * is negative, so the account with 7 sorts first.
 */
package com.cn.telbetec.denglu.util;

import com.cn.telbetec.denglu.entity.AccountEntity;

import java.util.Comparator;

/** Older account list: the most used accounts first. */
public class ByFrequencyComparator implements Comparator<AccountEntity> {
    @Override
    public int compare(AccountEntity a, AccountEntity b) {
        return Integer.compare(b.getFrequency(), a.getFrequency());
    }
}
