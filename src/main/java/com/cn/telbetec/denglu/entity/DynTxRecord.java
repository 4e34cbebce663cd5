/*
 * Transfer record with id, transaction id, payer and payee addresses, amount and time; equals and
 * hashCode cover all six fields.
 */
package com.cn.telbetec.denglu.entity;

public class DynTxRecord {
    public int id;
    public String txId;
    public String payerAddress;
    public double amount;
    public String payeeAddress;
    public long transferTime;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DynTxRecord that = (DynTxRecord) o;
        // Double.compare makes NaN equal NaN and 0.0 differ from -0.0, matching doubleToLongBits
        // in hashCode. The three strings are dereferenced, so they must be non-null.
        return id == that.id &&
                Double.compare(that.amount, amount) == 0 &&
                transferTime == that.transferTime &&
                txId.equals(that.txId) &&
                payerAddress.equals(that.payerAddress) &&
                payeeAddress.equals(that.payeeAddress);
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = id;
        result = 31 * result + txId.hashCode();
        result = 31 * result + payerAddress.hashCode();
        result = 31 * result + payeeAddress.hashCode();
        temp = Double.doubleToLongBits(amount);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        // Folds the 64-bit time into 32 bits by XOR-ing its halves; e.g. transferTime 4294967301
        // (2^32 + 5) gives 1 ^ 5 = 4.
        result = 31 * result + (int) (transferTime ^ (transferTime >>> 32));
        return result;
    }
}
