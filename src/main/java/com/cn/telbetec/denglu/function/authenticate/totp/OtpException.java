/*
 * Checked exception that generateOtp throws, carrying the underlying crypto failure as its cause.
 */
package com.cn.telbetec.denglu.function.authenticate.totp;

public class OtpException extends Exception {
    public OtpException(String message, Throwable cause) {
        super(message, cause);
    }
}
