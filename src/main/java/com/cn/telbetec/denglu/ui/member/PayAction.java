/*
 * Source-retained annotation holding int constants; MEMBER is 0.
 */
package com.cn.telbetec.denglu.ui.member;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PayAction {
    int MEMBER = 0;
}
