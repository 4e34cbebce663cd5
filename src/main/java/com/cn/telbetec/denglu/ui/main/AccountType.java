/*
 * Source-only int annotation for account kinds; LOGIN is zero.
 */
package com.cn.telbetec.denglu.ui.main;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface AccountType {
    int AUTH = -1;
    int LOGIN = 0;
    int CUSTOM = 1;
    int WALLET = 2;
    int DAV = -2;
}
