package com.pay.one.wechat;

/** Stand-in for the payment SDK's WeChat Pay order: the prepay fields the server made. */
public class WXPayEntity {
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
}
