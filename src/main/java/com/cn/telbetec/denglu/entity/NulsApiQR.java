/*
 * Holds the values read from a QR code: a url plus send and get keys. Gson also accepts the
 * alternate JSON names signDataKey and txHexKey for the keys. hasData reports whether anything was
 * filled. The three fields travel by Parcel in url, send, get order.
 */
package com.cn.telbetec.denglu.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class NulsApiQR implements Parcelable, ParseValidator {
    public String url;
    @SerializedName(value = "send", alternate = "signDataKey")
    public String send;
    @SerializedName(value = "get", alternate = "txHexKey")
    public String get;

    public NulsApiQR() {
    }

    /**
     * True when at least one field is non-null. An empty string counts as data.
     */
    public boolean hasData() {
        return !(get == null && send == null && url == null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeString(this.send);
        dest.writeString(this.get);
    }

    protected NulsApiQR(Parcel in) {
        this.url = in.readString();
        this.send = in.readString();
        this.get = in.readString();
    }

    public static final Creator<NulsApiQR> CREATOR = new Creator<NulsApiQR>() {
        @Override
        public NulsApiQR createFromParcel(Parcel source) {
            return new NulsApiQR(source);
        }

        @Override
        public NulsApiQR[] newArray(int size) {
            return new NulsApiQR[size];
        }
    };
}
