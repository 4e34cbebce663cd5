/*
 * Holds a public and a private key string as a pair, both @Expose so Gson reads and writes them.
 */
package com.cn.telbetec.denglu.entity;

import com.google.gson.annotations.Expose;

/**
 * 用于密钥交换
 *
 */
public class ShareKeyPair {

    @Expose
    public String sharePubKey; //公钥
    @Expose
    public String sharePriKey; //私钥

    public ShareKeyPair(String sharePubKey, String sharePriKey) {
        this.sharePubKey = sharePubKey;
        this.sharePriKey = sharePriKey;
    }

    public ShareKeyPair() {
    }
}
