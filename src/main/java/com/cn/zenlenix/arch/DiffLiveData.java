/*
 * Passes values to observers only when they differ, by equals, from the current value, so repeated
 * sets and posts of an equal value are dropped.
 */
package com.cn.zenlenix.arch;

import androidx.annotation.MainThread;
import androidx.lifecycle.MutableLiveData;

/**
 * 具有防抖动作用
 */
public class DiffLiveData<T> extends MutableLiveData<T> {
    /**
     * 对比这一次和上一次的是否一样，如果不一样则赋值
     */
    private boolean isChanged(T value) {
        // A null current value always counts as changed, so any value, including null again, is
        // accepted then.
        return getValue() == null ||
                !getValue().equals(value);
    }

    @Override
    public void postValue(T value) {
        if (isChanged(value)) {
            super.postValue(value);
        }
    }

    @MainThread
    @Override
    public void setValue(T value) {
        if (isChanged(value)) {
            super.setValue(value);
        }
    }
}
