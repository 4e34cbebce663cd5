/*
 * Holds one account's credentials and metadata and moves it between Android components as a
 * Parcelable and through Gson. Thirteen fields carry @Expose. id and userId do not, so a Gson that
 * requires the annotation skips them, while the parcel still carries all fifteen fields.
 * writeToParcel and the Parcel constructor must keep the same field order and types, because a
 * Parcel is read back by position.
 */
package com.cn.telbetec.denglu.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

@SuppressWarnings("unused")
public class AccountEntity implements Parcelable {
    /**
     * The static field Android uses to rebuild instances. createFromParcel hands off to the
     * protected Parcel constructor, and newArray returns an array of nulls of the requested size.
     */
    public static final Creator<AccountEntity> CREATOR = new Creator<AccountEntity>() {
        @Override
        public AccountEntity createFromParcel(Parcel source) {
            return new AccountEntity(source);
        }

        @Override
        public AccountEntity[] newArray(int size) {
            return new AccountEntity[size];
        }
    };
    @Expose
    private String accountName;
    @Expose
    private int labelIndex;
    @Expose
    private String userName;
    @Expose
    private String password;
    @Expose
    private String webSite;
    @Expose
    private String remark;
    @Expose
    private int version;
    @Expose
    private String identifier;
    @Expose
    private String insertTime;
    @Expose
    private String updateTime;
    @Expose
    private int frequency;
    @Expose
    private String lastUseTime;
    @Expose
    private int favorite;
    /**
     * Not exposed to Gson, but written first in the parcel, so it survives passing between
     * components.
     */
    private int id;
    private int userId;

    /**
     * Leaves every field at its default, null or 0, until Gson or the setters fill it in.
     */
    public AccountEntity() {
        // explicit non-arg constructor
    }

    public String getAccountName() {
        return accountName;
    }

    public int getFavorite() {
        return favorite;
    }

    public int getFrequency() {
        return frequency;
    }

    public int getId() {
        return id;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getInsertTime() {
        return insertTime;
    }

    public int getLabelIndex() {
        return labelIndex;
    }

    public String getLastUseTime() {
        return lastUseTime;
    }

    public String getPassword() {
        return password;
    }

    public String getRemark() {
        return remark;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public int getUserId() {
        return userId;
    }

    /**
     * PluginRepository sends this value, together with getPassword, as the userName and password
     * form fields.
     */
    public String getUserName() {
        return userName;
    }

    public int getVersion() {
        return version;
    }

    public String getWebSite() {
        return webSite;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setInsertTime(String insertTime) {
        this.insertTime = insertTime;
    }

    public void setLabelIndex(int labelIndex) {
        this.labelIndex = labelIndex;
    }

    public void setLastUseTime(String lastUseTime) {
        this.lastUseTime = lastUseTime;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setWebSite(String webSite) {
        this.webSite = webSite;
    }

    /**
     * Lists all fifteen fields in parcel order. favorite is an int but is wrapped in quotes, so it
     * prints as favorite='2'.
     */
    @Override
    public String toString() {
        return "AccountEntity{" +
                "id=" + id +
                ", accountName='" + accountName + '\'' +
                ", labelIndex=" + labelIndex +
                ", userName='" + userName + '\'' +
                ", password='" + password + '\'' +
                ", webSite='" + webSite + '\'' +
                ", remark='" + remark + '\'' +
                ", version=" + version +
                ", identifier='" + identifier + '\'' +
                ", insertTime='" + insertTime + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", userId=" + userId +
                ", frequency=" + frequency +
                ", lastUseTime='" + lastUseTime + '\'' +
                ", favorite='" + favorite + '\'' +
                '}';
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout: id, accountName, labelIndex, userName, password,
        // webSite, remark, version, identifier, insertTime, updateTime, userId, frequency,
        // lastUseTime, favorite. Moving or inserting a write without the same change in the Parcel
        // constructor shifts every later read.
        dest.writeInt(this.id);
        dest.writeString(this.accountName);
        dest.writeInt(this.labelIndex);
        dest.writeString(this.userName);
        dest.writeString(this.password);
        dest.writeString(this.webSite);
        dest.writeString(this.remark);
        dest.writeInt(this.version);
        dest.writeString(this.identifier);
        dest.writeString(this.insertTime);
        dest.writeString(this.updateTime);
        dest.writeInt(this.userId);
        dest.writeInt(this.frequency);
        dest.writeString(this.lastUseTime);
        dest.writeInt(this.favorite);
    }

    /**
     * Reads in exactly the order writeToParcel wrote. A null string written with writeString comes
     * back as null, so unset strings survive the round trip.
     */
    protected AccountEntity(Parcel in) {
        this.id = in.readInt();
        this.accountName = in.readString();
        this.labelIndex = in.readInt();
        this.userName = in.readString();
        this.password = in.readString();
        this.webSite = in.readString();
        this.remark = in.readString();
        this.version = in.readInt();
        this.identifier = in.readString();
        this.insertTime = in.readString();
        this.updateTime = in.readString();
        this.userId = in.readInt();
        this.frequency = in.readInt();
        this.lastUseTime = in.readString();
        this.favorite = in.readInt();
    }
}
