/*
 * Describes the result of an app update check: whether an update exists, whether it is silent or
 * ignorable, a maximum times count, the target version code and name, release notes, a download
 * url, a hash string and a size. It is filled from JSON through @Expose or through its setters. It
 * passes between Android components as a Parcelable, with writeToParcel and the Parcel constructor
 * using one fixed order.
 */
package com.cn.telbetec.denglu.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;

public class UpgradeEntity implements Parcelable {
    /**
     * These are public fields with only some getters and setters. hasUpdate, isSilent, versionCode
     * and size have setters but no getters, so readers use the fields directly.
     */
    @Expose
    public boolean hasUpdate;
    @Expose
    public boolean isSilent;
    @Expose
    public boolean isIgnorable;
    @Expose
    public int maxTimes;
    @Expose
    public long versionCode;
    @Expose
    public String versionName;
    @Expose
    public String updateContent;
    @Expose
    public String url;
    @Expose
    public String hash;
    @Expose
    public long size;

    public UpgradeEntity() {
    }

    public String getHash() {
        return hash;
    }

    public int getMaxTimes() {
        return maxTimes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public String getUrl() {
        return url;
    }

    public String getVersionName() {
        return versionName;
    }

    public boolean isIgnorable() {
        return isIgnorable;
    }

    public void setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    /**
     * Named setIgnorable, not setIsIgnorable, and it writes the isIgnorable field; setSilent does
     * the same for isSilent.
     */
    public void setIgnorable(boolean ignorable) {
        isIgnorable = ignorable;
    }

    public void setMaxTimes(int maxTimes) {
        this.maxTimes = maxTimes;
    }

    public void setSilent(boolean silent) {
        isSilent = silent;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersionCode(long versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    @NonNull
    @Override
    public String toString() {
        // Lists every field, including url and hash, in declaration order.
        return "UpgradeEntity{" +
                "hasUpdate=" + hasUpdate +
                ", isSilent=" + isSilent +
                ", isIgnorable=" + isIgnorable +
                ", maxTimes=" + maxTimes +
                ", versionCode=" + versionCode +
                ", versionName='" + versionName + '\'' +
                ", updateContent='" + updateContent + '\'' +
                ", url='" + url + '\'' +
                ", hash='" + hash + '\'' +
                ", size=" + size +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The three booleans go out as bytes 1 or 0 and come back true for any nonzero byte.
        dest.writeByte(this.hasUpdate ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isSilent ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isIgnorable ? (byte) 1 : (byte) 0);
        dest.writeInt(this.maxTimes);
        // versionCode and size are long and must be written with writeLong and read with readLong;
        // mixing in writeInt would misalign every later field.
        dest.writeLong(this.versionCode);
        dest.writeString(this.versionName);
        dest.writeString(this.updateContent);
        dest.writeString(this.url);
        dest.writeString(this.hash);
        dest.writeLong(this.size);
    }

    /**
     * Reads the ten values in exactly the order writeToParcel writes them.
     */
    protected UpgradeEntity(Parcel in) {
        this.hasUpdate = in.readByte() != 0;
        this.isSilent = in.readByte() != 0;
        this.isIgnorable = in.readByte() != 0;
        this.maxTimes = in.readInt();
        this.versionCode = in.readLong();
        this.versionName = in.readString();
        this.updateContent = in.readString();
        this.url = in.readString();
        this.hash = in.readString();
        this.size = in.readLong();
    }

    public static final Creator<UpgradeEntity> CREATOR = new Creator<UpgradeEntity>() {
        @Override
        public UpgradeEntity createFromParcel(Parcel source) {
            return new UpgradeEntity(source);
        }

        @Override
        public UpgradeEntity[] newArray(int size) {
            return new UpgradeEntity[size];
        }
    };
}
