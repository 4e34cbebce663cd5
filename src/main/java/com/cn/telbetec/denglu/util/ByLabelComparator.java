/*
 * A lower label index sorts first, and equal indexes compare as equal, so a stable sort keeps
 * their earlier order. Integer.compare avoids the overflow that subtraction could cause.
 */
package com.cn.telbetec.denglu.util;

import com.cn.telbetec.denglu.entity.AccountEntity;

import java.util.Comparator;

/** Older account list: by label, in the order of the labels array. */
public class ByLabelComparator implements Comparator<AccountEntity> {
    @Override
    public int compare(AccountEntity a, AccountEntity b) {
        return Integer.compare(a.getLabelIndex(), b.getLabelIndex());
    }
}
