/*
 * A source-only annotation carrying two integer constants that tag the destroy and save-state
 * lifecycle events.
 */
package com.cn.telbetec.denglu.app;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface AppLifecycleTag {
    int ON_DESTROY = 1;
    int ON_SAVE_STATE = 2;
}
