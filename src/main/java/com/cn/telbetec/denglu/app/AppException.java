/*
 * Unchecked exception carrying an optional integer code and an optional string resource id; both
 * stay 0 unless a constructor, subclass or setMessageRes sets them.
 */
package com.cn.telbetec.denglu.app;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

public class AppException extends RuntimeException {
    protected int code;
    private int messageRes;

    public AppException(@Nullable final String message) {
        super(message);
    }

    void setMessageRes(@StringRes final int res) {
        this.messageRes = res;
    }

    @StringRes
    public int getMessageRes() {
        return messageRes;
    }

    /**
     * Leaves the message null; only the code is set.
     */
    public AppException(final int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
