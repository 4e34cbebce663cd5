/*
 * Default customer number, app name and a 17-digit millisecond timestamp shared by every request
 * and response.
 */
package com.cn.telbetec.denglu.entity.ctid;

import app.util.TextFormat;

public class ParamsBase {
    public String customerNumber = "ywzd110";
    public String appName = "Denglu1";
    /**
     * Stamped once per instance at construction, so an object reused later keeps its creation
     * time.
     */
    public String timeStamp = TextFormat.formatDate(System.currentTimeMillis(), "yyyyMMddHHmmssSSS");
}
