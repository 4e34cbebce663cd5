/*
 * Plain holder for signed data paired with a public key.
 */
package com.cn.telbetec.denglu.entity;

public class NulsSignResult {
    public String signData;
    public String pubKey;
}
