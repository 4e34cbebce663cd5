/*
 * Generic response wrapper that Gson fills from JSON, with each field accepting either of two key
 * names. isSuccess treats only a code of 1 as success.
 */
package com.cn.zenlenix.entity;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResponseEntity<T> {
    /**
     * Gson reads "code" or, if absent, "retCode"; likewise "data"/"oRet" and "msg"/"retMsg".
     */
    @SerializedName(value = "code", alternate = "retCode")
    @Expose
    private int code;
    @SerializedName(value = "data", alternate = "oRet")
    @Expose
    private T data;
    @SerializedName(value = "msg", alternate = "retMsg")
    @Expose
    private String msg;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Any other value, including the default 0 when the key is missing, counts as failure.
     */
    public boolean isSuccess() {
        return code == 1;
    }

    @NonNull
    @Override
    public String toString() {
        return "ResultBean{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }
}
