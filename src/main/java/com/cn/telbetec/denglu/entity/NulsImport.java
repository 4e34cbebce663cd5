/*
 * Holds the fields of an imported account. Gson reads the private key from either priKey or
 * prikey.
 */
package com.cn.telbetec.denglu.entity;

import com.google.gson.annotations.SerializedName;

public class NulsImport {
    public String address;
    public String pubKey;
    public String alias;
    @SerializedName(value = "priKey", alternate = "prikey")
    public String priKey;
}
