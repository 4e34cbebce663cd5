/*
 * Final reply with the success flag, authentication result and retained data, matched by business
 * serial number.
 */
package com.cn.telbetec.denglu.entity.ctid;

public class ResponseAuth extends ParamsBase implements ProtocolData {
    public String success;
    public String businessSerialNumber;
    public String authResult;
    public String authResultRetainData;
    public String errorDesc;
}
