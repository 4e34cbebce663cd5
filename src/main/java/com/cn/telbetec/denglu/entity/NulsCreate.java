/*
 * Holds an address with its key pair; Gson also maps a lowercase "prikey" field.
 */
package com.cn.telbetec.denglu.entity;

import com.google.gson.annotations.SerializedName;

public class NulsCreate {
    public String address;
    @SerializedName(value = "priKey", alternate = {"prikey"})
    public String priKey;
    public String pubKey;
}
