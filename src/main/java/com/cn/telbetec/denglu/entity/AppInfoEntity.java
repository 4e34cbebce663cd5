/*
 * App record extending LoginLinkApp with version, system and selection flags and an icon. equals,
 * hashCode and toString add these fields to the parent's. The Parcelable pair writes the parent
 * first and then these fields in a fixed order. getSortKey feeds the app name to AccountSorter.
 */
package com.cn.telbetec.denglu.entity;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

import app.backup.AccountSorter;

public class AppInfoEntity extends LoginLinkApp implements AccountSorter.SortKeyProvider {
    public String versionName;
    public int versionCode;
    public boolean isSystem;
    public boolean isSelected;
    public Drawable appIcon;

    public AppInfoEntity() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        AppInfoEntity that = (AppInfoEntity) o;
        // versionName may be null here.
        return versionCode == that.versionCode &&
                isSystem == that.isSystem &&
                isSelected == that.isSelected &&
                Objects.equals(appIcon, that.appIcon) &&
                Objects.equals(versionName, that.versionName);
    }

    @Override
    public int hashCode() {
        // Folds parent hash, icon, versionName, versionCode, isSystem and isSelected with factor
        // 31 at each step, covering the same fields as equals; nulls contribute 0.
        return 31 * (31 * (31 * (31 * (31 * super.hashCode() + (appIcon != null ? appIcon.hashCode() : 0)) + (versionName != null ? versionName.hashCode() : 0)) + versionCode) + (isSystem ? 1 : 0)) + (isSelected ? 1 : 0);
    }

    @Override
    public String toString() {
        // Leaves out appIcon.
        return "AppInfoEntity{" +
                "versionName='" + versionName + '\'' +
                ", versionCode=" + versionCode +
                ", isSystem=" + isSystem +
                ", isSelected=" + isSelected +
                ", name='" + name + '\'' +
                ", packageName='" + packageName + '\'' +
                ", linkInfoId=" + linkInfoId +
                ", signature='" + signature + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent writes first, and the Parcel constructor reads the parent first and then
        // these four values in the same order; reordering either side misreads the data. appIcon
        // is not written, so a copy read back has a null icon.
        super.writeToParcel(dest, flags);
        dest.writeString(this.versionName);
        dest.writeInt(this.versionCode);
        dest.writeByte(this.isSystem ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
    }

    protected AppInfoEntity(Parcel in) {
        super(in);
        this.versionName = in.readString();
        this.versionCode = in.readInt();
        this.isSystem = in.readByte() != 0;
        this.isSelected = in.readByte() != 0;
    }

    public static final Parcelable.Creator<AppInfoEntity> CREATOR = new Parcelable.Creator<AppInfoEntity>() {
        @Override
        public AppInfoEntity createFromParcel(Parcel source) {
            return new AppInfoEntity(source);
        }

        @Override
        public AppInfoEntity[] newArray(int size) {
            return new AppInfoEntity[size];
        }
    };

    @Override
    public String getSortKey() {
        // Sort key derived from name by AccountSorter.toSortKey.
        return AccountSorter.toSortKey(name);
    }
}
