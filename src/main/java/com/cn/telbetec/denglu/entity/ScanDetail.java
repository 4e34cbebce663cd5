/*
 * Carries the details of a scanned or pushed request. Five @Expose fields are filled from JSON,
 * and four local fields such as scanType, token and matched are set through setters afterwards.
 * The object crosses Android components as a Parcelable, and writeToParcel and the Parcel
 * constructor use one fixed field order.
 */
package com.cn.telbetec.denglu.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class ScanDetail implements Parcelable {
    @Expose
    private String domain;
    @Expose
    private String url;
    @Expose
    private String title;
    @Expose
    private String keywords;
    @Expose
    private String openPublicKey;

    private String scanType;
    private String token;
    private boolean matched;
    private String operate;

    public ScanDetail() {
    }

    public String getDomain() {
        return domain;
    }

    public String getKeywords() {
        return keywords;
    }

    public String getOpenPublicKey() {
        return openPublicKey;
    }

    public String getOperate() {
        return operate;
    }

    public String getScanType() {
        return scanType;
    }

    public String getTitle() {
        return title;
    }

    public String getToken() {
        return token;
    }

    public String getUrl() {
        return url;
    }

    public boolean isMatched() {
        return matched;
    }

    public void setMatched(boolean matched) {
        this.matched = matched;
    }

    public void setOperate(String operate) {
        this.operate = operate;
    }

    public void setScanType(String scanType) {
        this.scanType = scanType;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.domain);
        dest.writeString(this.url);
        dest.writeString(this.title);
        dest.writeString(this.keywords);
        dest.writeString(this.openPublicKey);
        dest.writeString(this.scanType);
        dest.writeString(this.token);
        // Parcel gets no boolean write here, so matched goes out as byte 1 or 0 and is read back
        // as true for any nonzero byte.
        dest.writeByte(this.matched ? (byte) 1 : (byte) 0);
        dest.writeString(this.operate);
    }

    /**
     * Must read the nine values in exactly the order writeToParcel writes them; changing one side
     * alone shifts every later field.
     */
    protected ScanDetail(Parcel in) {
        this.domain = in.readString();
        this.url = in.readString();
        this.title = in.readString();
        this.keywords = in.readString();
        this.openPublicKey = in.readString();
        this.scanType = in.readString();
        this.token = in.readString();
        this.matched = in.readByte() != 0;
        this.operate = in.readString();
    }

    public static final Creator<ScanDetail> CREATOR = new Creator<ScanDetail>() {
        @Override
        public ScanDetail createFromParcel(Parcel source) {
            return new ScanDetail(source);
        }

        @Override
        public ScanDetail[] newArray(int size) {
            return new ScanDetail[size];
        }
    };
}
