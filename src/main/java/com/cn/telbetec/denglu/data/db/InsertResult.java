/*
 * Source-retained int annotation naming insert outcomes: 1 for success, -1 for failure, -2 for
 * duplicate.
 */
package com.cn.telbetec.denglu.data.db;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface InsertResult {
    int FAILED = -1;
    int SUCCESS = 1;
    int DUPLICATE = -2;
}
