/*
 * Int constants, kept at source level only, naming two one-time-password kinds: TOTP as 0 and HOTP
 * as 1.
 */
package com.cn.telbetec.denglu.data.db;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface OtpType {
    int TOTP = 0;
    int HOTP = 1;
}
