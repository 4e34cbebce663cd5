package com.cn.telbetec.denglu.ui.member;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 支付状态
 */
@Retention(RetentionPolicy.SOURCE)
@interface PayStatus {
    /**
     * 待付款
     */
    int WAITING = 0;
    /**
     * 付款失败
     */
    int FAILED = 1;
    /**
     * 付款成功
     */
    int SUCCEED = 2;
    /**
     * 交易已关闭
     */
    int CLOSED = 3;
}
