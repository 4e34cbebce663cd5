/*
 * Holds an address together with its private key string.
 */
package com.cn.telbetec.denglu.entity;

public class DynImport {
    public String address;
    public String privateKey;
}
