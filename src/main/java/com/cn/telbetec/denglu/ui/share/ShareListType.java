/*
 * Source-retained int annotation for the two share list kinds that ShareListFragment receives as
 * its argument.
 */
package com.cn.telbetec.denglu.ui.share;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ShareListType {
    int ME_OTHER = 0;
    int OTHER_ME = 1;
}
