/*
 * Source-only int constants telling time-based TOTP from counter-based HOTP codes.
 */
package com.cn.telbetec.denglu.data.db.auth;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface OtpType {
    int TOTP = 0, HOTP = 1;
}
