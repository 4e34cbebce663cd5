/*
 * Describes a one-time-password entry with its counter, issuer and secret, and an OTP kind whose
 * enum constants carry the codes 0 and 1.
 */
package com.cn.telbetec.denglu.entity;

public class OtpOffline {
    private String name;
    public Integer counter;

    public String issuer;

    private String secret;
    private OtpType otpType;

    public enum OtpType {
        TOTP(0),                      /* Time-based OTP */
        HOTP(1);                      /* HMAC-based OTP */

        public final Integer value;

        OtpType(Integer value) {
            this.value = value;
        }
    }
}
