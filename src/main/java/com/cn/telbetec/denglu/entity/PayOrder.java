/*
 * Pairs an order id with order details of any type T.
 */
package com.cn.telbetec.denglu.entity;

/**
 * 支付订单
 *
 */

public class PayOrder<T> {
    public String orderId;
    public T orderInfo;
}
