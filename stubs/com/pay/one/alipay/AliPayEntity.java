package com.pay.one.alipay;

/** Stand-in for the payment SDK's Alipay order: the signed order string the server made. */
public class AliPayEntity {
    public String orderInfo;
}
