/*
 * Describes a transfer request: destination address, payer, contract address, chain id, asset id
 * and amount. isComplete checks the required fields. isAddressPrefixMatched compares the first
 * character of the destination and payer addresses. Parcel write and read share one field order.
 */
package com.cn.telbetec.denglu.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.util.TextFormat;

public class NulsTransfer implements Parcelable, ParseValidator {
    public String contractAddress;
    public int chainId;
    public int assetId;
    public String amount;
    public String address;
    //付款地址
    public String payer;

    public NulsTransfer() {
    }

    /**
     * Returns false when either address is empty, and true when TextFormat.isNulsAddress rejects
     * the destination. Otherwise it returns true only if both addresses start with the same
     * character. Example: "Nabc" and "Nxyz" match, while "Nabc" and "tabc" do not.
     */
    public boolean isAddressPrefixMatched() {
        if (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(payer)) {
            if (TextFormat.isNulsAddress(address)) {
                return address.substring(0, 1).equals(payer.substring(0, 1));
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * A chainId or assetId of zero counts as missing, as does a null amount or address. payer and
     * contractAddress are not checked, and an empty amount string passes.
     */
    public boolean isComplete() {
        return !(amount == null || assetId == 0 || chainId == 0 || address == null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.address);
        dest.writeString(this.payer);
        dest.writeString(this.contractAddress);
        dest.writeInt(this.chainId);
        dest.writeInt(this.assetId);
        dest.writeString(this.amount);
    }

    protected NulsTransfer(Parcel in) {
        this.address = in.readString();
        this.payer = in.readString();
        this.contractAddress = in.readString();
        this.chainId = in.readInt();
        this.assetId = in.readInt();
        this.amount = in.readString();
    }

    public static final Creator<NulsTransfer> CREATOR = new Creator<NulsTransfer>() {
        @Override
        public NulsTransfer createFromParcel(Parcel source) {
            return new NulsTransfer(source);
        }

        @Override
        public NulsTransfer[] newArray(int size) {
            return new NulsTransfer[size];
        }
    };
}
