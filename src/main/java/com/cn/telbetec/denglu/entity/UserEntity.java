/*
 * Holds one user account's data: values that go to and from JSON through Gson, and local-only
 * values such as the row id, pin and master key. Small helpers turn the integer tags and the
 * membership record into yes/no answers. The Parcelable part passes the object between Android
 * components in a fixed field order shared by writeToParcel and the Parcel constructor. JSON
 * handling is steered field by field with @Expose and @SerializedName.
 */
package com.cn.telbetec.denglu.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserEntity implements Parcelable {

    public int rowId;
    public String pin;
    public String masterKey;

    @Expose
    public String userName;
    /**
     * deserialize = false means password is written into JSON but never read from it, so a freshly
     * parsed object has it null.
     */
    @Expose(deserialize = false)
    public String password;
    /**
     * The reverse of password: saltMasterKey, like token below, is read from JSON but never
     * written out.
     */
    @Expose(serialize = false)
    public String saltMasterKey;

    /**
     * In JSON this field is named phoneNumber; uid below likewise maps to userId.
     */
    @Expose
    @SerializedName(value = "phoneNumber")
    public String phone;
    @Expose
    public String email;


    @Expose(serialize = false)
    public String token;
    @Expose
    @SerializedName(value = "userId")
    public String uid;

    @Expose
    public String passwordTip;

    @Expose
    public String sharePubKey;  //蜜码公钥
    @Expose
    public String sharePriKey;  //蜜码私钥

    /** Key of the user's own one-time codes (the older profile screen shows its current code). */
    @Expose
    public String otpKey;

    @Expose
    public MemberInfo memberInfo; // 会员信息

    //双因子认证
    @Expose
    public int twoFAuthTag;
    @Expose
    public int twoFAEnableTag;
    //认证登录
    public int requireAuthTag;

    public boolean isReLogin;
    //是否绑定智能设备
    public boolean isBindThing;

    public UserEntity() {
    }

    /** Whether the accounts sync to the cloud by themselves (the general "synced" switch). */
    public boolean isAutoSyncEnabled() {
        // Reads the app-wide key-value setting, not this entity, so every UserEntity returns the
        // same answer.
        return com.cn.zenlenix.config.AppKVs.getInstance().isSynced();
    }

    public boolean isTwoFAEnabled() {
        // Only the value 1 means enabled; 0, 2 or any other tag reads as off.
        return twoFAEnableTag == 1;
    }

    public boolean hasSharePair() {
        return !TextUtils.isEmpty(sharePubKey) && !TextUtils.isEmpty(sharePriKey);
    }

    /**
     * A null memberInfo gives false; type 0 counts only with a non-empty expireDate, and any other
     * type is valid outright, e.g. type 0 with expireDate "" is false, type 3 is true.
     */
    public boolean isMemberValid() {
        if (memberInfo != null) {
            if (memberInfo.memberType == 0) {
                return !TextUtils.isEmpty(memberInfo.expireDate);
            }
            return true;
        }
        return false;
    }

    /**
     * Null memberInfo and type 0 always count as expired and type 3 never does; other types
     * compare getExpireTimestamp() with the clock, and a timestamp equal to now already counts as
     * expired because the test is <= 0.
     */
    public boolean isMemberExpired() {
        if (memberInfo != null) {
            if (memberInfo.memberType == 0)
                return true;
            if (memberInfo.memberType == 3)
                return false;
            long currentTime = System.currentTimeMillis();
            return (memberInfo.getExpireTimestamp() - currentTime) <= 0;
        }
        return true;
    }

    public boolean isTwoFAuthOff() {
        return twoFAuthTag == 0;
    }

    public boolean isAuthRequired() {
        return requireAuthTag == 1;
    }

    @NonNull
    @Override
    public String toString() {
        return "UserEntity{" +
                "rowId=" + rowId +
                ", pin='" + pin + '\'' +
                ", masterKey='" + masterKey + '\'' +
                ", userName='" + userName + '\'' +
                ", password='" + password + '\'' +
                ", saltMasterKey='" + saltMasterKey + '\'' +
                ", phone='" + phone + '\'' +
                ", email='" + email + '\'' +
                ", token='" + token + '\'' +
                ", uid='" + uid + '\'' +
                ", passwordTip='" + passwordTip + '\'' +
                ", sharePubKey='" + sharePubKey + '\'' +
                ", sharePriKey='" + sharePriKey + '\'' +
                ", memberInfo=" + memberInfo +
                ", twoFAuthTag=" + twoFAuthTag +
                ", twoFAEnableTag=" + twoFAEnableTag +
                ", requireAuthTag=" + requireAuthTag +
                ", isReLogin=" + isReLogin +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields go out in a fixed order that the Parcel constructor reads back one for one, so adding
     * or moving a field means changing both; isBindThing is not written, so an unparceled copy has
     * it false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.rowId);
        dest.writeString(this.pin);
        dest.writeString(this.masterKey);
        dest.writeString(this.userName);
        dest.writeString(this.password);
        dest.writeString(this.saltMasterKey);
        dest.writeString(this.phone);
        dest.writeString(this.email);
        dest.writeString(this.token);
        dest.writeString(this.uid);
        dest.writeString(this.passwordTip);
        dest.writeString(this.sharePubKey);
        dest.writeString(this.sharePriKey);
        dest.writeString(this.otpKey);
        dest.writeParcelable(this.memberInfo, flags);
        dest.writeInt(this.twoFAuthTag);
        dest.writeInt(this.twoFAEnableTag);
        dest.writeInt(this.requireAuthTag);
        // The boolean travels as one byte, and the read side treats any non-zero byte as true.
        dest.writeByte(this.isReLogin ? (byte) 1 : (byte) 0);
    }

    protected UserEntity(Parcel in) {
        this.rowId = in.readInt();
        this.pin = in.readString();
        this.masterKey = in.readString();
        this.userName = in.readString();
        this.password = in.readString();
        this.saltMasterKey = in.readString();
        this.phone = in.readString();
        this.email = in.readString();
        this.token = in.readString();
        this.uid = in.readString();
        this.passwordTip = in.readString();
        this.sharePubKey = in.readString();
        this.sharePriKey = in.readString();
        this.otpKey = in.readString();
        this.memberInfo = in.readParcelable(MemberInfo.class.getClassLoader());
        this.twoFAuthTag = in.readInt();
        this.twoFAEnableTag = in.readInt();
        this.requireAuthTag = in.readInt();
        this.isReLogin = in.readByte() != 0;
    }

    public static final Creator<UserEntity> CREATOR = new Creator<UserEntity>() {
        @Override
        public UserEntity createFromParcel(Parcel source) {
            return new UserEntity(source);
        }

        @Override
        public UserEntity[] newArray(int size) {
            return new UserEntity[size];
        }
    };
}
