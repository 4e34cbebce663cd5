/*
 * Source-only int constants for the two tabs, matching the pagePosition values 0 and 1 used by
 * HistoryMarkViewModel.
 */
package com.cn.gardelin.ui.historymark;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Description : History or Bookmark
 *
 */
@Retention(RetentionPolicy.SOURCE)
@interface HistoryMark {
    int HISTORY = 0;
    int BOOKMARK = 1;
}
