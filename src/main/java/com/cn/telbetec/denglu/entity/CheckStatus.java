/*
 * Two Gson-exposed server flags: online password change and safety detection.
 */
package com.cn.telbetec.denglu.entity;

import com.google.gson.annotations.Expose;

public class CheckStatus {
    /**
     * 是否允许在线修改密码
     */
    @Expose
    public boolean canModifyPwd;
    /**
     * 是否开启安全检测
     */
    @Expose
    public boolean safetyDetect;
}
