/*
 * Holds a push message with user, text, status and uuid fields and an embedded ScanDetail. It is
 * read from JSON through @Expose and passed between components as a Parcelable. getData turns the
 * embedded detail into a push-type scan whose token is a hash of this message's uuid.
 */
package com.cn.telbetec.denglu.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import app.backup.CryptoUtils;

public class UPushContent implements Parcelable {
    @Expose
    private String userId;
    @Expose
    private String title;
    @Expose
    private String content;
    @Expose
    private String msg;
    @Expose
    private String status;
    @Expose
    private String uuid;
    @Expose
    private ScanDetail data;

    public UPushContent() {
    }

    public String getContent() {
        return content;
    }

    public ScanDetail getData() {
        // Overwrites scanType and token on the stored ScanDetail itself each time it runs, so once
        // it has been called, later Parcel writes of this object carry the push values. When data
        // is null, nothing is set and null is returned.
        if (data != null) {
            data.setScanType(ScanResult.ScanType.PUSH);
            data.setToken(CryptoUtils.hash(getUuid()));
        }
        return data;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getUserId() {
        return userId;
    }

    public String getUuid() {
        return uuid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userId);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.msg);
        dest.writeString(this.status);
        dest.writeString(this.uuid);
        // The nested ScanDetail is written with its class name, and the constructor reads it with
        // ScanDetail's class loader so it can be rebuilt.
        dest.writeParcelable(this.data, flags);
    }

    protected UPushContent(Parcel in) {
        this.userId = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.msg = in.readString();
        this.status = in.readString();
        this.uuid = in.readString();
        this.data = in.readParcelable(ScanDetail.class.getClassLoader());
    }

    public static final Creator<UPushContent> CREATOR = new Creator<UPushContent>() {
        @Override
        public UPushContent createFromParcel(Parcel source) {
            return new UPushContent(source);
        }

        @Override
        public UPushContent[] newArray(int size) {
            return new UPushContent[size];
        }
    };

    /**
     * String values for the status field, kept as compile-time constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Status {
        String SIGN_OUT = "extension_logout";
        String PUSH_LOGIN = "push_login";
        String PUSH_CHANGE_PSW = "push_change_psw";
    }
}
