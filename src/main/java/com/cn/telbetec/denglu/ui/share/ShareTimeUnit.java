/*
 * Source-retained int annotation for the share time units; each value is also a position in the
 * time suggestions array.
 */
package com.cn.telbetec.denglu.ui.share;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ShareTimeUnit {
    int MINUTES = 0;
    int HOURS = 1;
    int DAYS = 2;
    int PERMANENT = 3;
}
