/*
 * Groups the integer status code for a confirmed transaction record.
 */
package com.cn.telbetec.denglu.entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface NulsTxStatus {
    int CONFIRMED = 1;
}
