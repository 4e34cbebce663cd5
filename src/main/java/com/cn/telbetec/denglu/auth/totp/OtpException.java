package com.cn.telbetec.denglu.auth.totp;

/**
 * Thrown when an otp cannot be computed.
 */
public class OtpException extends Exception {

    /**
     * Constructor.
     *
     * @param reason the reason
     * @param e the exception
     */
    public OtpException(String reason, Throwable e) {
        // Keeps the cause so the underlying security error stays in the trace.
        super(reason, e);
    }

}
