/*
 * Opening request of a two-step authentication exchange, carrying the chosen mode and component
 * versions.
 */
package com.cn.telbetec.denglu.entity.ctid;

public class RequestAsk extends ParamsBase implements ProtocolData {
    public String authMode;
    public String authCodeControlVersion;
    public String cardReaderVersion;
    public String liveDetectionControlVersion;
}
