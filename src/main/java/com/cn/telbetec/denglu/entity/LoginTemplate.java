/*
 * Describes a login template: a label index, a names string, an account name, a website, a package
 * name and a sort key. Gson maps the four @Expose fields to the short JSON keys a to d.
 * accountName and firstLatin carry no @Expose. As an AccountSorter.Sortable it provides firstLatin
 * as its key. equals and hashCode use all six fields, and the Parcel write and read share one
 * order.
 */
package com.cn.telbetec.denglu.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import app.backup.AccountSorter;

public class LoginTemplate implements Parcelable, AccountSorter.Sortable {
    @Expose
    @SerializedName("a")
    public int labelIndex;
    @Expose
    @SerializedName("b")
    public String allNames;
    public String accountName;
    @Expose
    @SerializedName("c")
    public String website;
    @Expose
    @SerializedName("d")
    public String packageName;
    public String firstLatin;

    public LoginTemplate() {
    }

    /**
     * Returns the stored value as is; nothing in this class derives it from the names.
     */
    @Override
    public String getFirstLatin() {
        return firstLatin;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * allNames and accountName are compared with plain equals. website, packageName and firstLatin
     * use Objects.equals, which treats two nulls as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LoginTemplate that = (LoginTemplate) o;
        if (labelIndex != that.labelIndex) return false;
        if (!allNames.equals(that.allNames)) return false;
        if (!accountName.equals(that.accountName)) return false;
        if (!Objects.equals(website, that.website)) return false;
        if (!Objects.equals(packageName, that.packageName))
            return false;
        return Objects.equals(firstLatin, that.firstLatin);
    }

    /**
     * Mirrors equals field by field, so equal templates get equal hashes. A null optional field
     * contributes 0.
     */
    @Override
    public int hashCode() {
        int result = labelIndex;
        result = 31 * result + allNames.hashCode();
        result = 31 * result + accountName.hashCode();
        result = 31 * result + (website != null ? website.hashCode() : 0);
        result = 31 * result + (packageName != null ? packageName.hashCode() : 0);
        result = 31 * result + (firstLatin != null ? firstLatin.hashCode() : 0);
        return result;
    }

    /**
     * Order must match the Parcel constructor: labelIndex, allNames, accountName, website,
     * packageName, firstLatin.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.labelIndex);
        dest.writeString(this.allNames);
        dest.writeString(this.accountName);
        dest.writeString(this.website);
        dest.writeString(this.packageName);
        dest.writeString(this.firstLatin);
    }

    protected LoginTemplate(Parcel in) {
        this.labelIndex = in.readInt();
        this.allNames = in.readString();
        this.accountName = in.readString();
        this.website = in.readString();
        this.packageName = in.readString();
        this.firstLatin = in.readString();
    }

    public static final Parcelable.Creator<LoginTemplate> CREATOR = new Parcelable.Creator<LoginTemplate>() {
        @Override
        public LoginTemplate createFromParcel(Parcel source) {
            return new LoginTemplate(source);
        }

        @Override
        public LoginTemplate[] newArray(int size) {
            return new LoginTemplate[size];
        }
    };
}
