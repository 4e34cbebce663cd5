/*
 * Checked exception that wraps an underlying cause with a message.
 */
package com.cn.telbetec.denglu.auth;

public class OtpException extends Exception {

    public OtpException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }
}
