/*
 * Holds one log record. rowId, chained, uid and userName are kept on the device. The @Expose
 * fields are the ones sent on upload, and operate holds one of the LogOperate codes.
 */
package com.cn.telbetec.denglu.entity;

import androidx.annotation.IntDef;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LogEntity {
    //本机信息
    public int rowId;
    public int chained;
    public String uid;
    public String userName;

    //上传用属性
    @Expose
    public String accountName;
    @Expose
    @SerializedName("accountIdentifier")
    public String accountUId;
    @Expose
    public String hash;
    @Expose
    public int operate;
    @Expose
    public String timestamp;


    /**
     * With SOURCE retention, this IntDef only lets lint check int values against these five codes,
     * and none of it exists at runtime.
     */
    @IntDef({LogOperate.LOGIN, LogOperate.REGISTER, LogOperate.CHANGE_PSW_LOCAL, LogOperate.CHANGE_PSW_ASSIST,
            LogOperate.INSERT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface LogOperate {
        int LOGIN = 1, REGISTER = 2, CHANGE_PSW_LOCAL = 3, CHANGE_PSW_ASSIST = 4, INSERT = 5;
    }
}
