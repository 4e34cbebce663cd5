/*
 * Plain holder for a transfer's fee, amount, remark and destination address.
 */
package com.cn.telbetec.denglu.entity;

public class NulsSignInfo {
    public String fee;
    public String amount;
    public String remark;
    public String toAddress;
}
