/*
 * Source-only int constants for commit outcomes: failure -1, duplicate -2, success 1.
 */
package com.cn.telbetec.denglu.data.db;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface CommitResult {
    int FAILED = -1;
    int DUPLICATE = -2;
    int SUCCESS = 1;
}
