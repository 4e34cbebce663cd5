/*
 * Integer outcomes of inserting an account: FAILED and DUPLICATE are negative, SUCCESS is
 * positive, and IntDef lets lint restrict callers to these.
 */
package com.cn.telbetec.denglu.data.db;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({AccountInsertResult.FAILED,
        AccountInsertResult.DUPLICATE,
        AccountInsertResult.SUCCESS})
@Retention(RetentionPolicy.SOURCE)
public @interface AccountInsertResult {
    int FAILED = -1;
    int DUPLICATE = -2;
    int SUCCESS = 1;
}
