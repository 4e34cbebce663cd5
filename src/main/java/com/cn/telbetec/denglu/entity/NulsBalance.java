/*
 * Plain holder for an account balance. Amounts are kept as strings, alongside a nonce and a nonce
 * type.
 */
package com.cn.telbetec.denglu.entity;

public class NulsBalance {
    public String consensusLock;
    public String total;
    public String timeLock;
    public String freeze;
    public String nonce;
    public String available;
    public int nonceType;
}
