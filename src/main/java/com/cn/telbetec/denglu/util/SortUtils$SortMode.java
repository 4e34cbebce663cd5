package com.cn.telbetec.denglu.util;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * SOURCE retention: these checks exist only for lint and the compiler, and are not present at
 * runtime.
 */
@IntDef(value = {
        SortUtils$SortMode.SORT_MODE_NAME,
        SortUtils$SortMode.SORT_MODE_LABEL,
        SortUtils$SortMode.SORT_MODE_TIME,
        SortUtils$SortMode.SORT_MODE_FREQ,
        SortUtils$SortMode.SORT_MODE_MRU})
@Retention(RetentionPolicy.SOURCE)
public @interface SortUtils$SortMode {
    // Values run from 1 to 5, so 0 is never a valid mode.
    int SORT_MODE_FREQ = 4;
    int SORT_MODE_LABEL = 2;
    int SORT_MODE_MRU = 5;
    int SORT_MODE_NAME = 1;
    int SORT_MODE_TIME = 3;
}
