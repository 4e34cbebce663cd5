/*
 * Parcelable holder that pairs an account name and website with a label name, a label index and a
 * firstLatin string. It has plain setters for building it and a fixed parcel layout for passing it
 * between Android components. Unlike AccountEntity, it carries no Gson annotations.
 */
package com.cn.telbetec.denglu.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 账户模板
 */
@SuppressWarnings("unused")
public class AccountTemplate implements Parcelable {
    /**
     * Android rebuilds instances through this: createFromParcel delegates to the protected
     * constructor, and newArray returns an array of nulls.
     */
    public static final Parcelable.Creator<AccountTemplate> CREATOR = new Parcelable.Creator<AccountTemplate>() {
        @Override
        public AccountTemplate createFromParcel(Parcel source) {
            return new AccountTemplate(source);
        }

        @Override
        public AccountTemplate[] newArray(int size) {
            return new AccountTemplate[size];
        }
    };

    private String labelName;
    private int labelIndex;
    private String accountName;
    private String webSite;
    private String firstLatin;

    /**
     * Leaves all strings null and labelIndex 0 until the setters run.
     */
    public AccountTemplate() {
    }

    public String getAccountName() {
        return accountName;
    }

    public String getFirstLatin() {
        return firstLatin;
    }

    public int getLabelIndex() {
        return labelIndex;
    }

    public String getLabelName() {
        return labelName;
    }

    public String getWebSite() {
        return webSite;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setFirstLatin(String firstLatin) {
        this.firstLatin = firstLatin;
    }

    public void setLabelIndex(int labelIndex) {
        this.labelIndex = labelIndex;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public void setWebSite(String webSite) {
        this.webSite = webSite;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel layout is labelName, labelIndex, accountName, webSite, firstLatin. The
        // protected constructor must read in this same order, or the int is read from a string's
        // slot and every later value shifts.
        dest.writeString(this.labelName);
        dest.writeInt(this.labelIndex);
        dest.writeString(this.accountName);
        dest.writeString(this.webSite);
        dest.writeString(this.firstLatin);
    }

    /**
     * Mirrors writeToParcel field by field, and a null string written there reads back as null.
     */
    protected AccountTemplate(Parcel in) {
        this.labelName = in.readString();
        this.labelIndex = in.readInt();
        this.accountName = in.readString();
        this.webSite = in.readString();
        this.firstLatin = in.readString();
    }
}
