/*
 * Second-step request returning the serial number with auth code, identity-card data and photo
 * data.
 */
package com.cn.telbetec.denglu.entity.ctid;

class RequestAuth extends ParamsBase implements ProtocolData {
    public String businessSerialNumber;
    public String authMode;
    public String authCode;
    public String authApplyRetainData;
    public String idcardAuthData;
    public String photoData;
}
