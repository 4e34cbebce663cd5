/*
 * Holds one saved login credential: an account name, user name, password and website, plus local
 * data such as a label index, linked apps and a strength score. Fields such as remark, frequency
 * and uid are inherited from BaseCredential. isComplete is the gate for accepting an entry and
 * also fills in a placeholder name. writeToParcel and the Parcel constructor move every field in
 * one fixed order, and the platform uses CREATOR to rebuild instances.
 */
package com.cn.telbetec.denglu.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class LoginAccount extends BaseCredential implements Parcelable {

    @Expose
    public String accountName;
    public int labelIndex;
    @Expose
    public String userName;
    @Expose
    public String password;
    @Expose
    public String website;
    public ArrayList<LoginLinkApp> linkApps;
    public int score;

    public LoginAccount() {
    }

    /**
     * Returns true only when both userName and password are non-empty. A complete entry with an
     * empty accountName also gets a fixed placeholder name, so calling this check changes the
     * object. Example: userName "a" with an empty password returns false and leaves accountName
     * untouched.
     */
    public boolean isComplete() {
        boolean hasUser = !TextUtils.isEmpty(userName);
        boolean hasPwd = !TextUtils.isEmpty(password);
        boolean create = hasUser && hasPwd;
        if (create && TextUtils.isEmpty(accountName)) {
            accountName = "导入账号名为空";
        }
        return create;
    }

    public String getAccountName() {
        return accountName;
    }

    /**
     * The BaseCredential display name is the account name. It stays null until it is set or
     * isComplete fills it.
     */
    @Override
    public String getDisplayName() {
        return getAccountName();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getFrequency() {
        return frequency;
    }

    public String getUid() {
        return uid;
    }

    public int getLabelIndex() {
        return labelIndex;
    }

    public String getPassword() {
        return password;
    }

    public String getRemark() {
        return remark;
    }

    public String getUserName() {
        return userName;
    }

    public String getWebsite() {
        return website;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setLabelIndex(int labelIndex) {
        this.labelIndex = labelIndex;
    }

    @NonNull
    @Override
    public String toString() {
        // The score field is printed under the label "strength", not under its own name.
        return "LoginAccount{" +
                "rowId=" + rowId +
                ", customFields=" + customFields +
                ", remark='" + remark + '\'' +
                ", frequency=" + frequency +
                ", lastUseTime=" + lastUseTime +
                ", accountTag=" + accountTag +
                ", labels='" + labels + '\'' +
                ", accountName='" + accountName + '\'' +
                ", labelIndex=" + labelIndex +
                ", userName='" + userName + '\'' +
                ", password='" + password + '\'' +
                ", website='" + website + '\'' +
                ", linkApps=" + linkApps +
                ", userRowId=" + userRowId +
                ", version=" + version +
                ", strength=" + score +
                ", uid='" + uid + '\'' +
                ", insertTime=" + insertTime +
                ", updateTime=" + updateTime +
                "} ";
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserRowId(int userRowId) {
        this.userRowId = userRowId;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    /**
     * The write order must match the Parcel constructor's read order exactly. A new field has to
     * go at the same position in both methods, otherwise every field after it is read from the
     * wrong position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.accountName);
        dest.writeInt(this.labelIndex);
        dest.writeString(this.userName);
        dest.writeString(this.password);
        dest.writeString(this.website);
        dest.writeTypedList(this.linkApps);
        dest.writeInt(this.rowId);
        dest.writeList(this.customFields);
        dest.writeString(this.remark);
        dest.writeInt(this.frequency);
        dest.writeLong(this.lastUseTime);
        dest.writeInt(this.accountTag);
        dest.writeString(this.labels);
        dest.writeInt(this.userRowId);
        dest.writeInt(this.version);
        dest.writeString(this.uid);
        dest.writeLong(this.insertTime);
        dest.writeLong(this.updateTime);
        dest.writeInt(this.score);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, ending with score.
     */
    protected LoginAccount(Parcel in) {
        this.accountName = in.readString();
        this.labelIndex = in.readInt();
        this.userName = in.readString();
        this.password = in.readString();
        this.website = in.readString();
        // Each linked app is rebuilt through LoginLinkApp.CREATOR. A null list written by
        // writeTypedList comes back as null.
        this.linkApps = in.createTypedArrayList(LoginLinkApp.CREATOR);
        this.rowId = in.readInt();
        // readList appends into an existing list, so the list must be created first. The
        // CustomField class loader lets readList rebuild the elements.
        this.customFields = new ArrayList<>();
        in.readList(this.customFields, CustomField.class.getClassLoader());
        this.remark = in.readString();
        this.frequency = in.readInt();
        this.lastUseTime = in.readLong();
        this.accountTag = in.readInt();
        this.labels = in.readString();
        this.userRowId = in.readInt();
        this.version = in.readInt();
        this.uid = in.readString();
        this.insertTime = in.readLong();
        this.updateTime = in.readLong();
        this.score = in.readInt();
    }

    /**
     * The Parcelable contract requires this static CREATOR for the platform to rebuild
     * LoginAccount objects.
     */
    public static final Creator<LoginAccount> CREATOR = new Creator<LoginAccount>() {
        @Override
        public LoginAccount createFromParcel(Parcel source) {
            return new LoginAccount(source);
        }

        @Override
        public LoginAccount[] newArray(int size) {
            return new LoginAccount[size];
        }
    };
}
