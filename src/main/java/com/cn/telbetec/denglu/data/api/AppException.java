/*
 * An unchecked exception carrying a numeric code and a string resource ID for the message shown to
 * users. Only classes in this package can set the resource, since the setter is package-private.
 */
package com.cn.telbetec.denglu.data.api;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

public class AppException extends RuntimeException {

    protected int code;
    /**
     * 0 until a setter call assigns a resource; 0 means no resource was chosen.
     */
    private int messageRes;

    public AppException(@Nullable String message) {
        super(message);
    }

    public int getCode() {
        return code;
    }

    @StringRes
    public int getMessageRes() {
        return messageRes;
    }

    void setMessageRes(@StringRes int messageRes) {
        this.messageRes = messageRes;
    }

    /**
     * This constructor sets only the code, so getMessage() returns null.
     */
    public AppException(int code) {
        this.code = code;
    }

}
