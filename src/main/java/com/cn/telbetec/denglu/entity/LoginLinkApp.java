/*
 * Describes an app linked to a login account: its name, package name and signature, plus link id,
 * version, update time and user row fields. equals and hashCode cover all seven fields, so two
 * links match only when every field is equal, including version and updateTime. The same seven
 * fields cross Android Parcel in one fixed order.
 */
package com.cn.telbetec.denglu.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class LoginLinkApp implements Parcelable {
    public String name, packageName;
    /**
     * A new instance starts with -1 here rather than 0. The Parcel constructor overwrites it.
     */
    public int linkInfoId = -1;
    public String signature;
    public int version;
    public long updateTime;
    public int userRowId;

    public LoginLinkApp() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * signature is compared null-aware, so two links with a null signature can still be equal.
     * name and packageName are compared with plain equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LoginLinkApp that = (LoginLinkApp) o;
        if (linkInfoId != that.linkInfoId) return false;
        if (version != that.version) return false;
        if (updateTime != that.updateTime) return false;
        if (userRowId != that.userRowId) return false;
        if (!name.equals(that.name)) return false;
        if (!packageName.equals(that.packageName)) return false;
        return signature != null ? signature.equals(that.signature) : that.signature == null;
    }

    /**
     * Hashes the same fields equals compares, using the multiplier 31. updateTime is folded to an
     * int by XORing its high and low 32 bits. Example: 0x100000002 gives 1 ^ 2 = 3.
     */
    @Override
    public int hashCode() {
        int result = name.hashCode();
        result = 31 * result + packageName.hashCode();
        result = 31 * result + linkInfoId;
        result = 31 * result + (signature != null ? signature.hashCode() : 0);
        result = 31 * result + version;
        result = 31 * result + (int) (updateTime ^ (updateTime >>> 32));
        result = 31 * result + userRowId;
        return result;
    }

    @Override
    public String toString() {
        return "LoginLinkApp{" +
                "name='" + name + '\'' +
                ", packageName='" + packageName + '\'' +
                ", linkInfoId=" + linkInfoId +
                ", signature='" + signature + '\'' +
                ", version=" + version +
                ", updateTime=" + updateTime +
                ", userRowId=" + userRowId +
                '}';
    }

    /**
     * Must use the same order as the Parcel constructor: name, packageName, linkInfoId, signature,
     * version, updateTime, userRowId.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.packageName);
        dest.writeInt(this.linkInfoId);
        dest.writeString(this.signature);
        dest.writeInt(this.version);
        dest.writeLong(this.updateTime);
        dest.writeInt(this.userRowId);
    }

    protected LoginLinkApp(Parcel in) {
        this.name = in.readString();
        this.packageName = in.readString();
        this.linkInfoId = in.readInt();
        this.signature = in.readString();
        this.version = in.readInt();
        this.updateTime = in.readLong();
        this.userRowId = in.readInt();
    }

    public static final Creator<LoginLinkApp> CREATOR = new Creator<LoginLinkApp>() {
        @Override
        public LoginLinkApp createFromParcel(Parcel source) {
            return new LoginLinkApp(source);
        }

        @Override
        public LoginLinkApp[] newArray(int size) {
            return new LoginLinkApp[size];
        }
    };
}
