/*
 * Int constants naming each file format a login import can come from, numbered 0 to 7.
 */
package com.cn.telbetec.denglu.function.dataimport;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Source retention only, so the IntDef lets lint flag plain ints passed where one of these values
 * is expected.
 */
@Retention(RetentionPolicy.SOURCE)
@IntDef({LoginImportSource.CHROME, LoginImportSource.SECRET_INPUT, LoginImportSource.ACCOUNT_BOOK,
        LoginImportSource.XY_KEY, LoginImportSource.LAST_PASS, LoginImportSource.ONE_PASSWORD4, LoginImportSource.ONE_PASSWORD7, LoginImportSource.SAFE_IN_CLOUD})
public @interface LoginImportSource {
    int CHROME = 0;
    int SECRET_INPUT = 1;
    int ACCOUNT_BOOK = 2;
    int XY_KEY = 3;
    int LAST_PASS = 4;
    int ONE_PASSWORD4 = 5;
    int ONE_PASSWORD7 = 6;
    int SAFE_IN_CLOUD = 7;
}
