/*
 * Groups the integer codes for transaction record types, transfer and alias setting.
 */
package com.cn.telbetec.denglu.entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface NulsTxType {
    int TRANSFER = 2;//普通的转账
    int SET_ALIAS = 3;//设置别名
}
