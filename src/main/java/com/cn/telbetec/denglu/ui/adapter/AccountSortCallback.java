/*
 * Tells a SortedList how to order accounts, when two entries are the same account, and when an
 * entry's shown content changed. Identity is decided by the identifier alone. Content equality
 * compares every listed field, using equals on the object fields, so none of those may be null.
 * Ordering uses the comparator when one is set and otherwise treats all accounts as equal.
 */
package com.cn.telbetec.denglu.ui.adapter;

import androidx.recyclerview.widget.SortedListAdapterCallback;

import com.cn.telbetec.denglu.entity.AccountEntity;

import java.util.Comparator;

public class AccountSortCallback extends SortedListAdapterCallback<AccountEntity> {
    private Comparator<AccountEntity> comparator;


    @Override
    public boolean areContentsTheSame(AccountEntity oldItem, AccountEntity newItem) {
        return oldItem.getUpdateTime().equals(newItem.getUpdateTime())
                && oldItem.getAccountName().equals(newItem.getAccountName())
                && oldItem.getWebSite().equals(newItem.getWebSite())
                && oldItem.getPassword().equals(newItem.getPassword())
                && oldItem.getRemark().equals(newItem.getRemark())
                && oldItem.getUserName().equals(newItem.getUserName())
                && oldItem.getFrequency() == newItem.getFrequency()
                && oldItem.getInsertTime().equals(newItem.getInsertTime())
                && oldItem.getLabelIndex() == newItem.getLabelIndex()
                && oldItem.getLastUseTime().equals(newItem.getLastUseTime());
    }

    @Override
    public boolean areItemsTheSame(AccountEntity oldItem, AccountEntity newItem) {
        return oldItem.getIdentifier().equals(newItem.getIdentifier());
    }

    @Override
    public int compare(AccountEntity o1, AccountEntity o2) {
        if (comparator != null) {
            return comparator.compare(o1, o2);
        }
        return 0;
    }

    /**
     * Protected, so instances come only from subclasses or from classes in this package.
     */
    protected AccountSortCallback() {
        super(null);
    }
}
