/*
 * Source-only marker for int coupon states: 0 unused, 1 used, 2 expired.
 */
package com.cn.telbetec.denglu.ui.member;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface CouponType {
    int UNUSED = 0, USED = 1, EXPIRED = 2;
}
