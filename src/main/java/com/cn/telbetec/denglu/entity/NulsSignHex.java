/*
 * Carries an address, hash and hex string across Android Parcel. writeToParcel and the Parcel
 * constructor must keep the same address, hash, txHex order, or the fields will swap values.
 */
package com.cn.telbetec.denglu.entity;

import android.os.Parcel;
import android.os.Parcelable;

/* 交易签名后二进制参数 */
public class NulsSignHex implements Parcelable {
    public String address;
    public String hash;
    public String txHex;

    public NulsSignHex() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.address);
        dest.writeString(this.hash);
        dest.writeString(this.txHex);
    }

    protected NulsSignHex(Parcel in) {
        this.address = in.readString();
        this.hash = in.readString();
        this.txHex = in.readString();
    }

    /**
     * The platform uses CREATOR to rebuild NulsSignHex objects from a Parcel.
     */
    public static final Parcelable.Creator<NulsSignHex> CREATOR = new Parcelable.Creator<NulsSignHex>() {
        @Override
        public NulsSignHex createFromParcel(Parcel source) {
            return new NulsSignHex(source);
        }

        @Override
        public NulsSignHex[] newArray(int size) {
            return new NulsSignHex[size];
        }
    };
}
