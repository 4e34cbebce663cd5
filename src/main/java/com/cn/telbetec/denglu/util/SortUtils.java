/*
 * Holds the integer sort-mode constants, checked at compile time through an IntDef annotation, and
 * an app comparator whose ordering comes entirely from AccountSorter.Comparator.
 */
package com.cn.telbetec.denglu.util;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import app.backup.AccountSorter;

/** Sort orders of the older account lists, and the order of installed apps in the link-app list. */
public final class SortUtils {

    /**
     * Only static members and nested types are used, so no instances are made.
     */
    private SortUtils() {
    }

    /**
     * SOURCE retention: these checks exist only for lint and the compiler, and are not present at
     * runtime.
     */
    @IntDef(value = {
            SortMode.SORT_MODE_NAME,
            SortMode.SORT_MODE_LABEL,
            SortMode.SORT_MODE_TIME,
            SortMode.SORT_MODE_FREQ,
            SortMode.SORT_MODE_MRU})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SortMode {
        // Values run from 1 to 5, so 0 is never a valid mode.
        int SORT_MODE_FREQ = 4;
        int SORT_MODE_LABEL = 2;
        int SORT_MODE_MRU = 5;
        int SORT_MODE_NAME = 1;
        int SORT_MODE_TIME = 3;
    }

    /** Installed apps by their name's sort key (pinyin initials for Chinese names). */
    public static class AppComparator extends AccountSorter.Comparator {
    }
}
