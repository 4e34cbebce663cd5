/*
 * Plain holder that links an app package name to an account uid, with a row id and a version.
 */
package com.cn.telbetec.denglu.entity;

public class LoginLinkInfo {
    public String appPackageName;
    public String accountUId;
    public long rowId;
    public int version;
}
