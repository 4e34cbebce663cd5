/*
 * Holds transfer fields filled by Gson and passed between components as a Parcelable. As a
 * GsonParseValidator, its parsed values must be checked by hand before use.
 */
package com.cn.telbetec.denglu.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class NulsTransferQR implements Parcelable, GsonParseValidator {
    public String address;
    public String payer;
    public String contractAddress;
    public int chainId;
    public String amount;
    public int assetId;

    public NulsTransferQR() {
    }

    /**
     * Returns false only when amount, address, chainId and assetId are all unset; payer and
     * contractAddress are not checked.
     */
    public boolean hasContent() {
        return !(amount == null && assetId == 0 && chainId == 0 && address == null);
    }

    public static final Creator<NulsTransferQR> CREATOR = new Creator<NulsTransferQR>() {
        @Override
        public NulsTransferQR createFromParcel(Parcel in) {
            return new NulsTransferQR(in);
        }

        @Override
        public NulsTransferQR[] newArray(int size) {
            return new NulsTransferQR[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads fields in exactly this order (address, payer,
        // contractAddress, chainId, assetId, amount); changing one side alone shifts values into
        // the wrong fields.
        dest.writeString(address);
        dest.writeString(payer);
        dest.writeString(contractAddress);
        dest.writeInt(chainId);
        dest.writeInt(assetId);
        dest.writeString(amount);
    }

    protected NulsTransferQR(Parcel in) {
        address = in.readString();
        payer = in.readString();
        contractAddress = in.readString();
        chainId = in.readInt();
        assetId = in.readInt();
        amount = in.readString();
    }
}
