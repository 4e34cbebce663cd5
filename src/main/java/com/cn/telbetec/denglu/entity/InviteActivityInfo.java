/*
 * Invite activity details, Gson-exposed and Parcelable so they can be passed in a Parcel; isEmpty
 * looks only at the three text fields.
 */
package com.cn.telbetec.denglu.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class InviteActivityInfo implements Parcelable {
    @Expose
    public int serial;
    @Expose
    public String title;
    @Expose
    public String description;
    @Expose
    public String url;

    public InviteActivityInfo() {
    }

    /**
     * serial is ignored, so an object with only a serial set still counts as empty.
     */
    public boolean isEmpty() {
        return title == null && description == null && url == null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as serial, title, description, url; the Parcel constructor reads in exactly this
        // order, so both must change together.
        dest.writeInt(this.serial);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.url);
    }

    protected InviteActivityInfo(Parcel in) {
        this.serial = in.readInt();
        this.title = in.readString();
        this.description = in.readString();
        this.url = in.readString();
    }

    /**
     * Used by Android to rebuild instances from a Parcel and to size arrays of them.
     */
    public static final Parcelable.Creator<InviteActivityInfo> CREATOR = new Parcelable.Creator<InviteActivityInfo>() {
        @Override
        public InviteActivityInfo createFromParcel(Parcel source) {
            return new InviteActivityInfo(source);
        }

        @Override
        public InviteActivityInfo[] newArray(int size) {
            return new InviteActivityInfo[size];
        }
    };
}
