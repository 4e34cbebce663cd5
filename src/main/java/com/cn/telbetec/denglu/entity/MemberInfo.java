/*
 * Holds membership data: expiry date, member type, points, invite code and coupon count, all five
 * exposed to Gson. refreshMemberType recomputes the type from the expiry date. getExpireTimestamp
 * parses that date and caches it in expireTimestamp. The cache crosses Parcel with the other
 * fields, so a received copy keeps a parsed value. equals and hashCode ignore the cache.
 */
package com.cn.telbetec.denglu.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class MemberInfo implements Parcelable {
    @Expose
    public String expireDate;
    @Expose
    public int memberType;
    @Expose
    public int memberPoint;
    @Expose
    public String inviteCode;
    @Expose
    public int couponNumber;

    /**
     * -1 marks a date that has not been parsed yet. getExpireTimestamp replaces it after the first
     * successful parse.
     */
    private long expireTimestamp = -1L;

    public MemberInfo() {
    }

    /**
     * Only types 1 and 2 are recomputed; any other type stays as it is. An expiry in the past sets
     * type 0. Otherwise 365 or more whole days left gives type 2, and fewer gives type 1. Any
     * parse exception is printed and leaves the type unchanged.
     */
    public void refreshMemberType() {
        //非限期会员不刷新
        if (memberType == 1 || memberType == 2) {
            // Parses the yyyy/MM/dd text in the default time zone, so the expiry instant is the
            // start of that day.
            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
            final Date date;
            try {
                date = simpleDateFormat.parse(expireDate);
                if (date != null) {
                    long diff = date.getTime() - System.currentTimeMillis();
                    if (diff < 0) {
                        memberType = 0;
                        return;
                    }
                    //365+
                    final int dayDiff = (int) (diff / 1000 / 24 / 3600);
                    if (dayDiff >= 365) {
                        memberType = 2;
                    } else {
                        memberType = 1;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses expireDate only while the cache holds -1. If parsing fails, the method returns -1 and
     * tries again on the next call. Once a value is cached, later changes to expireDate do not
     * affect the result.
     */
    public long getExpireTimestamp() {
        if (expireTimestamp == -1L) {
            //yyyy/MM/dd
            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
            final Date date;
            try {
                date = simpleDateFormat.parse(expireDate);
                if (date != null) {
                    expireTimestamp = date.getTime();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return expireTimestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Compares the five exposed fields and leaves out expireTimestamp, so a copy with a parsed
     * cache still equals one without.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MemberInfo that = (MemberInfo) o;
        if (memberType != that.memberType) return false;
        if (memberPoint != that.memberPoint) return false;
        if (couponNumber != that.couponNumber) return false;
        if (!Objects.equals(expireDate, that.expireDate)) return false;
        return inviteCode.equals(that.inviteCode);
    }

    @Override
    public int hashCode() {
        int result = expireDate != null ? expireDate.hashCode() : 0;
        result = 31 * result + memberType;
        result = 31 * result + memberPoint;
        result = 31 * result + inviteCode.hashCode();
        result = 31 * result + couponNumber;
        return result;
    }

    @NonNull
    @Override
    public String toString() {
        return "MemberInfo{" +
                "expireDate='" + expireDate + '\'' +
                ", memberType=" + memberType +
                ", memberPoint=" + memberPoint +
                ", inviteCode='" + inviteCode + '\'' +
                ", couponNumber=" + couponNumber +
                ", expireTimestamp=" + expireTimestamp +
                '}';
    }

    /**
     * Writes six values, ending with the expireTimestamp cache. The Parcel constructor reads them
     * back in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.expireDate);
        dest.writeInt(this.memberType);
        dest.writeInt(this.memberPoint);
        dest.writeString(this.inviteCode);
        dest.writeInt(this.couponNumber);
        dest.writeLong(this.expireTimestamp);
    }

    protected MemberInfo(Parcel in) {
        this.expireDate = in.readString();
        this.memberType = in.readInt();
        this.memberPoint = in.readInt();
        this.inviteCode = in.readString();
        this.couponNumber = in.readInt();
        this.expireTimestamp = in.readLong();
    }

    public static final Creator<MemberInfo> CREATOR = new Creator<MemberInfo>() {
        @Override
        public MemberInfo createFromParcel(Parcel source) {
            return new MemberInfo(source);
        }

        @Override
        public MemberInfo[] newArray(int size) {
            return new MemberInfo[size];
        }
    };
}
