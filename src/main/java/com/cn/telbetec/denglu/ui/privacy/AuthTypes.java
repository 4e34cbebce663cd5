/*
 * Declares a source-retained annotation holding two int constants, 0 and 1.
 */
package com.cn.telbetec.denglu.ui.privacy;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface AuthTypes {
    int STUDENT = 0;
    int CTID = 1;
}
