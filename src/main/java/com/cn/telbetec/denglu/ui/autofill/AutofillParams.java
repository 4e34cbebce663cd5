/*
 * Parcelable holder for the username and password autofill fields found on a screen, their current
 * values and two extra strings. The helper methods report whether neither id, both ids or any
 * value is present. writeToParcel and the Parcel constructor use the same fixed order: the two
 * ids, the two values, then the two extras.
 */
package com.cn.telbetec.denglu.ui.autofill;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.autofill.AutofillId;

import androidx.annotation.RequiresApi;

@RequiresApi(Build.VERSION_CODES.O)
class AutofillParams implements Parcelable {
    public static final Creator<AutofillParams> CREATOR = new Creator<AutofillParams>() {
        @Override
        public AutofillParams createFromParcel(Parcel source) {
            return new AutofillParams(source);
        }

        @Override
        public AutofillParams[] newArray(int size) {
            return new AutofillParams[size];
        }
    };
    AutofillId usernameId;
    AutofillId passwordId;
    String usernameValue;
    String passwordValue;
    int flags;
    String extraOne;
    String extraTwo;

    public AutofillParams() {
    }

    /**
     * Username comes first, then password; either entry may be null.
     */
    AutofillId[] getAutofillIds() {
        return new AutofillId[]{usernameId, passwordId};
    }

    boolean isEmpty() {
        return usernameId == null && passwordId == null;
    }

    boolean hasBothIds() {
        return usernameId != null && passwordId != null;
    }

    /**
     * True when at least one value is non-empty; TextUtils.isEmpty treats null and "" alike as
     * absent.
     */
    boolean hasValues() {
        return !TextUtils.isEmpty(usernameValue) || !TextUtils.isEmpty(passwordValue);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.usernameId, flags);
        dest.writeParcelable(this.passwordId, flags);
        dest.writeString(this.usernameValue);
        dest.writeString(this.passwordValue);
        dest.writeString(this.extraOne);
        dest.writeString(this.extraTwo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The reads must follow writeToParcel's order exactly, or the values land in the wrong fields.
     */
    protected AutofillParams(Parcel in) {
        this.usernameId = in.readParcelable(AutofillId.class.getClassLoader());
        this.passwordId = in.readParcelable(AutofillId.class.getClassLoader());
        this.usernameValue = in.readString();
        this.passwordValue = in.readString();
        this.extraOne = in.readString();
        this.extraTwo = in.readString();
    }
}
