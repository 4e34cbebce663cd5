/*
 * Holds one username/password field pair found in an autofill structure, with the values to fill
 * and the web domain, package and signature they belong to. The predicates let callers tell
 * whether no field, one field or both were found, and whether any value is present. It travels
 * between components as a Parcelable, and the writer and the Parcel constructor must keep the same
 * field order.
 */
package com.cn.telbetec.denglu.function.autofill;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.autofill.AutofillId;

import androidx.annotation.RequiresApi;

@RequiresApi(Build.VERSION_CODES.O)
public class AutofillParams implements Parcelable {
    public AutofillId usernameId;
    public AutofillId passwordId;
    public String username, password;
    public String webDomain, packageName;
    public String appSignature;
    public int flags;
    /**
     * Text fields met while parsing the structure; not parcelled.
     */
    public int textFieldCount;

    /**
     * True only when neither id was found; a single found id makes both this and isComplete false.
     */
    public boolean isPairEmpty() {
        return usernameId == null && passwordId == null;
    }

    public boolean isComplete() {
        return usernameId != null && passwordId != null;
    }

    /**
     * Looks at the values, not the ids, so it can be true while isPairEmpty is also true.
     */
    public boolean hasAutofillValues() {
        return !TextUtils.isEmpty(username) || !TextUtils.isEmpty(password);
    }

    /**
     * Always two slots, username first; a slot is null when that field was not found.
     */
    public AutofillId[] getAutofillIds() {
        return new AutofillId[]{usernameId, passwordId};
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.usernameId, flags);
        dest.writeParcelable(this.passwordId, flags);
        dest.writeString(this.username);
        dest.writeString(this.password);
        dest.writeString(this.webDomain);
        dest.writeString(this.packageName);
        dest.writeString(this.appSignature);
    }

    public AutofillParams() {
    }

    protected AutofillParams(Parcel in) {
        this.usernameId = in.readParcelable(AutofillId.class.getClassLoader());
        this.passwordId = in.readParcelable(AutofillId.class.getClassLoader());
        this.username = in.readString();
        this.password = in.readString();
        this.webDomain = in.readString();
        this.packageName = in.readString();
        this.appSignature = in.readString();
    }

    public static final Parcelable.Creator<AutofillParams> CREATOR = new Parcelable.Creator<AutofillParams>() {
        @Override
        public AutofillParams createFromParcel(Parcel source) {
            return new AutofillParams(source);
        }

        @Override
        public AutofillParams[] newArray(int size) {
            return new AutofillParams[size];
        }
    };
}
