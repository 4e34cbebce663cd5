/*
 * First-step reply giving a success flag, a business serial number, a random number and an error
 * description.
 */
package com.cn.telbetec.denglu.entity.ctid;

public class ResponseAsk extends ParamsBase implements ProtocolData {
    public String success;
    public String businessSerialNumber;
    public String randomNumber;
    public String errorDesc;
}
