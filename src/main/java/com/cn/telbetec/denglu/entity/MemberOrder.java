/*
 * Describes a membership purchase option: duration, current and original amounts and member type,
 * which Gson maps to keys a to d, plus a local order name. getDiscount derives the discount and
 * caches it in discount. The Parcel form carries the cache along with the other fields.
 */
package com.cn.telbetec.denglu.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MemberOrder implements Parcelable {
    public String orderName;
    @Expose
    @SerializedName("a")
    public int durationValue;
    @Expose
    @SerializedName("b")
    public int amountNow;
    @Expose
    @SerializedName("c")
    public int amountOrigin;
    /**
     * -1 marks a discount that has not been computed yet.
     */
    public int discount = -1;
    @Expose
    @SerializedName("d")
    public int memberType;

    public MemberOrder() {
    }

    /**
     * Computes amountOrigin minus amountNow on first use and caches it. Example: original 30 and
     * now 25 gives 5. A true result of -1 cannot be told apart from the unset marker, so that
     * value is recomputed on each call.
     */
    public int getDiscount() {
        if (discount == -1) {
            discount = amountOrigin - amountNow;
        }
        return discount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.orderName);
        dest.writeInt(this.durationValue);
        dest.writeInt(this.amountNow);
        dest.writeInt(this.amountOrigin);
        dest.writeInt(this.discount);
        dest.writeInt(this.memberType);
    }

    protected MemberOrder(Parcel in) {
        this.orderName = in.readString();
        this.durationValue = in.readInt();
        this.amountNow = in.readInt();
        this.amountOrigin = in.readInt();
        this.discount = in.readInt();
        this.memberType = in.readInt();
    }

    public static final Parcelable.Creator<MemberOrder> CREATOR = new Parcelable.Creator<MemberOrder>() {
        @Override
        public MemberOrder createFromParcel(Parcel source) {
            return new MemberOrder(source);
        }

        @Override
        public MemberOrder[] newArray(int size) {
            return new MemberOrder[size];
        }
    };
}
