/*
 * Checked exception that wraps whatever failure occurred during code generation.
 */
package com.cn.telbetec.denglu.function.otpauth;

public class OtpException extends Exception {
    public OtpException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
