/*
 * Five source-only int constants for load states, from INIT as 0 to FINISH as 4.
 */
package com.cn.zenlenix.arch;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface UIState {
    int INIT = 0;
    int LOADING = 1;
    int LOAD_SUCCESS = 2;
    int LOAD_FAILED = 3;
    int FINISH = 4;
}
