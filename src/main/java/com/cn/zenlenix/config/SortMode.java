/*
 * Five source-only int sort-mode constants, 1 to 5; the PersonalKVs sort orders default to 3,
 * SORT_MODE_TIME.
 */
package com.cn.zenlenix.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SortMode {
    int SORT_MODE_NAME = 1;
    int SORT_MODE_LABEL = 2;
    int SORT_MODE_TIME = 3;
    int SORT_MODE_FREQ = 4;
    int SORT_MODE_MRU = 5;
}
