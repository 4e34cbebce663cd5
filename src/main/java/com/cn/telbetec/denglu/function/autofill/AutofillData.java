/*
 * A mutable holder of four strings that can travel in a Parcel. The Parcel constructor and
 * writeToParcel must keep the same field order, because the strings are read back by position, not
 * by name.
 */
package com.cn.telbetec.denglu.function.autofill;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One saved login offered as an autofill dataset: the account's display name, its username and
 * password, and the signature of the linked app. Parcelable, because the list rides in the fill
 * response's client state to AutofillAuthActivity.
 */
public class AutofillData implements Parcelable {
    public String displayName;
    public String username;
    public String password;
    public String signature;

    public AutofillData() {
    }

    /**
     * Reads in the order writeToParcel writes: displayName, username, password, signature; a new
     * field must go at the same place in both.
     */
    protected AutofillData(Parcel in) {
        this.displayName = in.readString();
        this.username = in.readString();
        this.password = in.readString();
        this.signature = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null field is written as a null string and comes back as null.
        dest.writeString(this.displayName);
        dest.writeString(this.username);
        dest.writeString(this.password);
        dest.writeString(this.signature);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this static field; the system finds it by name to rebuild single objects
     * and arrays.
     */
    public static final Parcelable.Creator<AutofillData> CREATOR = new Parcelable.Creator<AutofillData>() {
        @Override
        public AutofillData createFromParcel(Parcel source) {
            return new AutofillData(source);
        }

        @Override
        public AutofillData[] newArray(int size) {
            return new AutofillData[size];
        }
    };
}
