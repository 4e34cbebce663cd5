/*
 * Holds one transaction record with a raw amount, a fee and status codes, and turns the raw amount
 * into display text. getDisplayValue scales values by UNIT_NA and transferType before formatting.
 * equals and hashCode compare the same set of fields, including the contents of the nested Fee.
 */
package com.cn.telbetec.denglu.entity;

import app.util.TextFormat;

public class NulsTxRecord {
    /**
     * Raw amounts in values are divided by this to get whole units.
     */
    private static final int UNIT_NA = 100000000;

    public int type;
    public String txHash;
    public String address;
    public long createTime;
    public int height;
    public String symbol;
    public double values;
    /**
     * Multiplies the scaled amount in getDisplayValue, so its sign carries into the shown value.
     */
    public int transferType;

    public int status;
    public Fee fee;

    public String getDisplayValue(){
        // For example, values 250000000 with transferType -1 gives 2.5 times -1, that is -2.5.
        // That number is formatted and followed by a space and the symbol.
        return TextFormat.formatNumber((double) values / (double) UNIT_NA * transferType).concat(" ").concat(symbol);
    }

    public static class Fee{
        public double value;
        public String symbol;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NulsTxRecord record = (NulsTxRecord) o;
        if (type != record.type) return false;
        if (createTime != record.createTime) return false;
        if (height != record.height) return false;
        // Double.compare is used instead of == so NaN equals NaN and 0.0 differs from -0.0, which
        // matches the doubleToLongBits hashing.
        if (Double.compare(record.values, values) != 0) return false;
        if (transferType != record.transferType) return false;
        if (status != record.status) return false;
        if (!txHash.equals(record.txHash)) return false;
        if (!address.equals(record.address)) return false;
        if (!symbol.equals(record.symbol)) return false;
        // Fee does not override equals, so its contents are compared here.
        if (Double.compare(fee.value, record.fee.value) != 0) return false;
        return fee.symbol == null ? record.fee.symbol == null : fee.symbol.equals(record.fee.symbol);
    }

    /**
     * Uses the same fields as equals, so equal records give equal hashes. Fee adds the hash of
     * its contents.
     */
    @Override
    public int hashCode() {
        int result;
        long temp;
        result = txHash.hashCode();
        result = 31 * result + address.hashCode();
        result = 31 * result + type;
        result = 31 * result + (int) (createTime ^ (createTime >>> 32));
        result = 31 * result + height;
        result = 31 * result + symbol.hashCode();
        temp = Double.doubleToLongBits(values);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + transferType;
        result = 31 * result + status;
        temp = Double.doubleToLongBits(fee.value);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (fee.symbol == null ? 0 : fee.symbol.hashCode());
        return result;
    }
}
