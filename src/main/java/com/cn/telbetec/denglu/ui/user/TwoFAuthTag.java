/*
 * Source-only int constants for two-factor modes; PHONE and EMAIL are separate bits, so ALL = 1 |
 * 2 = 3.
 */
package com.cn.telbetec.denglu.ui.user;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface TwoFAuthTag {
    int NO_AUTH = 0;
    int PHONE = 1;
    int EMAIL = 2;
    int ALL = PHONE | EMAIL;
}
