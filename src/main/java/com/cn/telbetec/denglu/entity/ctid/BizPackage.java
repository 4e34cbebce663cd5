/*
 * Pairs a protocol payload with its signature string for one message.
 */
package com.cn.telbetec.denglu.entity.ctid;

public class BizPackage <T extends ProtocolData> {
    public T bizPackage;
    public String sign;
}
