/*
 * Holds a bound item record with its database row ids, bind and tag ids, public key, creation time
 * and an encryption count. Only bindId, tagId, pubKey and createTime take part in Gson through
 * @Expose. The whole object, row ids and count included, crosses components as a Parcelable.
 */
package com.cn.telbetec.denglu.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;

public class SecureThing implements Parcelable {
    public SecureThing() {
    }

    /**
     * Both serialize and deserialize are false, so Gson with expose filtering neither writes nor
     * reads this field.
     */
    @Expose(deserialize = false, serialize = false)
    public int rowId;
    @Expose(deserialize = false, serialize = false)
    public int userRowId;
    @Expose
    public String bindId;
    @Expose
    public String tagId;
    @Expose
    public String pubKey;
    @Expose
    public long createTime;
    @Expose(deserialize = false, serialize = false)
    public int encryptCount;

    protected SecureThing(Parcel in) {
        rowId = in.readInt();
        userRowId = in.readInt();
        bindId = in.readString();
        tagId = in.readString();
        pubKey = in.readString();
        createTime = in.readLong();
        encryptCount = in.readInt();
    }

    /**
     * True only when bindId and pubKey are both null or empty. TextUtils.isEmpty treats null as
     * empty, so a record with only tagId set counts as unbound.
     */
    public boolean isUnbound() {
        return TextUtils.isEmpty(bindId) && TextUtils.isEmpty(pubKey);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "SecureThing{" +
                "rowId=" + rowId +
                ", userRowId=" + userRowId +
                ", bindId='" + bindId + '\'' +
                ", tagId='" + tagId + '\'' +
                ", pubKey='" + pubKey + '\'' +
                ", createTime=" + createTime +
                ", encryptCount=" + encryptCount +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly.
        dest.writeInt(rowId);
        dest.writeInt(userRowId);
        dest.writeString(bindId);
        dest.writeString(tagId);
        dest.writeString(pubKey);
        dest.writeLong(createTime);
        dest.writeInt(encryptCount);
    }

    public static final Creator<SecureThing> CREATOR = new Creator<SecureThing>() {
        @Override
        public SecureThing createFromParcel(Parcel in) {
            return new SecureThing(in);
        }

        @Override
        public SecureThing[] newArray(int size) {
            return new SecureThing[size];
        }
    };
}
