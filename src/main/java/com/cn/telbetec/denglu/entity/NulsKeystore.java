/*
 * Plain holder for keystore fields: encrypted and plain private key, public key and address.
 */
package com.cn.telbetec.denglu.entity;

public class NulsKeystore {
    public String encryptedPrivateKey;
    public String pubKey;
    public String address;
    public String priKey;
}
