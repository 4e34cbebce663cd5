package com.cn.telbetec.denglu.entity;

/* 轻量级二维码扫描账号 */
public class LoginAccountQR {
    // Short field names form the compact QR payload keys
    public String a;
    /**
     * Single-letter keys keep the JSON small so it fits in a QR code. Each key maps to a getter by
     * name, for example v to getWebsite.
     */
    public String l;
    public String p;
    public String u;
    public String v;
    /** The version of the extension that made the QR code. */
    public String version;

    public String getAccountName() {
        return a;
    }

    public String getPassword() {
        return p;
    }

    public String getLabel() {
        return l;
    }

    public String getUserName() {
        return u;
    }

    public String getWebsite() {
        return v;
    }

    @Override
    public String toString() {
        return "LoginAccountLite{" +
                "a='" + a + '\'' +
                ", l='" + l + '\'' +
                ", p='" + p + '\'' +
                ", u='" + u + '\'' +
                ", v='" + v + '\'' +
                '}';
    }
}
