/*
 * Source-only int constants naming autofill save outcomes; all four values are negative.
 */
package com.cn.telbetec.denglu.data.db;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface AutofillSaveResult {
    // 插入失败（重复插入）
    int DUPLICATE = -2;
    int FAILED = -1;
    int UPDATE = -3;
    int INSERT = -4;
}
