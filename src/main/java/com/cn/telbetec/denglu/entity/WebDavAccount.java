/*
 * Stores one WebDAV account's connection details (provider tag and name, login, password, address
 * and last backup time) plus the sync bookkeeping fields inherited from SyncableEntity. Gson
 * handles all of its own fields via @Expose, equality is by content, and the Parcelable code
 * writes its own fields and then the inherited ones in one order.
 */
package com.cn.telbetec.denglu.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;

import java.util.Objects;

public class WebDavAccount extends SyncableEntity implements Parcelable {
    @Expose
    public int providerTag;
    @Expose
    public @Nullable String providerName;
    @Expose
    public String username;
    @Expose
    public String password;
    @Expose
    public String address;
    // 上次备份到云盘的时间戳
    @Expose
    public long backupTime;

    /**
     * providerTag starts at -1 instead of Java's default 0, so a blank account is distinct from
     * one set to tag 0.
     */
    public WebDavAccount() {
        providerTag = -1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * username, password and address are compared with equals on this side and must be non-null
     * here; providerName may be null. Inherited sync fields are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WebDavAccount that = (WebDavAccount) o;

        if (providerTag != that.providerTag) return false;
        if (backupTime != that.backupTime) return false;
        if (!Objects.equals(providerName, that.providerName)) return false;
        if (!username.equals(that.username)) return false;
        if (!password.equals(that.password)) return false;
        return address.equals(that.address);
    }

    @Override
    public int hashCode() {
        int result = providerTag;
        result = 31 * result + (providerName != null ? providerName.hashCode() : 0);
        result = 31 * result + username.hashCode();
        result = 31 * result + password.hashCode();
        result = 31 * result + address.hashCode();
        // Folds the 64-bit backupTime into an int by XOR-ing its halves, e.g. 2^32 + 5 gives (2^32
        // + 5) ^ 1 = 2^32 + 4, which the cast trims to 4.
        result = 31 * result + (int) (backupTime ^ (backupTime >>> 32));
        return result;
    }

    @NonNull
    @Override
    public String toString() {
        return "WebDavAccount{" +
                "providerTag=" + providerTag +
                ", providerName='" + providerName + '\'' +
                ", username='" + username + '\'' +
                ", password='" + password + '\'' +
                ", address='" + address + '\'' +
                ", backupTime=" + backupTime +
                ", userRowId=" + userRowId +
                ", version=" + version +
                ", uid='" + uid + '\'' +
                ", insertTime=" + insertTime +
                ", updateTime=" + updateTime +
                '}';
    }

    /**
     * The Parcel constructor reads these back in the same order; changing one side alone shifts
     * every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.providerTag);
        dest.writeString(this.providerName);
        dest.writeString(this.username);
        dest.writeString(this.password);
        dest.writeString(this.address);
        dest.writeLong(this.backupTime);
        dest.writeInt(this.userRowId);
        dest.writeInt(this.version);
        dest.writeString(this.uid);
        dest.writeLong(this.insertTime);
        dest.writeLong(this.updateTime);
    }

    /**
     * Fills only this class's fields; the inherited userRowId, version, uid and timestamps keep
     * their Java defaults.
     */
    public WebDavAccount(int providerTag, @Nullable String providerName, String username, String password, String address, long backupTime) {
        this.providerTag = providerTag;
        this.providerName = providerName;
        this.username = username;
        this.password = password;
        this.address = address;
        this.backupTime = backupTime;
    }

    protected WebDavAccount(Parcel in) {
        this.providerTag = in.readInt();
        this.providerName = in.readString();
        this.username = in.readString();
        this.password = in.readString();
        this.address = in.readString();
        this.backupTime = in.readLong();
        this.userRowId = in.readInt();
        this.version = in.readInt();
        this.uid = in.readString();
        this.insertTime = in.readLong();
        this.updateTime = in.readLong();
    }

    public static final Parcelable.Creator<WebDavAccount> CREATOR = new Parcelable.Creator<WebDavAccount>() {
        @Override
        public WebDavAccount createFromParcel(Parcel source) {
            return new WebDavAccount(source);
        }

        @Override
        public WebDavAccount[] newArray(int size) {
            return new WebDavAccount[size];
        }
    };
}
