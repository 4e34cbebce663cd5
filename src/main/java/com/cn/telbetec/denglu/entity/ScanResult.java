/*
 * Parses a colon-separated scan text into token, operate, type and version strings and carries
 * them between Android components as a Parcelable. Nested annotation interfaces group the string
 * constants for the operate and scan type values.
 */
package com.cn.telbetec.denglu.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ScanResult implements Parcelable {
    private String version;
    private String type;
    private String token;
    private String operate;

    public ScanResult() {
    }

    /**
     * Expects at least four colon-separated parts in the order token, operate, type, version. For
     * example, "abc:login:push:1" gives token abc, operate login, type push and version 1, and any
     * extra parts are ignored. String.split drops trailing empty parts, so text such as
     * "abc:login::" yields two parts and ss[2] throws ArrayIndexOutOfBoundsException.
     */
    public static ScanResult parse(String text) {
        String[] ss = text.split(":");
        ScanResult result = new ScanResult();
        result.setToken(ss[0]);
        result.setOperate(ss[1]);
        result.setType(ss[2]);
        result.setVersion(ss[3]);
        return result;
    }

    public String getOperate() {
        return operate;
    }

    public String getToken() {
        return token;
    }

    public String getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }

    public void setOperate(String operate) {
        this.operate = operate;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes version first, not token; the Parcel constructor reads in this same order, so the
        // two must change together.
        dest.writeString(this.version);
        dest.writeString(this.type);
        dest.writeString(this.token);
        dest.writeString(this.operate);
    }

    protected ScanResult(Parcel in) {
        this.version = in.readString();
        this.type = in.readString();
        this.token = in.readString();
        this.operate = in.readString();
    }

    public static final Creator<ScanResult> CREATOR = new Creator<ScanResult>() {
        @Override
        public ScanResult createFromParcel(Parcel source) {
            return new ScanResult(source);
        }

        @Override
        public ScanResult[] newArray(int size) {
            return new ScanResult[size];
        }
    };

    /**
     * Source-only retention means the annotation is gone after compiling, but its String constants
     * stay usable as plain values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Operate {
        String LOGIN = "login";
        String REGISTER = "register";
        String CHANGE_PSW = "change_psw";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ScanType {
        String EXTENSION = "extension";
        String JS = "js";
        String PUSH = "push";
        String OPEN = "open";
        String PLUGIN = "plugin";
    }
}
